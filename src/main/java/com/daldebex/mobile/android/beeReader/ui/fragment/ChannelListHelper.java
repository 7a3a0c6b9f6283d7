/*
 * Builds, compares and restores the state of a channel list whose rows come from SQLite cursors
 * wrapped in CursorRow holders, each carrying its RowMapper under CursorRow.KEY_4. The channel
 * list sorting preference (0, 1 or 2) picks the main query, the per-group child query and the
 * preference key of the saved selection. The selected group and child positions and the bound
 * channels live in static fields of LabelChannelHelper, which restoreSelection and
 * checkPresetChannels read and rewrite. It also encrypts and decrypts files, starts or queues
 * manual syncs, imports channels from a picked file on a background thread, and caches label names
 * for the list adapter.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.appcompat.widget.AppCompatTextView;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper;
import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssWorker;

import app.analytics.AnalyticsLogger;
import app.analytics.FeedParser;
import app.channel.ChannelListAdapter;
import app.channel.ChannelLoadRunnable;
import app.channel.ChannelLoaderTask;
import app.channel.FileSelectionCallback;
import app.channel2.ChannelStore;
import app.channel2.LabelStore;
import app.channel2.RecordQueries;
import app.channel3.ArticleItem;
import app.channel3.BaseChannelItem;
import app.channel3.ChannelObj;
import app.channel3.ChannelObject;
import app.channel3.LabelChannelHelper;
import app.channel3.LabelRecord;
import app.channel3.PresetChannel;
import app.channel3.PrefDefaults;
import app.channel3.Result;
import app.channel3.SpecialIds;
import app.channel3.StarredLabel;
import app.database.QueryBuilder;
import app.database.QuerySpec;
import app.database.SqliteOperations;
import app.database.TransactionManager;
import app.db.tables.ItemTable;
import app.db.tables.ItemTableConfig;
import app.db.tables.RowMapper;
import app.pool.CursorRow;
import app.pool.ResultListener;
import app.io.IoUtils;
import app.util.AppConstants;
import androidx.core.content.ContextCompat;
import pool.LabelChannelPool;
import pool.LabelPool;
import app.prefs.PreferenceStore;
import app.util.Constants;
import okhttp3.Response;
import okhttp3.OkHttpClient;
import web.resource.WebResourceHelper;

import org.xml.sax.InputSource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every member is static. Shared state lives in LabelChannelHelper and PreferenceStore rather than
 * here, so methods need no setup beyond what those classes already hold.
 */
public final class ChannelListHelper {
	/**
	 * Assigned in the static block rather than in its declaration, so it is not a compile-time
	 * constant: other classes read the field at run time instead of inlining 0.
	 */
	public static final int defaultValue;

	static {
		defaultValue = 0;
	}

	/*
	 * checks whether the associated channel cursor of the bounded channel has changed.
	 * - if it has changed, the cursor holder is replaced and it returns true.
	 */
	public static boolean checkPresetChannels() {
		// Only channel type 1 can cause a reload. Type 16 is accepted only with SpecialIds.ZERO_ID
		// and otherwise throws. Types 32 and 256 return false without querying. Any other type
		// throws UnsupportedOperationException after logging.
		final ChannelObj boundedChannel = LabelChannelHelper.getBoundedChannel();
		final int channelType = boundedChannel.channelType;
		boolean needs2ReloadChannels = false;

		if (16 == channelType) {
			if (true != SpecialIds.ZERO_ID.equals(boundedChannel.id)) {
				final String msg = new StringBuilder("unexpected channel ID (").append((null == boundedChannel.id) ? "null" : boundedChannel.toString()).append(") with preset on").toString();
				AnalyticsLogger.logError("6mnHcuJs7Ag8vF2eLxWvgXfn", "IllegalState", "LabelChannelObj", msg);
				throw new IllegalStateException(msg.concat(" at 6mnHcuJs7Ag8vF2eLxWvgXfn"));
			}
		} else if (1 == channelType) {
			// The fresh child query runs before the comparison, so its cursor must end up either
			// closed (nothing changed) or handed to LabelChannelHelper.replaceCursorHolder; the
			// branches below do exactly one of the two.
			final CursorRow<Cursor> cursorHolder = queryAssociatedChannels(boundedChannel);
			final CursorRow<Cursor> prevCursorHolder = LabelChannelHelper.cursorHolder;
			final Cursor prevCursor = prevCursorHolder.source;
			final Cursor newCursor = cursorHolder.source;
			// A null cursor counts as zero rows, so two null or empty cursors compare equal
			// without either mapper being used.
			final int prevCount = null == prevCursor ? 0 : prevCursor.getCount();
			final int newCount = null == newCursor ? 0 : newCursor.getCount();
			boolean equal;
			if (0 == prevCount && 0 == newCount) {
				equal = true;
			} else if (newCount == prevCount) {
				// Rows are compared by their toString() values. Old rows fill a map, and each new
				// row must remove a matching key. Example: old {A, B} against new {B, A} removes
				// both keys, so the lists are equal. New {A, C} fails on C. Because repeated keys
				// collapse in the map, old {A, A} against new {A, A} fails on the second A.
				final Map<String, Integer> channelMap = new HashMap<String, Integer>(prevCount);
				// One ChannelObj serves as the row buffer for every readRow call in both loops, so
				// no object is allocated per row.
				final ChannelObj temp = new ChannelObj();
				@SuppressWarnings("unchecked")
				final RowMapper<ChannelObj> mapper = (RowMapper<ChannelObj>) prevCursorHolder.getObject(CursorRow.KEY_4);
				synchronized (prevCursor) {
					// The loop also stops when moveToPosition fails, so only rows that can
					// actually be reached are read into the map.
					for (int idx = 0; idx < prevCount && prevCursor.moveToPosition(idx); ++idx) {
						mapper.readRow(prevCursor, temp);
						channelMap.put(temp.toString(), 1);
					}
				}
				@SuppressWarnings("unchecked")
				final RowMapper<ChannelObj> rowMapper = (RowMapper<ChannelObj>) cursorHolder.getObject(CursorRow.KEY_4);
				equal = true;
				synchronized (prevCursor) {
					for (int idx = 0; idx < newCount && newCursor.moveToPosition(idx); ++idx) {
						rowMapper.readRow(newCursor, temp);
						final Integer found = channelMap.remove(temp.toString());
						if (null == found) {
							equal = false;
							break;
						}
					}
				}
				// Besides a genuine mismatch, this catches the new-row loop stopping early on a
				// failed moveToPosition before every old key was removed.
				if (true == equal && channelMap.size() > 0) {
					/*
					 * some channels of the previous cursor are missing in the new cursor
					 */
					equal = false;
				}
			} else {
				equal = false;
			}
			// When nothing changed, the newly queried cursor is closed and the held holder stays.
			// Otherwise the new holder replaces it and the caller is told to reload the list.
			if (true == equal) {
				if (null != newCursor) {
					newCursor.close();
				}
				needs2ReloadChannels = false;
			} else {
				LabelChannelHelper.replaceCursorHolder(cursorHolder);
				needs2ReloadChannels = true;
			}
		} else if (32 != channelType && 256 != channelType) {
			final String msg = androidx.activity.i_2.f("unknown channel type (", channelType, ")");
			AnalyticsLogger.logError("Xrwer7ffEpkSBHvRBHnBCy7k", "UnsupportedOperation", "LabelChannelObj", msg);
			throw new UnsupportedOperationException(msg.concat(" at Xrwer7ffEpkSBHvRBHnBCy7k"));
		}
		return needs2ReloadChannels;
	}

