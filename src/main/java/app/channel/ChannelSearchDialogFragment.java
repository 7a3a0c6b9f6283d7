/*
 * Shows, in a dialog, the rows of the t5010 table that match up to five search parameters, titled
 * by the alias or, when that is empty, the name. The parameters come from a constructor, are
 * written to the saved state and are read back in onCreateDialog before createDialog runs.
 * createDialog inflates the list, which calls reload; reload builds a T5010Query with one clause
 * for each non-empty parameter and passes the resulting cursor to setCursor.
 */
package app.channel;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import app.database.DatabaseHolder;
import app.database.QueryBuilder;
import app.database.SqliteOperations;
import app.database.T5010Query;
import app.db.tables.SiteTable;

public class ChannelSearchDialogFragment extends ChannelListDialogBase implements ExtendedChannelListHost {
	public String minorName;

	public String[] countries;

	public String language;

	public String minorAlias;

	public String type;

	/**
	 * The empty defaults make reload add no parameter clause, so an instance created without saved
	 * state runs the query unfiltered.
	 */
	public ChannelSearchDialogFragment() {
		super();
		countries = new String[] {};
		language = "";
		type = "";
		minorName = "";
		minorAlias = "";
	}

	/**
	 * Null arguments are accepted, because reload skips null or empty values.
	 */
	public ChannelSearchDialogFragment(String language, String[] countries,
			String type, String minorName, String minorAlias) {
		super();
		this.language = language;
		this.countries = countries;
		this.type = type;
		this.minorName = minorName;
		this.minorAlias = minorAlias;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		/*
		 * Store our search parameters.
		 */

		outState.putString("mLanguage", language);
		// These keys must match the ones read in onCreateDialog, or a restored dialog loses its
		// filters.
		outState.putStringArray("mCountrys", countries);
		outState.putString("mType", type);
		outState.putString("mMinorName", minorName);
		outState.putString("mMinorAlias", minorAlias);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void reload() {
		String mLanguage = language;
		String[] mCountrys = countries;
		String mType = type;
		String mMinorName = minorName;
		String mMinorAlias = minorAlias;

		SQLiteDatabase db;
		db = new DatabaseHolder(1).readDatabase;

		final T5010Query query = new T5010Query(4, 0);
		query.setProjection(androidx.datastore.preferences.protobuf.n_2.q(SiteTable.aggregatedProjection));
		
		if (!TextUtils.isEmpty(mLanguage)) {
			query.whereContainsLike(mLanguage);
		}

		// The countries clause is added only for a non-null array with at least one entry.
		if (null != mCountrys && 0 < mCountrys.length) {
			query.whereAnyLike(mCountrys);
		}

		if (!TextUtils.isEmpty(mType)) {
			// whereDirty is set together with each added clause, so both always change together.
			query.whereDirty = true;
			query.whereClauses.add(query.whereColumn0030Equals(mType));
		}

		boolean minorNameEmpty = TextUtils.isEmpty(mMinorName);
		final String[] tableAliases = query.tableAliases;
		// Reads as "minor name is not empty".
		if (true != minorNameEmpty) {
			query.whereDirty = true;
			query.whereClauses.add(QueryBuilder.likeClause(tableAliases[0], "t5010_c0070", " = ", mMinorName));
		}

		if (true != TextUtils.isEmpty(mMinorAlias)) {
			query.whereDirty = true;
			query.whereClauses.add(QueryBuilder.likeClause(tableAliases[0], "t5010_c0080", " = ", mMinorAlias));
		}

		// Rows differing only in the country columns fold into one row (GROUP BY).
		query.addSelectColumn(tableAliases[0], "t5010_c0040");
		query.addSelectColumn(tableAliases[0], "t5010_c0050");
		query.addSelectColumn(tableAliases[0], "t5010_c00A0");

		query.addSelectColumn(tableAliases[0], "t5010_c0080");
		query.addSelectColumn(tableAliases[0], "t5010_c00B0");
		// INSTR returns a position above 0 when t5010_c00C0 occurs inside the fixed pipe-separated
		// list; in that case t5010_c0110 is selected in its place.
		query.addSelectColumn("", "CASE WHEN 0<INSTR('Blog City|Blogger|Bloglovin|MySinaBlog|\u75de\u5ba2\u90a6|Tumblr|Twitter|Typepad|WordPress|YouTube', t5010_c00C0) THEN t5010_c0110 ELSE t5010_c00C0 END");

		query.orderDirty = true;
		query.orderColumns.add(tableAliases[0] + "t5010_c00D0 COLLATE NOCASE  ASC");

		// setCursor closes the previous adapter's cursor before installing a new adapter on this
		// cursor.
		setCursor(SqliteOperations.query(db, query));
	}

	@Override
	public String getKey() {
		// A null or empty alias falls back to the name; for example, alias "" and name "X" give
		// the title "X".
		return true == TextUtils.isEmpty(minorAlias) ? minorName : minorAlias;
	}

	/**
	 * Fetches the scroll position.
	 *
	 * @return the scroll position.
	 */
	@Override
	public int getScrollPosition() {
		return 1;
	}

	/**
	 * Creates the channel list dialog.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		/*
		 * Fetch the last state if defined.
		 */

		if (null != savedInstanceState) {
			// Restoring happens before createDialog, so the reload it triggers uses these values;
			// a missing key yields null, which reload skips.
			language = savedInstanceState.getString("mLanguage");
			countries = savedInstanceState.getStringArray("mCountrys");
			type = savedInstanceState.getString("mType");
			minorName = savedInstanceState.getString("mMinorName");
			minorAlias = savedInstanceState.getString("mMinorAlias");
		}

		return createDialog();
	}

}
