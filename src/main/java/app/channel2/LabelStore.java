/*
 * Stores and looks up labels in SQLite through LabelTable and the query builders. Single lookups
 * by name or value read the first matching row or return null, and list lookups return an empty
 * list rather than null. Writes that take no manager open their own transaction and commit only on
 * success. getOrCreateLabelIn resolves a label first by name and then by value, creating one only
 * when neither exists and rejecting any match whose type differs.
 */
package app.channel2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.datastore.preferences.protobuf.n_2;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.AppHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import app.util.AppConstants;
import app.database.QueryBuilder;
import app.database.SqliteOperations;
import app.database.TableQuery;
import app.database.TransactionManager;
import app.database.WhereClause;
import app.channel3.ChannelObj;
import app.channel3.ChannelObject;
import app.channel3.LabelRecord;
import app.channel3.Result;
import pool.LabelPool;
import app.prefs.PreferenceStore.ChannelSettings;
import app.db.tables.LabelTable;
import app.analytics.DateUtils2;

/**
 *
 * Remember that SQLite returns 0 for false and 1 for true
 *
 */
public final class LabelStore {

public static final int NONE;

static {
	NONE = 0;
	HashMap logConfig = AppConstants.logConfig;
}

/**
 * When manager.inTransaction is true, opens, commits on success, and ends its own transaction
 * around the insert. When it is false, the insert runs in whatever the caller has open and
 * committing is left to the caller. Either way it returns the insert's enabled flag.
 */
public static final boolean persistLabel(TransactionManager manager, ChannelObject pLabel) {
	final boolean result;

	final ArrayList pCategories = new ArrayList<>(1);
	pCategories.add(pLabel);

	if (true == manager.inTransaction) {
		manager.beginTransaction("BJmp62VbgA2j4pxUcmfvHB3w");
	}

	try {
		final Result insertResult = LabelTable.insertLabels(manager.writeDatabase, pCategories);

		if (true == manager.inTransaction) {
			if (true == insertResult.enabled) {
				manager.setTransactionSuccessful();
			}
			else {
				HashMap logConfig = AppConstants.logConfig;
				Log.e("q2.d", "error:p_manager:transaction rollbacked");
			}
		}

		result = insertResult.enabled;
	}
	finally {
		if (true == manager.inTransaction) {
			manager.endTransaction("BJmp62VbgA2j4pxUcmfvHB3w");
		}
	}

	return result;
}

public static final boolean saveLabel(ChannelObject pLabel) {
	final boolean result;

	final TransactionManager manager = new TransactionManager(2);
	// Setting inTransaction makes persistLabel manage its own transaction for this one-off save.
	manager.inTransaction = true;

	result = persistLabel(manager, pLabel);

	return result;
}

public final static Result<LabelRecord> getOrCreateLabel(String pPrincipalType, String pNewName,
		String pNewValueSupplier) {

	final Result<LabelRecord> result;

	final TransactionManager manager = new TransactionManager(3);
	// Sets inTransaction so that a label created by getOrCreateLabelIn is committed in its own
	// transaction inside persistLabel.
	manager.inTransaction = true;

	result = getOrCreateLabelIn(manager, pPrincipalType, pNewName, pNewValueSupplier);

	return result;
}

public static Result<LabelRecord> getOrCreateLabelIn(TransactionManager manager, String pPrincipalType, String pNewName,
		String pNewValueSupplier) {

	final Result<LabelRecord> result = new Result(false);

	LabelRecord label = null;

	// The name lookup runs only for a nonempty name. A hit of the same type is returned as is. A
	// hit of another type is released and reported as message_error_valueNotUnique citing the
	// name; for example, asking type "A" with name "x" when "x" has type "B" fails with errorCode
	// set.
	if (!TextUtils.isEmpty(pNewName) && null != (label = findLabelByName(manager, pNewName))) {
		if (true != pPrincipalType.equals(label.type)) {
			LabelPool.release(label, "9ALLLFmFz74hVVU5gACKhYEc");

			final String message = AppHelper.AppContextHolder.appResources.getString(R.string.message_error_valueNotUnique, pNewName);

			result.errorCode = R.string.message_error_valueNotUnique;
			result.message = message;

			return result;
		}
	}
	else {
		// Without a name hit, an empty value ends in failure with no error code or message.
		if (true == TextUtils.isEmpty(pNewValueSupplier)) {
			return result;
		}

		label = findLabelByValue(manager, pNewValueSupplier);
		if (null == label) {
			// A new label gets the type, the name only when nonempty, the value as displayName,
			// visibility 1, and a priority from ChannelSettings.getShowItemsMarkedAs over all
			// channels. If persisting fails, the label is released back to the pool.
			final int modeValue = ChannelSettings.getShowItemsMarkedAs(2, ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext));

			label = LabelPool.acquire("BYFvjHg3pvw2zPpKhqYbAU3m");

			label.type = pPrincipalType;
			if (!TextUtils.isEmpty(pNewName)) {
				label.name = pNewName;
			}
			label.displayName = pNewValueSupplier;
			label.visibility = 1;
			label.priority = modeValue;

			if (true != persistLabel(manager, label)) {
				LabelPool.release(label, "kbVXWUzat6wwN2zpP25kLLSp");

				return result;
			}
		}
		else if (true != pPrincipalType.equals(label.type)) {
			LabelPool.release(label, "Ya4nKFYmsVLsDK7CL6CKS6bc");

			final String message = AppHelper.AppContextHolder.appResources.getString(R.string.message_error_valueNotUnique,
					pNewValueSupplier);

			result.errorCode = R.string.message_error_valueNotUnique;
			result.message = message;

			return result;
		}
	}