	/*
	 * checks bounded channels and restores the connected selection in current channel cursor.
	 * 
	 *  returns true if bounded channels is changed to restore it.
	 *  otherwise it returns false.
	 */
	public static boolean restoreSelection(final ChannelListFragment2 p_fragment, final ExpandableListView p_listView, final ChannelListAdapter p_listAdapter) {
		// Three static fields drive this method. listSorting holds the selected group position and
		// listType the selected child position, with -1 meaning none. boundedType says whether a
		// child (1), a group (2) or the All/Starred row (3) is bound.
		final Context context = p_fragment.getContext();
		final ChannelObj secondaryChannel = LabelChannelHelper.secondaryChannel;
		// A null adapter gives zero groups. No adapter call is then reached, because listSorting
		// can't stay at a valid group index and the type 1 branch retries as type 2 whenever it is
		// -1.
		final int groupCount = (null == p_listAdapter) ? 0 : p_listAdapter.getGroupCount();
		ChannelObj temp = new ChannelObj();
		/*
		 * check current listSorting to see it's valid.
		 */
		if (LabelChannelHelper.listSorting != -1) {
			if (groupCount <= LabelChannelHelper.listSorting || LabelChannelHelper.listSorting < 0) {
				/*
				 * out of range.
				 */
				LabelChannelHelper.listSorting = -1;
			} else {
				temp = p_listAdapter.fillGroupChannel(LabelChannelHelper.listSorting, temp);
				if (true != secondaryChannel.isSameChannel(temp)) {
					LabelChannelHelper.listSorting = -1;
				}
			}
		}
		/*
		 * if listSorting is -1, searchs parent channel list in current channel cursor.
		 */
		if (LabelChannelHelper.listSorting == -1) {
			// The search runs from the last group down using post-decrement. With 3 groups and no
			// match it checks 2, 1 and 0. The failing test 0 > 0 still decrements once more,
			// leaving exactly -1 as the not-found value.
			LabelChannelHelper.listSorting = groupCount;
			while (LabelChannelHelper.listSorting-- > 0) {
				temp = p_listAdapter.fillGroupChannel(LabelChannelHelper.listSorting, temp);
				if (true == secondaryChannel.isSameChannel(temp)) {
					break;
				}
			}
		}
		/*
		 * if listSorting was invalid or failded to find parent channel list,
		 * sets bounded channel to All channel forcedly.
		 */
		final ChannelObj boundedChannel = LabelChannelHelper.getBoundedChannel();
		// The loop runs at most twice: a bound child (type 1) whose group or child can't be found
		// is retried once as a group (type 2), and type 2 never sets retry.
		boolean success = false;
		int boundedType = LabelChannelHelper.boundedType;
		boolean retry;
		do {
			retry = false;
			// All and Starred are separate row views on the fragment, so only those are marked and
			// both list positions are cleared. This branch leaves success false.
			if (3 == boundedType) {
				/*
				 * if bounded channel is 'All' or 'Starred', fills special status and return.
				 */
				final Long boundedId = boundedChannel.id;
				if (true == SpecialIds.ZERO_ID.equals(boundedId)) {
					final View allRow = p_fragment.mAllRow;
					if (null != allRow) {
						allRow.setActivated(true);
						allRow.setSelected(true);
					}
				} else {
					// Any bound ID other than SpecialIds.ZERO_ID and the starred label ID throws
					// after logging.
					if (true != StarredLabel.getStarredLabelId().equals(boundedId)) {
						final String msg = "unknown label ID (" + boundedId + ")";
						AnalyticsLogger.logError("LZXp9bUGSuxx6FWfmNyw47Qy", "UnsupportedOperation", "LabelChannelObj", msg);
						throw new UnsupportedOperationException(msg.concat(" at LZXp9bUGSuxx6FWfmNyw47Qy"));
					}
					final View starredRow = p_fragment.mStarredRow;
					if (null != starredRow) {
						starredRow.setActivated(true);
						starredRow.setSelected(true);
					}
				}
				LabelChannelHelper.listSorting = -1;
				LabelChannelHelper.listType = -1;
			} else if (2 == boundedType) {
				LabelChannelHelper.listType = -1;
				final int groupPosition = LabelChannelHelper.listSorting;
				// The bound group no longer appears in the cursor. The All row is highlighted and
				// the binding is switched to the All channel, with its label cursor reloaded.
				// Returning true tells the caller the binding changed.
				if (-1 == groupPosition) {
					final View allRow = p_fragment.mAllRow;
					if (null != allRow) {
						allRow.setActivated(true);
						allRow.setSelected(true);
					}
					LabelChannelHelper.listSorting = -1;
					LabelChannelHelper.listType = -1;
					LabelChannelHelper.setBoundedChannels(3, ChannelObj.getAllChannels(context), null, true);
					LabelChannelHelper.loadLabelCursor(LabelChannelHelper.getBoundedChannel());
					success = true;
				} else {
					// A null list view skips only the visual selection; the rebinding check below
					// still runs. The second argument of setSelectionFromTop is the row's pixel
					// offset from the top of the list.
					if (null != p_listView) {
						p_listView.setItemChecked(groupPosition, true);
						p_listView.setSelectionFromTop(LabelChannelHelper.listSorting, 150);
					}
					// Rebinding happens only when the found group differs from the bound channel,
					// so restoring an unchanged group selection returns false.
					if (false == boundedChannel.isSameChannel(secondaryChannel)) {
						LabelChannelHelper.setBoundedChannels(boundedType, secondaryChannel, null, true);
						LabelChannelHelper.loadLabelCursor(LabelChannelHelper.getBoundedChannel());
						success = true;
					}
				}
			} else if (1 == boundedType) {
				// Inside a do-while, continue jumps to the while test. With retry set, the next
				// pass handles the same state as type 2.
				if (-1 == LabelChannelHelper.listSorting) {
					boundedType = 2;
					retry = true;
					continue;
				}
				final ChannelObj primaryChannel = LabelChannelHelper.primaryChannel;
				int childCount = p_listAdapter.getChildrenCount(LabelChannelHelper.listSorting);
				// Same keep-or-search scheme as for groups, here over the children of the selected
				// group, compared against primaryChannel.
				if (-1 != LabelChannelHelper.listType) {
					if (LabelChannelHelper.listType >= 0 && childCount > LabelChannelHelper.listType) {
						temp = p_listAdapter.fillChannelAt(secondaryChannel, LabelChannelHelper.listType, temp);
						if (true != primaryChannel.isSameChannel(temp)) {
							LabelChannelHelper.listType = -1;
						}
					} else {
						/*
						 * out of range.
						 */
						LabelChannelHelper.listType = -1;
					}
				}
				if (-1 == LabelChannelHelper.listType) {
					LabelChannelHelper.listType = childCount;
					while (LabelChannelHelper.listType-- > 0) {
						temp = p_listAdapter.fillChannelAt(secondaryChannel, LabelChannelHelper.listType, temp);
						if (true == primaryChannel.isSameChannel(temp)) {
							break;
						}
					}
				}
				// Here too the downward search ends at -1 when no child matches, which sends
				// control to the type 2 path.
				if (-1 == LabelChannelHelper.listType) {
					boundedType = 2;
					retry = true;
					continue;
				}
				if (null != p_listView) {
					// The flat row index is the group index plus the child index plus one; for
					// example, group 2 with child 0 gives row 3. The group is expanded first so
					// that its child rows are present in the list view.
					final int childPos = LabelChannelHelper.listSorting + LabelChannelHelper.listType + 1;
					p_listView.expandGroup(LabelChannelHelper.listSorting);
					p_listView.setItemChecked(childPos, true);
					p_listView.setSelectionFromTop(childPos, 150);
				}
			} else {
				final String msg = androidx.activity.i_2.f("unknown bounded type (", boundedType, ")");
				AnalyticsLogger.logError("pfN5u8HJPxLNrhW5FhRkzztB", "UnsupportedOperation", "channelListFragment", msg);
				throw new UnsupportedOperationException(msg.concat(" at pfN5u8HJPxLNrhW5FhRkzztB"));
			}
		} while (retry);
		return success;
	}

	/*
	 * decrypts the input file into the output file using the secret key.
	 */
	public static boolean decryptFile(final SecretKeySpec secretKey, final File inputFile, final File outputFile) {
		// The work is done by IoUtils.decryptTo. Any exception is logged and turns the result into
		// false instead of propagating.
		boolean success = true;
		FileInputStream inStream = null;
		BufferedOutputStream outStream = null;
		try {
			// Both streams are opened inside try, so an unreadable input or an output that can't
			// be created returns false rather than throwing.
			inStream = new FileInputStream(inputFile);
			// Writes go through a 16 KiB buffer (1024 * 16 bytes); closing the
			// BufferedOutputStream in finally flushes what remains into the file.
			outStream = new BufferedOutputStream(new FileOutputStream(outputFile), 1024 * 16);
			IoUtils.decryptTo(secretKey, inStream, outStream);
		} catch (final Exception e) {
			AnalyticsLogger.logError("wBtzfWdsyyNjmFYRGThgeeX4", "SystemResource", "Decryption", AnalyticsLogger.describeException(e));
			Log.e("j3.a", "error:failed to decrypt:wBtzfWdsyyNjmFYRGThgeeX4");
			Log.e("j3.a", "error:" + AppConstants.getStackTrace(e));
			success = false;
		} finally {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output be closed and flushed.
			if (null != inStream) {
				try {
					inStream.close();
				} catch (final IOException ignored) {
				}
			}
			if (null != outStream) {
				try {
					outStream.close();
				} catch (final IOException ignored) {
				}
			}
		}
		return success;
	}

	/*
	 * encrypts the input file into the output file using the secret key.
	 */
	public static boolean encryptFile(final SecretKey secretKey, final File inputFile, final File outputFile, final AppCompatActivity p_activity) {
		boolean success = true;
		// Toasts are shown directly, so this must run on a thread with a Looper, normally the UI
		// thread. An unreadable input returns false here without touching the output. Messages are
		// formatted with Locale.ENGLISH.
		if (true != inputFile.canRead()) {
			final String formatStr = p_activity.getString(R.string.message_error_fileCreationFailed);
			final String msg = String.format(Locale.ENGLISH, formatStr, inputFile);
			Toast.makeText(p_activity, msg, Toast.LENGTH_LONG).show();
			success = false;
		} else {
			// Failing to delete or recreate the output shows a toast but doesn't stop the attempt;
			// opening the output stream below decides success.
			if (true != IoUtils.deleteFile(outputFile)) {
				final String formatStr = p_activity.getString(R.string.message_error_noWritePermission);
				final String message = String.format(Locale.ENGLISH, formatStr, outputFile.getParent());
				Toast.makeText(p_activity, message, Toast.LENGTH_LONG).show();
			}
			if (true != IoUtils.createFile(outputFile)) {
				final String formatStr = p_activity.getString(R.string.message_error_noWritePermission);
				final String message = String.format(Locale.ENGLISH, formatStr, outputFile.getParent());
				Toast.makeText(p_activity, message, Toast.LENGTH_LONG).show();
			}
			FileInputStream inStream = null;
			FileOutputStream outStream = null;
			CipherOutputStream cipherOutStream = null;
			try {
				inStream = new FileInputStream(inputFile);
				outStream = new FileOutputStream(outputFile);
				// The finally block closes the returned CipherOutputStream when there is one,
				// since its close finishes the cipher and closes the stream it wraps. It falls
				// back to closing outStream only when encryptTo threw before returning.
				cipherOutStream = IoUtils.encryptTo(secretKey, inStream, outStream);
			} catch (final Exception e) {
				AnalyticsLogger.logError("BwgUPfR5tMxFuG7rQ2EghrY3", "SystemResource", "Encryption", AnalyticsLogger.describeException(e));
				Log.e("j3.a", "error:failed to encrypt:BwgUPfR5tMxFuG7rQ2EghrY3");
				Log.e("j3.a", "error:" + AppConstants.getStackTrace(e));
				success = false;
			} finally {
				if (null != inStream) {
					try {
						inStream.close();
					} catch (final IOException ignored) {
					}
				}
				if (null != cipherOutStream) {
					try {
						cipherOutStream.close();
					} catch (final IOException ignored) {
					}
				} else if (null != outStream) {
					try {
						outStream.close();
					} catch (final IOException ignored) {
					}
				}
			}
		}
		return success;
	}

	/*
	 * inserts category headers ('Publisher', 'Label' or 'Channel') into the list and adds the 'All' entry at the top.
	 */
	public static void addSpecialChannels(final AppCompatActivity p_activity, final ArrayList<ChannelObj> list, final String p_title) {
		boolean addCategoryPublisher = false;
		boolean addCategoryLabel = false;
		// Each insertion shifts later rows, so count and i advance together. The scan stops at the
		// first type 32 row, after placing the Channel header before it. Example: [CP a, CP b,
		// x(32)] becomes [All, Publisher, a, b, Channel, x].
		int count = list.size();
		int i = 0;
		while (i < count) {
			final ChannelObj channel = list.get(i);
			final int categoryType = channel.channelType;
			if (1 == categoryType) {
				// Type 1 rows are grouped by subtitle2. The first "CP" row gets the Publisher
				// header and the first "CU" row the Label header; later rows of the same group
				// pass unchanged, and rows with any other subtitle2 get no header.
				if (true == "CP".equals(channel.subtitle2)) {
					if (false == addCategoryPublisher) {
						final ChannelObj publisherChannel = ChannelObj.createChannel(p_activity, 16, SpecialIds.UNSET_ID, "", p_activity.getString(R.string.label_publisher));
						list.add(i, publisherChannel);
						++count;
						++i;
						addCategoryPublisher = true;
					}
				} else if (true == "CU".equals(channel.subtitle2) && false == addCategoryLabel) {
					final ChannelObj labelChannel = ChannelObj.createChannel(p_activity, 16, SpecialIds.UNSET_ID, "", p_activity.getString(R.string.label_label));
					list.add(i, labelChannel);
					++count;
					++i;
					addCategoryLabel = true;
				}
				// This step moves past the current row. Together with the increment after an
				// insertion, it skips both the new header and the row it precedes.
				++i;
				continue;
			}
			// Only types 1 and 32 are allowed in the input. Types 16 and 256 throw
			// IllegalStateException; any other type throws UnsupportedOperationException.
			if (32 != categoryType) {
				if (16 != categoryType && 256 != categoryType) {
					final String detail = androidx.activity.i_2.f("unknown channel type (", categoryType, ")");
					AnalyticsLogger.logError("vP8LdxvmrG2ufU27HVm66wEN", "UnsupportedOperation", "LabelChannelObj", detail);
					throw new UnsupportedOperationException(detail.concat(" at vP8LdxvmrG2ufU27HVm66wEN"));
				}
				final String detail = androidx.activity.i_2.f("unexpected channel type (", categoryType, ")");
				AnalyticsLogger.logError("J3VURYWDPKXRRXp37ErztJqT", "IllegalState", "LabelChannelObj", detail);
				throw new IllegalStateException(detail.concat(" at J3VURYWDPKXRRXp37ErztJqT"));
			}
			final ChannelObj channelChannel = ChannelObj.createChannel(p_activity, 16, SpecialIds.UNSET_ID, "", p_activity.getString(R.string.label_channel));
			list.add(i, channelChannel);
			break;
		}
		// Inserted last at index 0, so the All entry comes before every header; an empty list ends
		// up holding only this entry. Headers use SpecialIds.UNSET_ID while All uses
		// SpecialIds.ZERO_ID, which is how getFirstChannel recognizes All.
		final ChannelObj allChannel = ChannelObj.createChannel(p_activity, 16, SpecialIds.ZERO_ID, "", p_title);
		list.add(0, allChannel);
	}

	/*
	 * queries the channel cursor and posts a loader or a populating runnable to the UI thread.
	 */
	public static void populateChannelList(final AppCompatActivity p_activity, final HashMap<String, String> p_extraHeadersMap) {
		// A null activity is only logged; nothing is queried or posted.
		if (null == p_activity) {
			Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.e", "print:p_activity:null;it will be returned");
		} else {
			// The query runs on the calling thread; only the follow-up work is posted to the UI
			// thread.
			final CursorRow<Cursor> cursor = queryChannelCursor(p_activity);
			final int count = cursor.source.getCount();
			// An empty result closes the cursor here and posts ChannelLoaderTask instead. A
			// non-empty holder goes to ChannelLoadRunnable with the extra headers and is not
			// closed here.
			if (count <= 0) {
				cursor.source.close();
				final ChannelLoaderTask channelLoader = new ChannelLoaderTask();
				p_activity.runOnUiThread(channelLoader);
			} else {
				final ChannelLoadRunnable channelLoadRunnable = new ChannelLoadRunnable(cursor, p_extraHeadersMap);
				p_activity.runOnUiThread(channelLoadRunnable);
			}
		}
	}