	result.value = label;
	result.enabled = true;
	return result;
}


public final static ArrayList findAllLabels(TransactionManager manager) {
	final ArrayList list;

	{
		// The empty filter lists labels without the "CP" restriction that findPinnedLabels passes.
		Cursor cursor = LabelTable.queryLabels(manager.readDatabase, "");

		if (cursor == null) {
			list = new ArrayList<>(0);
		} else {

			try {
				if (true == cursor.moveToPosition(0)) {
					list = LabelTable.readLabels(cursor);
				}
				else {
					list = new ArrayList<LabelRecord>(0);
				}
			}
			finally {
				cursor.close();
			}
		}
	}
	return list;
}

public final static ArrayList findPinnedLabels() {
	final ArrayList list;

	TransactionManager manager = new TransactionManager(1);
	SQLiteDatabase db = manager.readDatabase;

	Cursor cursor = LabelTable.queryLabels(db, "CP");

	if (cursor == null) {
		list = new ArrayList<>(0);
	} else {

		try {
			if (true == cursor.moveToPosition(0)) {
				list = LabelTable.readLabels(cursor);
			}
			else {
				list = new ArrayList<LabelRecord>(0);
			}
		}
		finally {
			cursor.close();
		}
	}

	return list;
}


/**
 * Matches column t0050_c0020 through likeClause with the " = " operator and returns the first row,
 * or null for a null or empty cursor.
 */
public final static LabelRecord findLabelByName(TransactionManager manager, String pName) {

	SQLiteDatabase db = manager.readDatabase;
	final TreeMap columns = LabelTable.columnNames;

	LabelRecord p = null;

	{
		QueryBuilder query = new TableQuery(4, 0);
		query.setProjection(n_2.q(LabelTable.columnNames));

		query.whereDirty = true;
		query.whereClauses.add(QueryBuilder.likeClause(query.tablePrefixes[0], "t0050_c0020", " = ",
				pName));

		final Cursor cursor = SqliteOperations.query(db, query);

		if (null != cursor) {
			try {
				if (true == cursor.moveToPosition(0)) {
					p = LabelTable.readLabel(cursor);
				}
			}
			finally {
				cursor.close();
			}
		}
	}

	return p;
}

public final static LabelRecord findLabelById(Long id) {
	TransactionManager manager = new TransactionManager(1);
	SQLiteDatabase db = manager.readDatabase;

	return LabelTable.findLabelById(id, db);
}

/**
 * Matches column t0050_c0030, which is the column setLabelValue writes and isLabelValueTaken
 * counts.
 */
public final static LabelRecord findLabelByValue(TransactionManager manager, String pValue) {

	final SQLiteDatabase db = manager.readDatabase;
	final TreeMap columns = LabelTable.columnNames;

	LabelRecord p = null;
	{
		QueryBuilder query = new TableQuery(4, 0);
		query.setProjection(n_2.q(LabelTable.columnNames));

		query.whereDirty = true;
		query.whereClauses.add(QueryBuilder.likeClause(query.tablePrefixes[0], "t0050_c0030", " = ",
				pValue));

		final Cursor cursor = SqliteOperations.query(db, query);

		if (null != cursor) {
			try {
				if (true == cursor.moveToPosition(0)) {
					p = LabelTable.readLabel(cursor);
				}
			}
			finally {
				cursor.close();
			}
		}
	}

	return p;
}

/**
 * Counts labels whose t0050_c0030 equals pNewValueSupplier, excluding pLabelId when it is
 * non-null. A label keeping its own value is therefore not taken, while a null id checks every
 * label. A null or empty cursor gives false, and the pooled record is released before returning.
 */
public final static boolean isLabelValueTaken(Long pLabelId, String pNewValueSupplier) {
	LabelRecord labelObj = LabelPool.acquire("BVmNZE3NkEC4eC3pLUL63pxZ");
	LabelRecord.populate(labelObj, pLabelId, "", "", pNewValueSupplier);

	final TransactionManager manager = new TransactionManager(1);
	SQLiteDatabase db = manager.readDatabase;

	final TreeMap columns = LabelTable.columnNames;
	boolean isTaken;

	{
		QueryBuilder query = new TableQuery();
		query.setProjection(new String[] {"count(1)"});

		if (labelObj.labelId != null) {
			query.whereDirty = true;
			query.whereClauses.add(QueryBuilder.longClause(labelObj.labelId, query.tablePrefixes[0], "_id",
					" <> "));
		}

		final String labelValueSupplier = labelObj.displayName;
		query.whereDirty = true;
		query.whereClauses.add(QueryBuilder.likeClause(query.tablePrefixes[0], "t0050_c0030",
				" = ", labelValueSupplier));

		final Cursor cursor = SqliteOperations.query(db, query);

		if (cursor != null) {

			try {
				if (true == cursor.moveToPosition(0)) {
					isTaken = cursor.getInt(0) > 0;
				}
				else {
					isTaken = false;
				}
			}
			finally {
				cursor.close();
			}
		}
		else {
			isTaken = false;
		}
	}

	LabelPool.release(labelObj, "9JGgMkknNPdJ9k3J8MWEH4jw");

	return isTaken;
}