	/*
	 * executes channel query for current channel cursor.
	 */
	public static CursorRow<Cursor> queryChannelCursor(final Context p_dbContext) {
		// readStatus comes from isHideChannelsEmpty() and is passed to every query. The sorting
		// preference picks the query, and any value other than 0, 1 or 2 throws after logging.
		final boolean readStatus = PreferenceStore.ChannelSettings.isHideChannelsEmpty();
		final int listSorting = PreferenceStore.NumericSettings.getChannelListSorting();
		final CursorRow<Cursor> cursorHolder;
		final String tid;
		final String msg;
		// Sortings 0 and 1 query by the "CP" and "CU" keys, the same subtitle2 values
		// addSpecialChannels uses to place the Publisher and Label headers.
		if (0 == listSorting) {
			final int flag = ChannelStore.NONE;
			final TransactionManager transactionManager = new TransactionManager(p_dbContext, 1);
			final Cursor cursor = ItemTable.queryByKey(transactionManager.readDatabase, "CP", readStatus);
			// Every branch stores an ItemRowMapper under CursorRow.KEY_4. checkPresetChannels and
			// getFirstChannel read rows only through that mapper, so they can't read a holder that
			// lacks it.
			cursorHolder = new CursorRow<Cursor>(cursor);
			@SuppressWarnings("unchecked")
			final RowMapper<ChannelObj> mapper = (RowMapper<ChannelObj>) new ItemTable.ItemRowMapper(cursor);
			cursorHolder.put(CursorRow.KEY_4, mapper);
			tid = "yqDmpBfLcKeA823hkPztwmeY";
			msg = "SortedByPublisher";
		} else if (1 == listSorting) {
			final int flag = ChannelStore.NONE;
			final TransactionManager transactionManager = new TransactionManager(p_dbContext, 1);
			final Cursor cursor = ItemTable.queryByKey(transactionManager.readDatabase, "CU", readStatus);
			cursorHolder = new CursorRow<Cursor>(cursor);
			@SuppressWarnings("unchecked")
			final RowMapper<ChannelObj> mapper = (RowMapper<ChannelObj>) new ItemTable.ItemRowMapper(cursor);
			cursorHolder.put(CursorRow.KEY_4, mapper);
			tid = "vpy2BYqaCaAj8TZhNckUSuL3";
			msg = "SortedByLabel";
		} else {
			if (2 != listSorting) {
				final String errorMsg = androidx.activity.i_2.f("unknown channelListSorting (", listSorting, ")");
				AnalyticsLogger.logError("TfUmNyhZAyeDkvcVjj2Y52gb", "UnsupportedOperation", "PreferenceObj", errorMsg);
				throw new UnsupportedOperationException(errorMsg.concat(" at TfUmNyhZAyeDkvcVjj2Y52gb"));
			}
			final int flag = ChannelStore.NONE;
			final SQLiteDatabase database = new TransactionManager(p_dbContext, 1).readDatabase;
			final ItemTableConfig localTableConfig = ItemTable.config;
			final int updateCount = PreferenceStore.SyncState.getRunCount();
			final QuerySpec query;
			// Run count 2 builds QuerySpec 516 with readStatus only. Other run counts use 517 and
			// add the show-items mode that getShowItemsMarkedAs returns for the All channel.
			if (2 == updateCount) {
				final HashMap<Integer, Object> params = new HashMap<Integer, Object>(1);
				params.put(3, readStatus);
				query = new QuerySpec(516, params);
			} else {
				final int updateMode = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(updateCount, ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext));
				final HashMap<Integer, Object> params = new HashMap<Integer, Object>(2);
				params.put(3, readStatus);
				params.put(7, updateMode);
				query = new QuerySpec(517, params);
			}
			query.ids = new int[] { 1, -1 };
			String ordering = " DESC";
			// A getSortChannelsBy() value of 1 sorts ascending; every other value, including
			// unknown ones, sorts descending.
			final int direction = PreferenceStore.ChannelSettings.getSortChannelsBy();
			if (1 == direction) {
				ordering = " ASC";
			}
			query.addSortOrder(ordering);
			final Cursor cursor = SqliteOperations.query(database, query);
			cursorHolder = new CursorRow<Cursor>(cursor);
			@SuppressWarnings("unchecked")
			final RowMapper<ChannelObj> mapper = (RowMapper<ChannelObj>) new ItemTable.ItemRowMapper(cursor);
			cursorHolder.put(CursorRow.KEY_4, mapper);
			tid = "BtKC2RMF6hyVexQXqeeD4m5m";
			msg = "SortedByChannel";
		}
		// Logged through logError on every successful call, to record which sorting was used; this
		// is not an error report.
		AnalyticsLogger.logError(tid, "ChannelList", "ChannelSorting", msg);
		return cursorHolder;
	}

	/*
	 * returns first channel in channel cursor
	 */
	@SuppressWarnings("rawtypes")
	public static ChannelObj getFirstChannel(final ChannelObj p_channel) {
		// The holder is read from LabelChannelHelper.retirer. A missing holder, or a null or empty
		// cursor, returns p_channel unchanged, so callers get their own argument back as the
		// fallback.
		final CursorRow cursorHolder = (CursorRow) LabelChannelHelper.retirer.getValue();
		if (null == cursorHolder) {
			final String msg = "print:" + LabelChannelHelper.CURSOR_HOLDER_KEY + ":null;it will be returned";
			Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.e", msg);
			return p_channel;
		}
		final Cursor cursor = (Cursor) cursorHolder.source;
		if (null == cursor || cursor.getCount() <= 0) {
			final String msg = "print:" + LabelChannelHelper.CURSOR_HOLDER_KEY + ":it's value is either null or empty;it will be returned";
			Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.e", msg);
			return p_channel;
		}
		final int count = cursor.getCount();
		final ChannelObj temp = new ChannelObj();
		@SuppressWarnings("unchecked")
		final RowMapper<ChannelObj> mapper = (RowMapper<ChannelObj>) cursorHolder.getObject(CursorRow.KEY_4);
		// Each row read holds the cursor's lock only around positioning and reading. Other code
		// locking the same cursor can't move it between those two calls. A failed moveToPosition
		// returns p_channel at once.
		for (int idx = 0; idx < count; ++idx) {
			synchronized (cursor) {
				if (true != cursor.moveToPosition(idx)) {
					return p_channel;
				}
				mapper.readRow(cursor, temp);
			}
			final int categoryType = temp.channelType;
			if (16 == categoryType && true == SpecialIds.ZERO_ID.equals(temp.id)) {
				/*
				 * skips 'All' label.
				 */
				continue;
			}
			// Checks run in this order. All is skipped. A type 32 row is returned as soon as it is
			// reached, as the fresh temp object. Type 256 throws IllegalStateException. Anything
			// else that isn't type 1 throws UnsupportedOperationException, including a type 16 row
			// whose ID isn't SpecialIds.ZERO_ID.
			if (1 != categoryType) {
				if (32 == categoryType) {
					return temp;
				}
				if (256 == categoryType) {
					final String msg = androidx.activity.i_2.f("unexpected channel type (", categoryType, ")");
					AnalyticsLogger.logError("8HajHLmN3LPakJTAzW2ecGTj", "IllegalState", "LabelChannelObj", msg);
					throw new IllegalStateException(msg.concat(" at 8HajHLmN3LPakJTAzW2ecGTj"));
				}
				final String msg = androidx.activity.i_2.f("unknown channel type (", categoryType, ")");
				AnalyticsLogger.logError("Qm55YUPBWrxFM5VRC9TqPQ4E", "UnsupportedOperation", "LabelChannelObj", msg);
				throw new UnsupportedOperationException(msg.concat(" at Qm55YUPBWrxFM5VRC9TqPQ4E"));
			}
			// Starred is skipped. For other labels, the first child row is the answer. Example:
			// rows [All, label A with no children, label B with children x, y] give x, after A's
			// empty child cursor is closed and skipped.
			if (true == StarredLabel.getStarredLabelId().equals(temp.id)) {
				continue;
			}
			final CursorRow<Cursor> associatedCursorHolder = queryAssociatedChannels(temp);
			final Cursor associatedCursor = associatedCursorHolder.source;
			if (null == associatedCursor) {
				AnalyticsLogger.logError("X2rsN6LWfnfb4QNRhtb4Lqbf", "IllegalState", "associatedLabelChannelCursor", "unexpected cursor (null)");
				throw new IllegalStateException("unexpected cursor (null) at X2rsN6LWfnfb4QNRhtb4Lqbf");
			}
			synchronized (associatedCursor) {
				// An already closed child cursor is not read, and the loop moves on to the next
				// row. An open one is closed both when it is empty and after its first row has
				// been read.
				if (true != associatedCursor.isClosed()) {
					@SuppressWarnings("unchecked")
					final RowMapper<ChannelObj> associatedMapper = (RowMapper<ChannelObj>) associatedCursorHolder.getObject(CursorRow.KEY_4);
					final ChannelObj firstChannel;
					synchronized (associatedCursor) {
						if (true != associatedCursor.moveToPosition(0)) {
							associatedCursor.close();
							AnalyticsLogger.logError("VRRRZEuktSqKswFsevMQDYTc", "ChannelList", "getFirstFromCursorHolder", "associatedCursor closed");
							continue;
						}
						firstChannel = associatedMapper.readRow(associatedCursor, temp);
						associatedCursor.close();
					}
					return firstChannel;
				}
			}
		}
		return p_channel;
	}

	/**
	 * Reads back the tokens saveSelectionState writes. "-1" gives null. "L<id>" gives a label
	 * channel (type 1) or the starred channel. A single number gives the All channel or a copy of
	 * the stored channel. Three or more comma-separated numbers give a split channel (type 256).
	 * Two numbers or an unknown ID give null; a non-numeric token throws NumberFormatException and
	 * an empty string throws StringIndexOutOfBoundsException.
	 */
	public static ChannelObj parseChannel(final Context p_dbContext, final String p_channel) {
		if (true == Long.toString(-1L).equals(p_channel)) {
			return null;
		}
		final ChannelObj channelObj;
		final LabelRecord labelObj;
		final String poolTag;
		if ('L' == p_channel.charAt(0)) {
			// The label ID is everything after the leading "L", so "L12" looks up label 12.
			final long labelId = Long.parseLong(p_channel.substring(1));
			if (true == StarredLabel.getStarredLabelId().equals(Long.valueOf(labelId))) {
				return ChannelObj.getStarredChannel(p_dbContext);
			}
			labelObj = LabelStore.findLabelById(labelId);
			if (null == labelObj) {
				return null;
			}
			channelObj = new ChannelObj();
			ChannelObj.initChannel(p_dbContext, channelObj, 1, labelId, labelObj.type, labelObj.name, labelObj.displayName);
			poolTag = "M4QVyzNdEm9EsQXDYGVeDYPJ";
		} else {
			final String[] tokens = p_channel.split(",");
			final int count = tokens.length;
			if (1 == count) {
				final long channelId = Long.parseLong(p_channel);
				if (true == SpecialIds.ZERO_ID.equals(Long.valueOf(channelId))) {
					return ChannelObj.getAllChannels(p_dbContext);
				}
				final ChannelObj foundChannelObj = ChannelStore.findChannelById(channelId);
				if (null == foundChannelObj) {
					return null;
				}
				// The found object is returned to LabelChannelPool, so the caller gets and owns a
				// clone instead.
				final ChannelObj clonedChannelObj = foundChannelObj.clone();
				LabelChannelPool.release(foundChannelObj, "vX2eMnjt2QKVFdSfTq2pCB7F");
				return clonedChannelObj;
			}
			if (2 >= count) {
				return null;
			}
			// Example "12,34,5,6": channelIds become [12, 34] and publisherIds [5, 6]. Label 12
			// supplies the ID, type and names.
			final Long[] channels = { Long.parseLong(tokens[0]), Long.parseLong(tokens[1]) };
			final Long[] publisherIds = new Long[count - 2];
			for (int idx = 2; idx < count; ++idx) {
				publisherIds[idx - 2] = Long.parseLong(tokens[idx]);
			}
			labelObj = LabelStore.findLabelById(channels[0]);
			if (null == labelObj) {
				return null;
			}
			channelObj = new ChannelObj();
			ChannelObj.initChannel(p_dbContext, channelObj, 256, labelObj.labelId, labelObj.type, labelObj.name, labelObj.displayName);
			channelObj.channelIds = channels;
			channelObj.publisherIds = publisherIds;
			poolTag = "SUcMnNLKPDcPcg3wQ9JSR8GM";
		}
		// Both label paths arrive here with labelObj already copied into channelObj, so the record
		// goes back to LabelPool. Early returns either never looked up a label or got null.
		LabelPool.release(labelObj, poolTag);
		return channelObj;
	}

	/**
	 * Label-based types 1 and 256 are named by labelName; types 32 and 16 use itemTitle. Any other
	 * type throws after logging.
	 */
	public static String getChannelName(final ChannelObj p_channel) {
		final int channelType = p_channel.channelType;
		final String labelName;
		if (1 == channelType || 256 == channelType) {
			labelName = p_channel.labelName;
		} else if (32 == channelType || 16 == channelType) {
			labelName = p_channel.itemTitle;
		} else {
			final String errorMsg = androidx.activity.i_2.f("unknown channel type (", channelType, ")");
			AnalyticsLogger.logError("RgVyUrzqaEqkQdR4WERZAh9s", "UnsupportedOperation", "LabelChannelObj", errorMsg);
			throw new UnsupportedOperationException(errorMsg.concat(" at RgVyUrzqaEqkQdR4WERZAh9s"));
		}
		return labelName;
	}

	/**
	 * Width in pixels of the text "999999" in the label's current paint, rounded up, so the label
	 * can be sized to fit a six-digit count.
	 */
	public static int measureMaxTextWidth(final AppCompatTextView p_label) {
		final String orderText = "999999";
		final Paint paint = p_label.getPaint();
		final float textWidth = paint.measureText(orderText);
		return (int) Math.ceil(textWidth);
	}

	/**
	 * Returns the child rows of one group for the current sorting, keyed by p_channel.id: channels
	 * of a publisher under sorting 0, channels under a label under sorting 1. Sorting 2 has no
	 * groups and throws IllegalStateException; other values throw UnsupportedOperationException.
	 * Unlike queryChannelCursor, it needs no Context and opens TransactionManager(1).
	 */
	public static CursorRow<Cursor> queryAssociatedChannels(final ChannelObj p_channel) {
		final int listSorting = PreferenceStore.NumericSettings.getChannelListSorting();
		final CursorRow<Cursor> cursorHolder;
		if (0 == listSorting) {
			final boolean readStatus = PreferenceStore.ChannelSettings.isHideChannelsEmpty();
			final int flag = ChannelStore.NONE;
			final SQLiteDatabase database = new TransactionManager(1).readDatabase;
			final ItemTableConfig localTableConfig = ItemTable.config;
			final int updateCount = PreferenceStore.SyncState.getRunCount();
			final QuerySpec query;
			// Same pattern as queryChannelCursor. Run count 2 builds QuerySpec 514; other run
			// counts build 515 with the show-items mode. The channel ID is passed as parameter 4
			// and again through addIdCastSelection.
			if (2 == updateCount) {
				final HashMap<Integer, Object> params = new HashMap<Integer, Object>(2);
				params.put(4, p_channel.id);
				params.put(3, readStatus);
				query = new QuerySpec(514, params);
			} else {
				final int updateMode = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(updateCount, ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext));
				final HashMap<Integer, Object> params = new HashMap<Integer, Object>(3);
				params.put(4, p_channel.id);
				params.put(3, readStatus);
				params.put(7, updateMode);
				query = new QuerySpec(515, params);
			}
			query.setProjection(query.buildProjection(new String[] { "t0010_c5010" }));
			query.ids = new int[] { 1, -1 };
			query.addIdCastSelection(p_channel.id);
			String ordering = " DESC";
			final int direction = PreferenceStore.ChannelSettings.getSortChannelsBy();
			if (1 == direction) {
				ordering = " ASC";
			}
			query.addSortOrder(ordering);
			final Cursor cursor = SqliteOperations.query(database, query);
			cursorHolder = new CursorRow<Cursor>(cursor);
			@SuppressWarnings("unchecked")
			final RowMapper<ChannelObj> mapper = (RowMapper<ChannelObj>) new ItemTable.ItemRowMapper(cursor);
			cursorHolder.put(CursorRow.KEY_4, mapper);
		} else {
			if (1 != listSorting) {
				if (2 == listSorting) {
					final String errorMsg = androidx.activity.i_2.j(new StringBuilder("unexpected channelListSorting ("), listSorting, ")");
					AnalyticsLogger.logError("rYghw6BhpgEPjXrhF5NedKrR", "IllegalState", "PreferenceObj", errorMsg);
					throw new IllegalStateException(errorMsg.concat(" at rYghw6BhpgEPjXrhF5NedKrR"));
				}
				final String errorMsg = androidx.activity.i_2.j(new StringBuilder("unknown channelListSorting ("), listSorting, ")");
				AnalyticsLogger.logError("eSAJxab2Pwc4vsFHdukQFVsF", "UnsupportedOperation", "PreferenceObj", errorMsg);
				throw new UnsupportedOperationException(errorMsg.concat(" at eSAJxab2Pwc4vsFHdukQFVsF"));
			}
			final long labelId = p_channel.id;
			final boolean readStatus = PreferenceStore.ChannelSettings.isHideChannelsEmpty();
			final int flag = ChannelStore.NONE;
			final SQLiteDatabase database = new TransactionManager(1).readDatabase;
			final ItemTableConfig localTableConfig = ItemTable.config;
			final int updateCount = PreferenceStore.SyncState.getRunCount();
			final QueryBuilder query;
			// Under run count 2, the show-items mode comes from a temporary "CU" label channel for
			// this label, which goes back to LabelChannelPool right away. Other run counts use the
			// All channel.
			if (2 == updateCount) {
				final ChannelObj tempChannel = ChannelObj.createChannel(AppHelper.AppContextHolder.appContext, 1, labelId, "CU", "");
				final int updateMode = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(updateCount, tempChannel);
				LabelChannelPool.release(tempChannel, "WQyd8MK4PAHVjyG3cuQuSuZS");
				final HashMap<Integer, Object> params = new HashMap<Integer, Object>(4);
				params.put(4, labelId);
				params.put(1, new long[0]);
				params.put(3, readStatus);
				params.put(7, updateMode);
				query = new QuerySpec(520, params);
			} else {
				final int updateMode = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(updateCount, ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext));
				final HashMap<Integer, Object> params = new HashMap<Integer, Object>(4);
				params.put(4, labelId);
				params.put(1, new long[0]);
				params.put(3, readStatus);
				params.put(7, updateMode);
				query = new QuerySpec(521, params);
			}
			// SQL sets each row's type: rows where t0010_c5040 is NULL become type 32, the rest
			// type 256. The title expression switches between the two tables' columns the same
			// way. GROUP_CONCAT joins the IDs into _id, and MAX and SUM combine the counters.
			query.addColumn("CASE WHEN t0010_c5040 IS NULL THEN 32 ELSE 256 END AS t0010_c5050");
			query.addColumn("CASE WHEN t0010_c5040 IS NULL THEN t0010_c0030 ELSE t0050_c0030 END");
			query.addColumn("t0010_c5040");
			query.addColumn("t0010_c5020");
			query.addColumn("t0050_c0020");
			query.addColumn("t0050_c0030");
			query.addColumn("GROUP_CONCAT(CU.t9010_c0010) AS _id");
			query.addColumn("t0010_c0030");
			query.addColumn("MAX(t0010_c00e0) AS t0010_c00e0");
			query.addColumn("SUM(t0010_c00f0) AS t0010_c00f0");
			query.addColumn("SUM(t0010_c5010) AS t0010_c5010");
			query.addSelectColumn("", "t0010_c5020");
			query.addSelectColumn("", "t0010_c5040");
			query.addSelectColumn("", "CASE WHEN t0010_c5040 IS NULL THEN t0010_c0030 ELSE t0050_c0030 END");
			String ordering = " DESC";
			final int direction = PreferenceStore.ChannelSettings.getSortChannelsBy();
			if (1 == direction) {
				ordering = " ASC";
			}
			// Ascending only when getSortChannelsBy() returns 1, here ordering by whichever title
			// column is not NULL.
			query.addOrderColumn("", "CASE WHEN t0050_c0030 IS NULL THEN t0010_c0030 ELSE t0050_c0030 END", ordering);
			final Cursor cursor = SqliteOperations.query(database, query);
			cursorHolder = new CursorRow<Cursor>(cursor);
			@SuppressWarnings("unchecked")
			final RowMapper<ChannelObj> mapper = (RowMapper<ChannelObj>) new ItemTable.SplitItemRowMapper(cursor);
			cursorHolder.put(CursorRow.KEY_4, mapper);
		}
		return cursorHolder;
	}

	/**
	 * Returns [bounded type, bound channel, secondary channel]. enabled is set only when a saved
	 * string exists; an empty string returns three nulls with enabled false. Each sorting keeps
	 * its own saved string.
	 */
	public static Result<Object[]> loadSelectionState(final Context p_dbContext) {
		final Result<Object[]> result = new Result<Object[]>(new Object[] { null, null, null }, false);
		final int listSorting = PreferenceStore.NumericSettings.getChannelListSorting();
		final String selectionString;
		if (0 == listSorting) {
			final String key = (String) PrefDefaults.PrefTable.boundedChannelIdsForPublisher[0];
			selectionString = PreferenceStore.getString((String) PrefDefaults.PrefTable.boundedChannelIdsForPublisher[2], new String[] { key, key });
		} else if (1 == listSorting) {
			final String key = (String) PrefDefaults.PrefTable.boundedChannelIdsForLabel[0];
			selectionString = PreferenceStore.getString((String) PrefDefaults.PrefTable.boundedChannelIdsForLabel[2], new String[] { key, key });
		} else {
			if (2 != listSorting) {
				final String errorMsg = androidx.activity.i_2.f("unknown channelListSorting (", listSorting, ")");
				AnalyticsLogger.logError("mk3xdUSm37WLkXuaxdpLCfry", "UnsupportedOperation", "PreferenceObj", errorMsg);
				throw new UnsupportedOperationException(errorMsg.concat(" at mk3xdUSm37WLkXuaxdpLCfry"));
			}
			final String key = (String) PrefDefaults.PrefTable.boundedChannelIdsForChannel[0];
			selectionString = PreferenceStore.getString((String) PrefDefaults.PrefTable.boundedChannelIdsForChannel[2], new String[] { key, key });
		}
		if (true != TextUtils.isEmpty(selectionString)) {
			ChannelObj temp;
			// The token layout is "type;first;second;" as saveSelectionState writes it, and split
			// drops the trailing empty token. A string with fewer tokens than its type reads
			// throws ArrayIndexOutOfBoundsException. A non-numeric type is read as 2.
			final String tokens[] = selectionString.split(";");
			try {
				result.value[0] = Integer.parseInt(tokens[0]);
			} catch (final NumberFormatException invalid) {
				result.value[0] = 2;
			}
			// Type 3 keeps its channel in the third token because saveSelectionState writes "-1"
			// in the second. For example, "3;-1;L12;" binds label 12. A channel that no longer
			// resolves falls back to All.
			if (3 == ((Integer) result.value[0]).intValue()) {
				temp = parseChannel(p_dbContext, tokens[2]);
				if (null == temp) {
					temp = ChannelObj.getAllChannels(p_dbContext);
				}
				result.value[1] = temp;
				result.value[2] = null;
			} else if (2 == ((Integer) result.value[0]).intValue()) {
				// Type 2 reads the second token. If that no longer resolves, the state is
				// downgraded to type 3 with All.
				temp = parseChannel(p_dbContext, tokens[1]);
				if (null == temp) {
					result.value[0] = 3;
					temp = ChannelObj.getAllChannels(p_dbContext);
				}
				result.value[1] = temp;
				result.value[2] = null;
			} else {
				if (1 != ((Integer) result.value[0]).intValue()) {
					final String errorMsg = "unknown bounded type (" + result.value[0] + ")";
					AnalyticsLogger.logError("VPhRfbf5j2EvMxrQWr2HX8gN", "UnsupportedOperation", "itemListFragment", errorMsg);
					throw new UnsupportedOperationException(errorMsg.concat(" at VPhRfbf5j2EvMxrQWr2HX8gN"));
				}
				// Type 1 needs both tokens. Example: "1;L12;34;" binds label 12 with channel 34 as
				// the secondary. Under sorting 1, the secondary gets the bound channel as
				// parentChannel. A missing secondary downgrades to type 2; a missing bound channel
				// downgrades to type 3 with All.
				result.value[1] = parseChannel(p_dbContext, tokens[1]);
				temp = parseChannel(p_dbContext, tokens[2]);
				result.value[2] = temp;
				if (null != temp && 1 == listSorting) {
					temp.parentChannel = (ChannelObj) result.value[1];
				}
				if (null != result.value[1] && null == temp) {
					result.value[0] = 2;
				} else if (null == result.value[1]) {
					result.value[0] = 3;
					result.value[1] = ChannelObj.getAllChannels(p_dbContext);
					result.value[2] = null;
				}
			}
			result.enabled = true;
		}
		return result;
	}

	/**
	 * Writes the string that loadSelectionState reads back, under the key of the current sorting.
	 * Example: type 1, label 12 bound, and a split secondary with channelIds [12, 34] and
	 * publisherIds [5] give "1;L12;12,34,5;".
	 */
	public static void saveSelectionState(final int p_boundedType, final ChannelObj p_boundedChannel, final ChannelObj p_secondaryChannel) {
		final StringBuilder selectionStringBuilder = new StringBuilder();
		selectionStringBuilder.append(p_boundedType);
		selectionStringBuilder.append(";");
		// Type 3 writes "-1" first, so the channel sits in the third token. Only a label
		// ("L"-prefixed) or the All channel (type 16 with SpecialIds.ZERO_ID) is allowed. Types 32
		// and 256 throw IllegalStateException, others UnsupportedOperationException.
		// p_boundedChannel must not be null here.
		if (3 == p_boundedType) {
			selectionStringBuilder.append("-1;");
			final int category = p_boundedChannel.channelType;
			if (1 == category) {
				selectionStringBuilder.append("L");
			} else {
				if (16 != category) {
					if (256 != category && 32 != category) {
						final String detail = androidx.activity.i_2.f("unknown channel type (", category, ")");
						AnalyticsLogger.logError("3QNacqnANYXvkxt65AGkwY5K", "UnsupportedOperation", "LabelChannelObj", detail);
						throw new UnsupportedOperationException(detail.concat(" at 3QNacqnANYXvkxt65AGkwY5K"));
					}
					final String detail = androidx.activity.i_2.f("unexpected channel type (", category, ")");
					AnalyticsLogger.logError("qdDas7JY2hdwArEXCrhuGp43", "IllegalState", "LabelChannelObj", detail);
					throw new IllegalStateException(detail.concat(" at qdDas7JY2hdwArEXCrhuGp43"));
				}
				if (true != SpecialIds.ZERO_ID.equals(p_boundedChannel.id)) {
					final String msg = new StringBuilder("unknown channel ID (").append((null == p_boundedChannel.id) ? "null" : p_boundedChannel.toString()).append(") with preset on").toString();
					AnalyticsLogger.logError("pbK6CT64ra9ySxVrXZVwQsVT", "UnsupportedOperation", "LabelChannelObj", msg);
					throw new UnsupportedOperationException(msg.concat(" at pbK6CT64ra9ySxVrXZVwQsVT"));
				}
			}
			selectionStringBuilder.append(p_boundedChannel.id);
			selectionStringBuilder.append(";");
		} else {
			if (2 != p_boundedType && 1 != p_boundedType) {
				final String errorMsg = androidx.activity.i_2.f("unknown bounded type (", p_boundedType, ")");
				AnalyticsLogger.logError("ykrYqeKKPx3rXRrLCJnAfyCp", "UnsupportedOperation", "itemListFragment", errorMsg);
				throw new UnsupportedOperationException(errorMsg.concat(" at ykrYqeKKPx3rXRrLCJnAfyCp"));
			}
			// For types 1 and 2, a null channel is written as "-1", which parseChannel turns back
			// into null.
			if (null == p_boundedChannel) {
				selectionStringBuilder.append("-1;");
			} else {
				final int category = p_boundedChannel.channelType;
				// Bound channel: a label gets the "L" prefix, type 32 is written as its bare ID,
				// type 16 only with SpecialIds.ZERO_ID, and type 256 is rejected with
				// IllegalStateException.
				if (1 == category) {
					selectionStringBuilder.append("L");
				} else if (32 != category) {
					if (16 != category) {
						if (256 == category) {
							final String detail = androidx.activity.i_2.f("unexpected channel type (", category, ")");
							AnalyticsLogger.logError("fkc2frUACrhS26YWxgMPaBkz", "IllegalState", "LabelChannelObj", detail);
							throw new IllegalStateException(detail.concat(" at fkc2frUACrhS26YWxgMPaBkz"));
						}
						final String detail = androidx.activity.i_2.f("unknown channel type (", category, ")");
						AnalyticsLogger.logError("Nm64ZjzD3t35bw3avRRXQT6z", "UnsupportedOperation", "LabelChannelObj", detail);
						throw new UnsupportedOperationException(detail.concat(" at Nm64ZjzD3t35bw3avRRXQT6z"));
					}
					if (true != SpecialIds.ZERO_ID.equals(p_boundedChannel.id)) {
						final String msg = new StringBuilder("unknown channel ID (").append((null == p_boundedChannel.id) ? "null" : p_boundedChannel.toString()).append(") with preset on").toString();
						AnalyticsLogger.logError("hy3dKbr5zmaxcaMnzSPZuL3B", "UnsupportedOperation", "LabelChannelObj", msg);
						throw new UnsupportedOperationException(msg.concat(" at hy3dKbr5zmaxcaMnzSPZuL3B"));
					}
				}
				selectionStringBuilder.append(p_boundedChannel.id);
				selectionStringBuilder.append(";");
			}
			if (null == p_secondaryChannel) {
				selectionStringBuilder.append("-1;");
			} else {
				final int category = p_secondaryChannel.channelType;
				// Secondary channel: a split channel writes both channelIds and then every
				// publisher ID, comma-separated, which parseChannel recognizes by the count of
				// numbers. Type 32 and the All channel write a bare ID; a label (type 1) is
				// rejected.
				if (256 == category) {
					final Long[] channelIds = p_secondaryChannel.channelIds;
					selectionStringBuilder.append(channelIds[0]);
					selectionStringBuilder.append(",");
					selectionStringBuilder.append(channelIds[1]);
					final Long[] publisherIds = p_secondaryChannel.publisherIds;
					for (final Long publisherId : publisherIds) {
						selectionStringBuilder.append(",");
						selectionStringBuilder.append(publisherId);
					}
				} else {
					if (32 != category) {
						if (16 != category) {
							if (1 == category) {
								final String detail = androidx.activity.i_2.j(new StringBuilder("unexpected channel type ("), category, ")");
								AnalyticsLogger.logError("qQWDspNZpAqWqnhdxWdwmHhD", "IllegalState", "LabelChannelObj", detail);
								throw new IllegalStateException(detail.concat(" at qQWDspNZpAqWqnhdxWdwmHhD"));
							}
							final String detail = androidx.activity.i_2.j(new StringBuilder("unknown channel type ("), category, ")");
							AnalyticsLogger.logError("EzJVYc6ABbysFPG8EQrzkbVX", "UnsupportedOperation", "LabelChannelObj", detail);
							throw new UnsupportedOperationException(detail.concat(" at EzJVYc6ABbysFPG8EQrzkbVX"));
						}
						if (true != SpecialIds.ZERO_ID.equals(p_secondaryChannel.id)) {
							final String msg = new StringBuilder("unknown channel ID (").append((null == p_secondaryChannel.id) ? "null" : p_secondaryChannel.toString()).append(") with preset on").toString();
							AnalyticsLogger.logError("Raa9C8LHaquDCksEcYQCQU5r", "UnsupportedOperation", "LabelChannelObj", msg);
							throw new UnsupportedOperationException(msg.concat(" at Raa9C8LHaquDCksEcYQCQU5r"));
						}
					}
					selectionStringBuilder.append(p_secondaryChannel.id);
				}
				selectionStringBuilder.append(";");
			}
		}
		// The current sorting decides which key receives the string, so a selection saved under
		// one sorting isn't seen after switching to another.
		final int listSorting = PreferenceStore.NumericSettings.getChannelListSorting();
		if (0 == listSorting) {
			final String key = (String) PrefDefaults.PrefTable.boundedChannelIdsForPublisher[0];
			PreferenceStore.setString(selectionStringBuilder.toString(), new String[] { key, key });
		} else if (1 == listSorting) {
			final String key = (String) PrefDefaults.PrefTable.boundedChannelIdsForLabel[0];
			PreferenceStore.setString(selectionStringBuilder.toString(), new String[] { key, key });
		} else {
			if (2 != listSorting) {
				final String errorMsg = androidx.activity.i_2.f("unknown channelListSorting (", listSorting, ")");
				AnalyticsLogger.logError("876EtRZSnPn7urkmSKr4knh5", "UnsupportedOperation", "PreferenceObj", errorMsg);
				throw new UnsupportedOperationException(errorMsg.concat(" at 876EtRZSnPn7urkmSKr4knh5"));
			}
			final String key = (String) PrefDefaults.PrefTable.boundedChannelIdsForChannel[0];
			PreferenceStore.setString(selectionStringBuilder.toString(), new String[] { key, key });
		}
	}

	/*
	 * returns the position of the channel in the list, or -1.
	 * - for a split channel, the position of its parent label is returned.
	 */
	public static int indexOfChannel(final List<ChannelObj> p_channels, final ChannelObj p_channel) {
		// A linear scan that returns the first match. A null p_channel returns -1.
		int index = -1;

		if (null != p_channel) {
			int idx = 0;
			final int selectionType = p_channel.channelType;
			// A split channel matches the first type 1 entry with the same ID; any other channel
			// matches through isSameChannel.
			if (256 == selectionType) {
				for (ChannelObj channel : p_channels) {
					if (1 == channel.channelType && true == p_channel.id.equals(channel.id)) {
						index = idx;
						break;
					}
					++idx;
				}
			} else {
				for (ChannelObj channel : p_channels) {
					if (true == p_channel.isSameChannel(channel)) {
						index = idx;
						break;
					}
					++idx;
				}
			}
		}
		return index;
	}

	/**
	 * Either starts a manual sync of p_refChannel now or, when work is already pending, adds it to
	 * the worker's queue. The queue's lock is held across both the emptiness check and the update.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void synchronizeChannel(final AppCompatActivity p_activity, final ChannelObj p_refChannel, final int p_updateMode) {
		boolean initializeAlarmIfFails = true;
		final ArrayList<ChannelObj> channels = new ArrayList<ChannelObj>(1);
		channels.add(p_refChannel);

		final PriorityBlockingQueue queue = SynchronizeRssWorker.pendingQueue;
		synchronized (queue) {
			if (queue.size() <= 0) {
				// On the direct path, the current run count is passed as the mode to
				// syncChannelsManually; p_updateMode is used only when queueing. Run counts other
				// than 1 and 2 throw after logging.
				final int updateMode = PreferenceStore.SyncState.getRunCount();
				if (2 != updateMode) {
					if (1 != updateMode) {
						final String errorMsg = "unknown settings mode (" + updateMode + ")";
						AnalyticsLogger.logError("CJZZQeHy9egDvzSj9L7Xx3GH", "UnsupportedOperation", "PreferenceObj", errorMsg);
						throw new UnsupportedOperationException(errorMsg.concat(" at CJZZQeHy9egDvzSj9L7Xx3GH"));
					}
					final ChannelObj channelObj = channels.get(0);
					// Under run count 1, a type-16 channel must be the zero id and sets no
					// interval. Other types initialise the alarm only if setOnlineReading does not
					// return -1. Run count 2 skips this block.
					if (16 == channelObj.channelType) {
						if (true != SpecialIds.ZERO_ID.equals(channelObj.id)) {
							final String msg = new StringBuilder("unknown channel ID (").append((null == channelObj.id) ? "null" : channelObj.toString()).append(") with preset on").toString();
							AnalyticsLogger.logError("BK7PgGqmCyrZGvvEuzjqewKh", "UnsupportedOperation", "LabelChannelObj", msg);
							throw new UnsupportedOperationException(msg.concat(" at BK7PgGqmCyrZGvvEuzjqewKh"));
						}
					} else if (-1 == PreferenceStore.CacheSettings.getSyncInterval(updateMode, channelObj)) {
						initializeAlarmIfFails = false;
					}
				}
				SynchronizeRssForegroundServiceHelper.syncChannelsManually(p_activity, updateMode, channels, initializeAlarmIfFails);
			} else {
				// Channels pass through collectUniqueChannels first. pendingCount grows by the
				// size of that result, which is the list handed to buildWorkItems.
				final List uniqueChannels = SynchronizeRssForegroundServiceHelper.collectUniqueChannels(new TransactionManager(p_activity, 3), channels);
				queue.addAll(SynchronizeRssWorker.buildWorkItems(-1, p_updateMode, uniqueChannels));
				SynchronizeRssWorker.pendingCount += uniqueChannels.size();
			}
		}
	}

	/**
	 * Imports channels from a picked document. It reads the document fully into memory, finds the
	 * declared encoding, parses it with FeedParser, follows redirected feed URLs over HTTP, saves
	 * the channels in one transaction and starts a manual sync of the imported ones. It lowers its
	 * thread priority and makes network calls, so it is meant to run off the UI thread; every
	 * Toast goes through runOnUiThread.
	 */
	public final static class ChannelImportTask extends FileSelectionCallback {
		public final AppCompatActivity activity;
		/**
		 * May be null; run() reports that as a "file not selected" error instead of throwing.
		 */
		public final DocumentFile source;

		public ChannelImportTask(final AppCompatActivity p_activity, final DocumentFile p_source) {
			super();

			activity = p_activity;
			source = p_source;
		}

		@Override
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public final void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			final int sdkVersion = Build.VERSION.SDK_INT;
			// The do-while(false) block is a chain of early exits: each failure sets a message or
			// detail and breaks. failed is cleared only at the end of the block, so reaching the
			// end counts as done even when the save itself failed.
			boolean failed = true;
			CharSequence errorMessage = "";
			String tid = "";
			String summary = "ImportFailed";
			String detail = "";
			do {
				if (null == source) {
					errorMessage = activity.getString(R.string.message_error_fileNotSelected);
					break;
				}
				if (true != source.exists()) {
					errorMessage = String.format(Locale.ENGLISH, activity.getString(R.string.message_error_fileNotFound), source.getUri());
					break;
				}
				// Below API 33 (TIRAMISU), both the READ_EXTERNAL_STORAGE permission and
				// DocumentFile.canRead() are required. From API 33 on, neither is checked here.
				if (Build.VERSION_CODES.TIRAMISU > sdkVersion) {
					boolean readPermissionGranted = false;
					if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						readPermissionGranted = source.canRead();
					}
					if (true != readPermissionGranted) {
						final String formatStr = activity.getString(R.string.message_error_noReadPermission);
						errorMessage = String.format(Locale.ENGLISH, formatStr, source);
						detail = "No read permission, " + source;
						break;
					}
				}
				final BufferedInputStream inStream;
				try {
					final ContentResolver contentResolver = activity.getContentResolver();
					// A null resolver breaks with detail and tid only. errorMessage stays empty,
					// so the user sees the generic import-failed text.
					if (null == contentResolver) {
						tid = "5sWpQMwZrAn3KZkczydnKhaE";
						detail = "contentResolver:null";
						break;
					}
					inStream = new BufferedInputStream(contentResolver.openInputStream(source.getUri()));
				} catch (final FileNotFoundException e) {
					detail = AnalyticsLogger.describeException(e) + ":" + source.getUri();
					AnalyticsLogger.logError("escaBdV23zkVn7QfHkTPXsuv", "SystemResource", "FileSystem", detail);
					final String logMessage = androidx.activity.i_2.h("error:", detail, ":escaBdV23zkVn7QfHkTPXsuv");
					Log.e("com.daldebex.mobile.android.beeReader.ui.fragment.e",
							androidx.datastore.preferences.protobuf.h_2.i("com.daldebex.mobile.android.beeReader.ui.fragment.e", logMessage, "error:").append(AppConstants.getStackTrace(e)).toString());
					break;
				}
				/*
				 * read xml content
				 */
				// The buffer is sized from the provider's "_size" column, defaulting to 0, and
				// cast to int. The content is never read past that size, and a shorter stream
				// leaves the rest of the buffer as zero bytes.
				final int fileSize = (int) source.length();
				final byte[] fileContent = new byte[fileSize];
				int offset = 0;
				boolean readFailed = false;
				try {
					// Fills the buffer until it is full or read returns 0 or -1. Example: with
					// fileSize 10, reads of 6 and 4 end at offset 10. An empty file calls read
					// with length 0, gets 0, and stops at once. The stream is closed in finally
					// whether or not reading failed.
					while (true) {
						final int numberOfRead;
						try {
							numberOfRead = inStream.read(fileContent, offset, fileSize - offset);
						} catch (final IOException e) {
							final String message = AnalyticsLogger.describeException(e) + ":" + source.getUri();
							AnalyticsLogger.logError("mdsdX5HJg8LLQbsBuHmTdpcr", "SystemResource", "FileSystem", message);
							Log.e("com.daldebex.mobile.android.beeReader.ui.fragment.e", "error:" + message + ":mdsdX5HJg8LLQbsBuHmTdpcr");
							Log.e("com.daldebex.mobile.android.beeReader.ui.fragment.e", "error:" + AppConstants.getStackTrace(e));
							readFailed = true;
							break;
						}
						if (numberOfRead > 0) {
							offset += numberOfRead;
							if (offset < fileSize) {
								continue;
							}
						}
						break;
					}
				} finally {
					try {
						inStream.close();
					} catch (final IOException ignored) {
					}
				}
				// A read error leaves errorMessage empty, so the generic import-failed text is
				// shown.
				if (true == readFailed) {
					errorMessage = "";
					break;
				}
				/*
				 * convert from 'charset' of opml to string
				 */
				final int defaultFlags = Constants.DEFAULT_VALUE;
				// Scans for the start of the XML declaration. A position qualifies when its first
				// two bytes match the tested pair and any one of the next three bytes matches
				// either of its two accepted values. With no match, xmlOrPosition stops at
				// fileSize - 5 (or 0 for shorter buffers), and xmlHeaderEndTagPosition is left at
				// xmlOrPosition + 5.
				int xmlOrPosition = 0;
				int xmlHeaderEndTagPosition;
				while (true) {
					xmlHeaderEndTagPosition = xmlOrPosition + 5;
					if (xmlHeaderEndTagPosition >= fileSize) {
						break;
					}
					if (60 == fileContent[xmlOrPosition] && 63 == fileContent[xmlOrPosition + 1]) {
						final byte thirdByte = fileContent[xmlOrPosition + 2];
						if (120 == thirdByte || 88 == thirdByte) {
							break;
						}
						final byte fourthByte = fileContent[xmlOrPosition + 3];
						if (109 == fourthByte || 77 == fourthByte) {
							break;
						}
						final byte fifthByte = fileContent[xmlOrPosition + 4];
						if (108 == fifthByte || 76 == fifthByte) {
							break;
						}
					}
					++xmlOrPosition;
				}
				/*
				 * searches the end of the xml header.
				 */
				boolean hasXmlHeader = false;
				// Looks for the closing two-byte pair, starting five bytes after the found start
				// and stopping two bytes before the end of the buffer. When none is found,
				// hasXmlHeader stays false and no encoding is read.
				while (xmlHeaderEndTagPosition + 2 < fileSize) {
					if (63 == fileContent[xmlHeaderEndTagPosition] && 62 == fileContent[xmlHeaderEndTagPosition + 1]) {
						hasXmlHeader = true;
						break;
					}
					++xmlHeaderEndTagPosition;
				}
				String encoding = null;
				if (hasXmlHeader) {
					// Copies the bytes between the six-byte opening and the closing pair. For
					// example, with the start at 0 and the closing pair at 38, bytes 6 to 37 (32
					// bytes) are taken, decoded with the platform default charset and split on
					// single spaces.
					final byte[] fileXmlTag = new byte[xmlHeaderEndTagPosition - xmlOrPosition - 6];
					for (int i = xmlOrPosition + 6, j = 0; i < xmlHeaderEndTagPosition; ++i, ++j) {
						fileXmlTag[j] = fileContent[i];
					}
					final String fileXmlTagString = new String(fileXmlTag);
					final String[] tokensOfString = fileXmlTagString.split(" ");
					for (int i = 0; i < tokensOfString.length; ++i) {
						// The first token starting with "encoding" (in any case) decides. Single
						// quotes become double quotes, and the text between the first two double
						// quotes is taken, so encoding="UTF-8" and encoding='UTF-8' both give
						// UTF-8. A token without two quotes leaves encoding null.
						if (tokensOfString[i].toLowerCase(Locale.ENGLISH).startsWith("encoding")) {
							tokensOfString[i] = tokensOfString[i].replaceAll("'", "\"");
							final int startPos = tokensOfString[i].indexOf("\"");
							final int endPos = tokensOfString[i].indexOf("\"", startPos + 1);
							if (startPos >= 0 && endPos > startPos) {
								encoding = tokensOfString[i].substring(startPos + 1, endPos);
							}
							break;
						}
					}
				}
				String stringFromBytes = null;
				Exception decodingError = null;
				String decodingLog = null;
				// Without a declared encoding, the whole buffer is decoded as UTF-8. With one,
				// decoding starts at the declaration when it isn't at offset 0, so any bytes
				// before it are dropped.
				if (true == TextUtils.isEmpty(encoding)) {
					try {
						stringFromBytes = new String(fileContent, "UTF-8");
					} catch (IllegalCharsetNameException | UnsupportedEncodingException e) {
						decodingError = e;
						final String message = AnalyticsLogger.describeException(e);
						AnalyticsLogger.logError("9Z58eqGBeSLJbSasMv5VasXf", "WebResource", message, message);
						decodingLog = "error:" + message + ":9Z58eqGBeSLJbSasMv5VasXf";
					}
				} else {
					try {
						if (xmlOrPosition > 0) {
							stringFromBytes = new String(fileContent, xmlOrPosition, fileSize - xmlOrPosition, encoding);
						} else {
							stringFromBytes = new String(fileContent, encoding);
						}
					} catch (IllegalCharsetNameException | UnsupportedEncodingException e) {
						decodingError = e;
						final String message = AnalyticsLogger.describeException(e);
						final String failure = "failed to convert bytes to string using " + encoding;
						AnalyticsLogger.logError("P5PXtSWTBMuqzGzchxB7ySKp", "WebResource", message, failure);
						decodingLog = androidx.activity.i_2.h("error:", failure, ":P5PXtSWTBMuqzGzchxB7ySKp");
					}
				}
				// An unknown or malformed charset name aborts the import with the generic
				// import-failed text.
				if (null != decodingError) {
					androidx.activity.i_2.p(decodingError, androidx.datastore.preferences.protobuf.h_2.i("v2.a", decodingLog, "error:"), "v2.a");
					stringFromBytes = null;
					break;
				}
				/*
				 * parses channels
				 */
				final Result feedResult = FeedParser.parseFeed(null, new InputSource(new StringReader(stringFromBytes)));
				// A parse failure is reported to the user as an invalid file format.
				if (true != feedResult.enabled) {
					errorMessage = activity.getString(R.string.message_error_invalidFileFormat);
					break;
				}
				final List<ChannelObj> channels = (List<ChannelObj>) feedResult.value;
				/*
				 * get real urls
				 */
				final OkHttpClient connector = WebResourceHelper.getClient(activity);
				// Base headers shared by every request. Each request copies them into a new map of
				// the same class and adds "Method: GET", so requests don't change this map.
				final HashMap<String, String> requestHeaders = new HashMap<String, String>(5);
				requestHeaders.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				requestHeaders.put("Cache-Control", "max-age=300");
				int remainingChannelCount = channels.size();
				// Channels are visited from last to first. subtitle holds the feed URL, which is
				// fetched here and later used as the lookup code when saving.
				while (remainingChannelCount-- > 0) {
					final BaseChannelItem channel = channels.get(remainingChannelCount);
					final String url = channel.subtitle;
					final String tag = WebResourceHelper.logTag;
					boolean replacedUrl = false;
					String locationString = "";
					// do-while(false) serves as an early exit: any failure, non-200 status or
					// missing redirect keeps the original URL.
					do {
						final Map<String, String> headers;
						try {
							headers = requestHeaders.getClass().newInstance();
							headers.putAll(requestHeaders);
							headers.put("Method", "GET");
						} catch (final Exception e) {
							final String message = androidx.activity.i_2.t(AnalyticsLogger.describeException(e), ":", url);
							final String logMessage = androidx.activity.i_2.i("DCKQ5jLkBfmwRxAQzneDbkjh", "WebResource", "HttpClient", message, "error:", message, ":DCKQ5jLkBfmwRxAQzneDbkjh");
							androidx.activity.i_2.p(e, androidx.datastore.preferences.protobuf.h_2.i(tag, logMessage, "error:"), tag);
							break;
						}
						final Result connection = WebResourceHelper.fetchResource(connector, null, url, headers);
						if (true != connection.enabled) {
							break;
						}
						final int resultType = connection.errorCode;
						// Result code 5 carries a response to inspect. Code 2 has only resources
						// to release. Any other code throws after logging.
						if (5 != resultType) {
							if (2 != resultType) {
								final String message = "unknown result code (" + Integer.toString(resultType) + ")";
								AnalyticsLogger.logError("5wzvZDYQr6c5zTQRLwqWWLz9", "UnsupportedOperation", "getSmartConnection", message);
								throw new UnsupportedOperationException(message.concat(" at 5wzvZDYQr6c5zTQRLwqWWLz9"));
							}
							WebResourceHelper.releaseResources((Object[]) connection.value);
							break;
						}
						/*
						 * check whether the request is redirected.
						 */
						final Object[] responseAndCode = (Object[]) connection.value;
						Response response = (Response) responseAndCode[0];
						final int responseCode = ((Integer) responseAndCode[1]).intValue();
						if (200 != responseCode) {
							final String message = "HTTP response (" + Integer.toString(responseCode) + "/" + response.message() + ") returned:" + url;
							final String logMessage = androidx.activity.i_2.u("vkt4AWQr9CRgksWsT5nXkKTL", "WebResource", "HttpClient", message, "print:", message, ":vkt4AWQr9CRgksWsT5nXkKTL");
							Log.w(tag, logMessage);
							replacedUrl = false;
							locationString = "";
						} else {
							// A 200 response takes its Location header. Without one, the chain of
							// previous responses is walked back to the last redirect, and the request
							// target of the response that followed it is used. The URL is replaced only when the
							// result is non-empty and differs from the original.
							locationString = response.header("Location");
							if (null == locationString || 0 == locationString.length()) {
								while (true) {
									final Response previous = response.priorResponse();
									if (null == previous) {
										locationString = "";
										break;
									}
									if (true == previous.isRedirect()) {
										locationString = response.request().url().toString();
										break;
									}
									response = previous;
								}
							}
							if (null != locationString && 0 != locationString.length() && true != url.equals(locationString)) {
								replacedUrl = true;
							} else {
								replacedUrl = false;
								locationString = "";
							}
						}
						// The response's resources are released after the redirect check, on both
						// the 200 and the non-200 path.
						WebResourceHelper.releaseResources(responseAndCode);
					} while (false);
					if (true == replacedUrl) {
						channel.subtitle = locationString;
					}
				}
				/*
				 * prepares channels to save
				 */
				final TransactionManager manager = new TransactionManager(1);
				final Date defaultReadDate = new Date(0L);
				int idx = channels.size();
				// Each channel is looked up by its URL. A new one gets a unique name through
				// makeUniqueName; an existing one keeps its stored title, and the pooled copy is
				// released. Defaults are then written into the extras maps: key 513 set to 1 in
				// map 1, and key 2 set to Date(0), the epoch, in map 3.
				while (idx-- > 0) {
					final ChannelObj channel = channels.get(idx);
					final String channelCode = channel.subtitle;
					final int flag = ChannelStore.NONE;
					final ChannelObj storedChannel = ItemTable.findByCode(manager.readDatabase, channelCode);
					if (null == storedChannel) {
						ChannelStore.makeUniqueName(manager, channel);
					} else {
						/*
						 * when channel exists already, its title is kept.
						 */
						channel.itemTitle = storedChannel.itemTitle;
						LabelChannelPool.release(storedChannel, "TuNtb4E3vNvjeuquchgt5XFQ");
					}
					final Map<Integer, Map<Long, Object>> extras = channel.loadExtras(null);
					Map<Long, Object> dataList = extras.get(1);
					if (null == dataList) {
						dataList = new HashMap<Long, Object>();
						extras.put(1, dataList);
					}
					dataList.put(513L, 1);
					dataList = extras.get(3);
					if (null == dataList) {
						dataList = new HashMap<Long, Object>();
						extras.put(3, dataList);
					}
					dataList.put(2L, defaultReadDate);
					// The preset rank goes under key 257 in map 2 only when RecordQueries has a
					// preset for the channel's URL.
					final PresetChannel presetChannel = RecordQueries.findByKey(channel.subtitle);
					if (null != presetChannel) {
						dataList = extras.get(2);
						if (null == dataList) {
							dataList = new HashMap<Long, Object>();
							extras.put(2, dataList);
						}
						dataList.put(257L, presetChannel.rank);
					}
				}
				// An empty parse result counts as a successful import of nothing and shows its own
				// toast instead of an error.
				if (channels.size() <= 0) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							Toast.makeText(activity, R.string.channelList_message_noChannelImported, Toast.LENGTH_LONG).show();
						}
					});
					errorMessage = "";
					summary = "ImportSuccessful";
				} else {
					/*
					 * saves channels and related items.
					 */
					final int flag = ChannelStore.NONE;
					final TransactionManager transactionManager = new TransactionManager(3);
					// Every save step below runs inside one transaction under this tag, and
					// endTransaction in finally closes it even if a step throws.
					transactionManager.beginTransaction("FUC68juVFjkt5v5e9FQQYaek");
					Result saveResult;
					List newChannels;
					try {
						// saveItems returns three lists: unviewed items, new channels and fallback
						// markers. newChannels and fallbackMarkers are the same list objects held
						// in saveResult.value, so the clear and addAll calls below also change
						// what the merge step later reads from it.
						saveResult = ItemTable.saveItems(transactionManager.readDatabase, transactionManager.writeDatabase, channels);
						final List[] savedLists = (List[]) saveResult.value;
						final List unviewedItems = savedLists[0];
						newChannels = savedLists[1];
						final List fallbackMarkers = savedLists[2];
						final ItemTableConfig localTableConfig = ItemTable.config;
						final Result changeResult = localTableConfig.insertRecords(transactionManager.writeDatabase, newChannels);
						// A failed insert marks the whole save failed, adds the first list of
						// changeResult to unviewedItems, and replaces the contents of newChannels
						// with its second list.
						if (true != changeResult.enabled) {
							saveResult.enabled = false;
							unviewedItems.addAll(((List[]) changeResult.value)[0]);
							newChannels.clear();
							newChannels.addAll(((List[]) changeResult.value)[1]);
						}
						final Result markerResult = localTableConfig.syncRecords(transactionManager.readDatabase, transactionManager.writeDatabase, fallbackMarkers);
						if (true != markerResult.enabled) {
							saveResult.enabled = false;
							unviewedItems.addAll(((List[]) markerResult.value)[0]);
						}
						// fallbackMarkers is refilled from lists 1 to 3 of markerResult, whether
						// or not the sync succeeded.
						fallbackMarkers.clear();
						fallbackMarkers.addAll(((List[]) markerResult.value)[1]);
						fallbackMarkers.addAll(((List[]) markerResult.value)[2]);
						fallbackMarkers.addAll(((List[]) markerResult.value)[3]);
						// The transaction is marked successful only when there are new channels or
						// markers left. Otherwise it is ended unmarked and the log records a
						// rollback.
						if (newChannels.size() <= 0 && fallbackMarkers.size() <= 0) {
							Log.e("q2.c", "error:manager:transaction rollbacked");
						} else {
							transactionManager.setTransactionSuccessful();
						}
					} finally {
						transactionManager.endTransaction("FUC68juVFjkt5v5e9FQQYaek");
					}
					// Each new item is logged as a subscription, and also as a fresh item when
					// RecordQueries has no preset for its getAuthor() value.
					for (final ArticleItem item : (List<ArticleItem>) newChannels) {
						AnalyticsLogger.logSubscribe(item);
						if (null == RecordQueries.findByKey(item.getAuthor())) {
							AnalyticsLogger.logFreshItem(item);
						}
					}
					// A failed save releases the parsed channels and sets summary to ImportFailed;
					// failed is still cleared further down.
					if (true != saveResult.enabled) {
						LabelChannelPool.releaseList(channels, "5UzX43ScP47XjFSwMqRSGcjb");
						errorMessage = "";
						summary = "ImportFailed";
					} else {
						/*
						 * merge new and updated channels.
						 */
						final ArrayList<ChannelObj> importedChannels = new ArrayList<ChannelObj>();
						for (Iterator iterator = ((List[]) saveResult.value)[1].iterator(); iterator.hasNext();) {
							final ArticleItem item = (ArticleItem) iterator.next();
							importedChannels.add((ChannelObj) item);
						}
						for (Iterator iterator = ((List[]) saveResult.value)[2].iterator(); iterator.hasNext();) {
							final ArticleItem item = (ArticleItem) iterator.next();
							importedChannels.add((ChannelObj) item);
						}
						final int updateMode = PreferenceStore.SyncState.getRunCount();
						// initializeAlarmIfFails is true under run count 2, or when the All
						// channel's sync interval is not -1.
						final boolean initializeAlarmIfFails = 2 == updateMode || -1 != PreferenceStore.CacheSettings.getSyncInterval(updateMode, ChannelObj.getAllChannels(activity));
						final String format = activity.getString(R.string.channelList_message_channelsImported);
						final String messageToDisplay = String.format(Locale.ENGLISH, format, Integer.valueOf(importedChannels.size()));
						activity.runOnUiThread(new Runnable() {
							@Override
							public final void run() {
								Toast.makeText(activity, (CharSequence) messageToDisplay, Toast.LENGTH_LONG).show();
							}
						});
						SynchronizeRssForegroundServiceHelper.syncChannelsManually(activity, updateMode, importedChannels, initializeAlarmIfFails);
						// The parsed channels go back to the pool after the sync request is made.
						// errorMessage holds the success text, but failed is cleared so it isn't
						// shown twice.
						LabelChannelPool.releaseList(channels, "NUSsZwQJy7DUm6svaBNCj4u6");
						errorMessage = messageToDisplay;
						summary = "ImportSuccessful";
					}
				}
				failed = false;
				detail = "";
				tid = "";
			} while (false);
			// After any early exit, detail is logged as a warning when present. A toast then shows
			// errorMessage, or the generic import-failed text when that is empty.
			if (true == failed) {
				if (false == TextUtils.isEmpty(detail)) {
					AnalyticsLogger.logWarn(tid, "BackupRestore", "Import", detail);
				}
				final CharSequence displayingMessage = TextUtils.isEmpty(errorMessage) ? activity.getText(R.string.message_error_importFailed) : errorMessage;
				activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						Toast.makeText(activity, displayingMessage, Toast.LENGTH_LONG).show();
					}
				});
			}
			// The summary is logged through logError on every run, whether the import succeeded or
			// failed.
			AnalyticsLogger.logError("QQ6YL6CG5YbNrjfHf5SapAhA", "BackupRestore", "Import", summary);
		}
	}

	/**
	 * Stores each resolved label name in the adapter's labelsByKey map and asks the adapter to
	 * redraw.
	 */
	public final static class ChannelAdapterListener implements ResultListener<ChannelObject> {
		public final ChannelListAdapter adapter;

		public ChannelAdapterListener(final ChannelListAdapter p_adapter) {
			super();

			adapter = p_adapter;
		}

		@Override
		public final void onResult(final ChannelObject p_result) {
			final ChannelListAdapter listAdapter = adapter;
			// The key is "subtitle-id"; for example, subtitle "news" with ID 7 gives "news-7",
			// formatted with Locale.ENGLISH. A later result with the same key overwrites the
			// earlier name.
			final String key = String.format(Locale.ENGLISH, "%s-%d", p_result.getSubtitle(), p_result.getId());
			listAdapter.labelsByKey.put(key, p_result.getLabelName());
			listAdapter.notifyDataSetChanged();
		}
	}
}