/**
 * Writes the value column in its own transaction; the value is not checked here, so callers use
 * isLabelValueTaken first when uniqueness matters.
 */
public static final void setLabelValue(final Long pLabelId, final String pLabelValue) {
	final TransactionManager manager = new TransactionManager(2);

	manager.beginTransaction("dXJ7atep75tpHuwLSkSYJ23M");

	try {
		boolean result = LabelTable.updateField(manager.writeDatabase, pLabelId, "t0050_c0030", pLabelValue);
		if (true == result) {
			manager.setTransactionSuccessful();
		}
		else {
			HashMap logConfig = AppConstants.logConfig;
			Log.e("q2.d", "error:manager:transaction rollbacked");
		}
	}
	finally {
		manager.endTransaction("dXJ7atep75tpHuwLSkSYJ23M");
	}
}

/**
 * Runs inside the caller's transaction. It rewrites every field of the one label from
 * LabelTable.fillValues and sets t0050_c00c0 to the current time in millis. The result pair holds
 * failed labels at index 0 and updated ones at index 1.
 */
public final static Result<List<LabelRecord>[]> updateLabels(final TransactionManager manager, final LabelRecord label) {
	final ArrayList<LabelRecord> labels = new ArrayList<>(1);
	labels.add(label);

	Result<List<LabelRecord>[]> result;

	final SQLiteDatabase writableDb = manager.writeDatabase;
	final TreeMap columns = LabelTable.columnNames;

	result = new Result(new List[] {
			new ArrayList<LabelRecord>(0), new ArrayList<LabelRecord>(0)},
			true);

	if (labels.size() <= 0) {
		result.enabled = false;
	}
	else {
		final List<LabelRecord>[] pairResult = (List<LabelRecord>[]) result.value;
		final List<LabelRecord> notSuccessLabels = pairResult[0];
		final List<LabelRecord> successLabels = pairResult[1];

		final SimpleDateFormat format = DateUtils2.fileTimestampFormat;
		final Date now = new Date();

		{
				final QueryBuilder query = new TableQuery(2, 0);
				// The -1 id is a placeholder; selectionArgs is replaced with each label's id
				// before the update runs.
				final WhereClause where = QueryBuilder.longClause(-1L, query.tablePrefixes[0], "_id",
						" = ");
				query.addWhere(where);

				// One ContentValues is refilled by fillValues for each label and then gets the
				// timestamp added.
				final ContentValues args = new ContentValues();

					for (final LabelRecord labelObj : labels) {
						LabelTable.fillValues(labelObj, args);
						query.values = args;

						args.put("t0050_c00c0", Long.valueOf(QueryBuilder.toMillis(now)));

						query.whereDirty = true;
						where.selectionArgs = QueryBuilder.singletonLong(labelObj.labelId);

						int result_MULTI_NOT_LISTED = SqliteOperations.update(writableDb, query);

						// Exactly one changed row counts as success and stamps labelObj.timestamp
						// with the same time written to the row; any other count marks the result
						// failed and logs the row count.
						if (1 == result_MULTI_NOT_LISTED) {
							labelObj.timestamp = now;
							successLabels.add(labelObj);
							continue;
						}

						result.enabled = false;
						notSuccessLabels.add(labelObj);

	final String message = "print:labelObj:" + AppConstants.toLogString(labelObj) + ";" + result_MULTI_NOT_LISTED + " row(s) updated, which does not match the expected value 1";

						Log.w("t2.g", message);
					}
				}
	}

	return result;
}


/**
 * Writes pValue into integer column t0050_c00d0 in its own transaction, rolling back when
 * LabelTable.updateField reports failure.
 */
public static final void setLabelFlags(final int pValue, final Long pLabelId) {
	final TransactionManager manager = new TransactionManager(2);

	manager.beginTransaction("dB2w6EgK5ENzX86VmDtewBtz");

	try {
		boolean result = LabelTable.updateField(manager.writeDatabase, pLabelId, "t0050_c00d0", Integer.valueOf(pValue));
		if (true == result) {
			manager.setTransactionSuccessful();
		}
		else {
			HashMap logConfig = AppConstants.logConfig;
			Log.e("q2.d", "error:manager:transaction rollbacked");
		}
	}
	finally {
		manager.endTransaction("dB2w6EgK5ENzX86VmDtewBtz");
	}
}
}
