/*
 * Static helpers and nested listeners for a feed reader's item list and item detail screens. They
 * load and count a channel's items, toggle an item's read, deleted and starred states, and drive
 * the detail WebView. loadChannelItems queries on the calling thread, wraps the cursor and its
 * counts in a CursorRow, and hands it to the UI thread. The read and delete toggles then keep the
 * count under UNREAD_COUNT_KEY, in the CursorRow held by ChannelHolders.cursorHolder, in step with
 * their database writes. ItemNavigationThread moves ChannelHolders.cursorPosition through that
 * cursor and posts the item it lands on to channelHolder or archiveHolder;
 * ItemDetailsUpdateListener, a ValueObserver of BaseItem, loads a notified item into the WebView.
 * ChannelHolders.cursorAdapterType chooses the item kind throughout, 2 for feed items and 1 for
 * archive items, while the web clients share state with ChannelItemDetailsFragment through its
 * pendingUrl, pendingArgs, loadingPending and webCacheEnabled fields.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.BeeReader;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

import app.analytics.AnalyticsLogger;
import app.analytics.ShareHelper;
import app.channel.ArchiveItemsTask;
import app.channel.ClearWebCacheTask;
import app.channel.MarkItemsReadDialog;
import app.channel.RefreshChannelListTask;
import app.util.AppConstants;
import app.database.DatabaseTransaction;
import app.database.DatabaseHelper;
import app.database.JoinQuery;
import app.database.JoinQuery2;
import app.database.QueryBuilder;
import app.database.RecordQuery;
import app.database.SqliteOperations;
import app.database.TrackTable;
import app.database.TransactionManager;
import app.database.WhereClause;
import app.pool.CursorRow;
import app.pool.ObjectPool;
import app.pool.ObservableHolder;
import app.pool.ValueObserver;
import okhttp3.OkHttpClient;
import okhttp3.Headers;
import app.channel3.ArchiveItem;
import app.channel3.BaseItem;
import app.channel3.ChannelHolders;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.LabelChannelHelper;
import app.channel3.PrefDefaults;
import app.channel3.Result;
import app.channel3.SpecialIds;
import app.channel3.StarredLabel;
import app.network.CaptivePortalDetector;
import pool.ChannelItemPool;
import pool.LabelChannelPool;
import pool.MiscPool;
import app.prefs.PreferenceStore;
import app.channel2.ChannelItemService;
import app.db.tables.CursorMapper;
import app.db.tables.RowMapper;
import app.db.tables.ItemDao;
import app.util.StringUtils;
import app.util.GzipSerializer;
import app.util.ResourceUtils;
import web.resource.WebResourceHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class ChannelItemUtils {
    /**
     * Key in a CursorRow for the list's unread count, or the saved count when the starred label is
     * shown. loadChannelItems stores it from the count query. toggleItemRead, toggleItemDeleted
     * and toggleArchiveItemDeleted then add or subtract as they change single items, so
     * buildChannelTitles can show a current count without running the query again.
     */
    public static final int UNREAD_COUNT_KEY = CursorRow.FLAG_65536.intValue() + 256 + 1;
    /**
     * Log tag for this class's own messages; the nested classes mostly log under their own fixed
     * tags instead.
     */
    public static final String TAG = ChannelItemUtils.class.getName();

    /**
     * Builds the action bar title and subtitle for the channel bound in LabelChannelHelper, not
     * for anything passed in; the activity only supplies the count format strings. Every path that
     * returns ends the subtitle with the formatted count, read from cursorRow under
     * UNREAD_COUNT_KEY, or 0 when cursorRow is null. An unknown channel type is logged and thrown.
     */
    public static String[] buildChannelTitles(AppCompatActivity activity, CursorRow cursorRow) {
        // Both slots start empty, so a name without a separator leaves the subtitle as the count
        // text alone.
        String[] titles = {"", ""};
        int count;
        if (cursorRow == null) {
            count = 0;
        } else {
            count = cursorRow.getInt(UNREAD_COUNT_KEY);
        }
        // The bound channel is read at call time, so the titles follow whatever channel is
        // current, even if cursorRow belongs to an earlier load.
        ChannelObj channel = LabelChannelHelper.getBoundedChannel();
        int type = channel.channelType;
        if (1 == type) {
            // Labels (type 1) split their name at a separator: one or more spaces, a run of dash,
            // en dash, », 》, > or ＞ characters, then one or more spaces. Example: "Tech – Mobile"
            // gives the title "Tech" and the subtitle "Mobile"; a name with no separator gives one
            // part and no subtitle.
            String[] parts = channel.labelName.split("[ ]+[\u2013\u00bb\u300b>\uff1e-]+[ ]+");
            if (2 == parts.length) {
                titles[0] = parts[0];
                titles[1] = parts[1];
            } else if (1 == parts.length) {
                titles[0] = parts[0];
            } else {
                // With three or more parts, e.g. "A - B - C", the title is the first part and the
                // subtitle is the whole name with the leading "A - " removed, so later separators
                // survive as "B - C". Pattern.quote keeps regex characters in the first part
                // literal.
                titles[0] = parts[0];
                titles[1] = channel.labelName.replaceAll("^" + Pattern.quote(parts[0]) + "[ ]+[\u2013\u00bb\u300b>\uff1e-]+[ ]+", "");
            }
        } else if (256 == type) {
            // Type 256 uses the whole label name as the title, with no split and no subtitle text
            // before the count.
            titles[0] = channel.labelName;
        } else if (32 == type) {
            // Type 32 splits its itemTitle the same way labels split their labelName, with the
            // same two-part, one-part and many-part cases.
            String[] parts = channel.itemTitle.split("[ ]+[\u2013\u00bb\u300b>\uff1e-]+[ ]+");
            if (2 == parts.length) {
                titles[0] = parts[0];
                titles[1] = parts[1];
            } else if (1 == parts.length) {
                titles[0] = parts[0];
            } else {
                titles[0] = parts[0];
                titles[1] = channel.itemTitle.replaceAll("^" + Pattern.quote(parts[0]) + "[ ]+[\u2013\u00bb\u300b>\uff1e-]+[ ]+", "");
            }
        } else {
            // Only type 16 remains valid here; it uses its whole itemTitle as the title, and any
            // other type is logged to analytics and thrown.
            if (16 != type) {
                String errorMessage = androidx.activity.i_2.f("unknown channel type (", type, ")");
                AnalyticsLogger.logError("Pa43azj7PGDnmfgC3TmRHQ8e", "UnsupportedOperation", "LabelChannelObj", errorMessage);
                throw new UnsupportedOperationException(errorMessage.concat(" at Pa43azj7PGDnmfgC3TmRHQ8e"));
            }
            titles[0] = channel.itemTitle;
        }
        // The separating space is added only when a subtitle exists, so a bare count has no
        // leading space.
        if (!TextUtils.isEmpty(titles[1])) {
            titles[1] = StringUtils.concat(new StringBuilder(), titles[1], " ");
        }
        // The starred label counts saved items, so it uses the text_saved format; every other
        // channel uses text_unread. Example: a count of 12 under the label "Tech – Mobile" gives
        // the subtitle "Mobile " followed by the unread text formatted with 12.
        if (1 == channel.channelType && true == StarredLabel.getStarredLabelId().equals(channel.id)) {
            titles[1] = titles[1] + String.format(Locale.getDefault(), activity.getString(R.string.text_saved), Integer.valueOf(count));
        } else {
            titles[1] = titles[1] + String.format(Locale.getDefault(), activity.getString(R.string.text_unread), Integer.valueOf(count));
        }
        return titles;
    }

    /**
     * Empties the app's web disk cache, then asks the UI thread to clear the given WebView. The
     * disk cache is created in the app cache directory on first use if no earlier call created it.
     * An IOException from the disk cache is logged and not rethrown, so the WebView step still
     * runs.
     */
    public static void clearWebCache(MainActivity2 activity, WebView view) {
        try {
            if (WebResourceHelper.diskCache == null) {
                WebResourceHelper.diskCache = WebResourceHelper.createDiskCache(BeeReader.instance.getCacheDir());
            }
            // evictAll drops every entry, so the next intercepted request has to go to the network
            // or the WebView's own cache.
            WebResourceHelper.diskCache.evictAll();
        } catch (IOException e) {
            String description;
            String detail = description = AnalyticsLogger.describeException(e);
            String errorMessage = androidx.activity.i_2.i("CJBRhuNEVnyBc2nFwrr7sAcX", "WebResource", "clearCache", description, "error:",
                    detail, ":CJBRhuNEVnyBc2nFwrr7sAcX");
            String tag = WebResourceHelper.logTag;
            Log.e(tag, androidx.datastore.preferences.protobuf.h_2.i(tag, errorMessage, "error:").append(AppConstants.stackTraceOf(e)).toString());
        }
        // WebView methods must run on the thread that owns the view, hence runOnUiThread; with a
        // null activity or view only the disk cache is cleared.
        if (activity != null && view != null) {
            activity.runOnUiThread(new ClearWebCacheTask(view));
        }
    }

    /**
     * Queries the items of channel on the calling thread and posts the result to the UI thread
     * through RefreshChannelListTask, together with extras. The returned Result holds a CursorRow
     * with the cursor, the query time under KEY_6, the total row count under KEY_5 and the unread
     * or saved count under UNREAD_COUNT_KEY. selectedIds names items that stay in the result even
     * when they fail the filter, and keyword narrows by words. context must be an
     * AppCompatActivity, because it is cast for runOnUiThread.
     */
    public static Result loadChannelItems(Context context, ChannelObj channel, long[] selectedIds, String keyword, HashMap extras) {
        Result result;
        // With no context nothing is queried or posted, and the caller gets a disabled Result with
        // a null value.
        if (context == null) {
            Log.i(TAG, "print:p_context:null;it will be returned");
            result = new Result<>(null, false);
        } else {
            // The Result is enabled from the start; its value is filled in once the cursor is
            // wrapped further down.
            result = new Result<>(true);
            int type = channel.channelType;
            Result queryResult;
            int[] counts;
            // The starred label (type 1 with the starred label's id) reads archive items through
            // DatabaseHelper and JoinQuery. Every other accepted channel reads feed items through
            // ItemDao.querySearchPage. Both paths leave queryResult.value as an Object[] of query,
            // cursor and query time in milliseconds.
            if (1 == type) {
                Long channelId = channel.id;
                if (true == StarredLabel.getStarredLabelId().equals(channelId)) {
                    DatabaseTransaction operations = new DatabaseHelper(context);
                    SQLiteDatabase db = operations.readDatabase;
                    // values is filled in below as [0] query, [1] cursor and [2] query time, the
                    // same layout the other branches read back from ItemDao.querySearchPage.
                    Object[] values = new Object[3];
                    queryResult = new Result<>(values, true);
                    JoinQuery query = new JoinQuery(4);
                    Collection columns = CursorMapper.columns.values();
                    // The projection is every column known to CursorMapper, so
                    // CursorMapper.readItem can later map each row of this cursor back into an
                    // ArchiveItem.
                    query.setProjection((String[]) columns.toArray(new String[columns.size()]));
                    // Base filter: column t1010_c00b0 equals 0. The keyword and the selected ids
                    // are combined with it below.
                    WhereClause where = QueryBuilder.intClause(query.tablePrefixes[0], "t1010_c00b0", " = ", 0);
                    WhereClause keywordWhere;
                    if (true == TextUtils.isEmpty(keyword)) {
                        keywordWhere = null;
                    } else {
                        // LIKE wildcards typed by the user are escaped with a backslash so % and _
                        // in the keyword are taken as text, then the keyword is split on single
                        // spaces. Example: "50% off" becomes the two words "50\%" and "off".
                        String[] words = keyword.replaceAll("%", "\\\\%").replaceAll("_", "\\\\_").split(" ");
                        // One word gives a single LIKE clause on t1010_c0040, e.g. "%news%".
                        // Several words give one clause each, joined with OR, so a row that
                        // matches any one word passes; "red car" gives "%red%" OR "%car%".
                        if (1 == words.length) {
                            String pattern = words[0] = StringUtils.concat(new StringBuilder("%"), words[0], "%");
                            keywordWhere = QueryBuilder.likeClause(query.tablePrefixes[0], "t1010_c0040", " LIKE ", pattern);
                        } else {
                            int total = words.length * 1;
                            if (500 < total) {
                                total = words.length * 1 * (500 / words.length / 1);
                            }
                            WhereClause[] clauses = new WhereClause[total];
                            int wordIndex = 0;
                            for (int k = 0; k < total; k++) {
                                String pattern = words[wordIndex] = StringUtils.concat(new StringBuilder("%"), words[wordIndex], "%");
                                clauses[k] = QueryBuilder.likeClause(query.tablePrefixes[0], "t1010_c0040", " LIKE ", pattern);
                                wordIndex++;
                            }
                            keywordWhere = WhereClause.or(clauses);
                        }
                    }
                    WhereClause idWhere;
                    // An empty selectedIds adds no id clause; a non-empty one builds an IN list on
                    // _id.
                    if (selectedIds.length <= 0) {
                        idWhere = null;
                    } else {
                        idWhere = QueryBuilder.longsInClause(query.tablePrefixes[0], "_id", selectedIds);
                    }
                    if (keywordWhere != null) {
                        where = WhereClause.and(where, keywordWhere);
                    }
                    // The keyword is ANDed with the base filter, while the selected ids are ORed
                    // with the result, so an item the user has open stays in the list even when it
                    // no longer matches the keyword or the base filter.
                    query.addWhere(idWhere != null ? WhereClause.or(where, idWhere) : where);
                    int mode = PreferenceStore.SyncState.getRunCount();
                    Object[] sortPref = PrefDefaults.PrefTable.sortItemsBy;
                    // The sort preference is looked up with the keys PreferenceStore.getKeyList
                    // gives for the current settings mode and this channel, and sortPref[2] is
                    // passed to getInt as the default.
                    String[] sortKeys = PreferenceStore.getKeyList(mode, channel, sortPref);
                    int sortOrder = PreferenceStore.getInt((Integer) sortPref[2], sortKeys);
                    // Sort orders: 1 adds the where-column ASC then the link-column DESC; 2 adds
                    // where DESC then link DESC; 3 adds link ASC then where ASC; 4 adds link DESC
                    // then where ASC. Any other value adds no ordering at all.
                    if (sortOrder != 1) {
                        if (sortOrder != 2) {
                            if (sortOrder != 3) {
                                if (sortOrder == 4) {
                                    query.addLinkColumn(" DESC");
                                    query.addWhereColumn(" ASC");
                                }
                            } else {
                                query.addLinkColumn(" ASC");
                                query.addWhereColumn(" ASC");
                            }
                        } else {
                            query.addWhereColumn(" DESC");
                            query.addLinkColumn(" DESC");
                        }
                    } else {
                        query.addWhereColumn(" ASC");
                        query.addLinkColumn(" DESC");
                    }
                    values[0] = query;
                    // The list query runs first and its cursor is stored before the query object
                    // is rewritten for counting.
                    values[1] = SqliteOperations.query(db, query);
                    // The query time recorded here becomes KEY_6 of the CursorRow; toggleItemRead
                    // compares item dates with it.
                    values[2] = new Date().getTime();
                    // The count reuses the same JoinQuery object, keeping its filters and joins
                    // but replacing the projection with count(1). The list cursor in values[1] has
                    // already been run, so the rewrite does not affect it; values[0] now holds the
                    // count form of the query.
                    JoinQuery countQuery = (JoinQuery) ((Object[]) queryResult.value)[0];
                    SQLiteDatabase countDb = new DatabaseHelper(1).readDatabase;
                    countQuery.hasColumns = true;
                    countQuery.columns = new ArrayList<>();
                    // rowIndex is later used as the column index for reading the count, so it is
                    // set to 0, the position of the single count column added next.
                    countQuery.queryCount = 0 + 1;
                    countQuery.rowIndex = 0;
                    countQuery.addColumn("count(1) AS count1");
                    Cursor cursor = SqliteOperations.query(countDb, countQuery);
                    // count stays -1 when the cursor is null or has no first row, and the cursor
                    // is closed in finally either way.
                    int count = -1;
                    if (cursor != null) {
                        try {
                            if (true == cursor.moveToPosition(0)) {
                                count = cursor.getInt(countQuery.rowIndex);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    // The starred label has no separate unread figure, so one count fills both
                    // slots, total and saved.
                    counts = new int[]{count, count};
                    AnalyticsLogger.logViewItemList(channel, "label");
                } else {
                    // Labels other than the starred one read feed items. The query object in slot
                    // 0 of the search result is handed to ItemDao.countByStatus, which counts the
                    // same rows and returns the pair of total and unread counts.
                    DatabaseTransaction operations = new TransactionManager(context, 1);
                    queryResult = ItemDao.querySearchPage(operations.readDatabase, channel, selectedIds, keyword);
                    JoinQuery2 itemQuery = (JoinQuery2) ((Object[]) queryResult.value)[0];
                    counts = ItemDao.countByStatus(operations.readDatabase, itemQuery);
                    AnalyticsLogger.logViewItemList(channel, "label");
                    // subtitle2 must be "CU" or "CP". "CS" is rejected as an illegal state and any
                    // other value as unsupported; both are logged to analytics before being
                    // thrown.
                    String kind = channel.subtitle2;
                    if (true == "CU".equals(kind)) {
                        AnalyticsLogger.logViewItemList(channel, "label");
                    } else {
                        if (true != "CP".equals(kind)) {
                            if (true == "CS".equals(kind)) {
                                String errorMessage = androidx.activity.i_2.h("unexpected channelOrItem (", kind, ")");
                                AnalyticsLogger.logError("A6s7hCyvTAHz7Ta5CJWKQfwk", "IllegalState", "LabelChannelObj", errorMessage);
                                String exceptionMessage = errorMessage.concat(" at A6s7hCyvTAHz7Ta5CJWKQfwk");
                                throw new IllegalStateException(exceptionMessage);
                            }
                            String errorMessage = androidx.activity.i_2.h("unknown channelOrItem (", kind, ")");
                            AnalyticsLogger.logError("QTmVtWhYvTtfjD4sQPBfJXqv", "UnsupportedOperation", "LabelChannelObj", errorMessage);
                            String exceptionMessage = errorMessage.concat(" at QTmVtWhYvTtfjD4sQPBfJXqv");
                            throw new UnsupportedOperationException(exceptionMessage);
                        }
                        AnalyticsLogger.logViewItemList(channel, "publisher");
                    }
                    AnalyticsLogger.logViewItemList(channel, "publisher");
                }
            } else {
                DatabaseTransaction operations;
                Object firstValue;
                JoinQuery2 itemQuery;
                // Types 256 and 32 differ only in the analytics tag; both query and count through
                // ItemDao with the channel itself.
                if (256 == type) {
                    operations = new TransactionManager(context, 1);
                    queryResult = ItemDao.querySearchPage(operations.readDatabase, channel, selectedIds, keyword);
                    firstValue = ((Object[]) queryResult.value)[0];
                    itemQuery = (JoinQuery2) firstValue;
                    counts = ItemDao.countByStatus(operations.readDatabase, itemQuery);
                    AnalyticsLogger.logViewItemList(channel, "label");
                } else if (32 == type) {
                    DatabaseTransaction feedOperations = new TransactionManager(context, 1);
                    queryResult = ItemDao.querySearchPage(feedOperations.readDatabase, channel, selectedIds, keyword);
                    JoinQuery2 feedQuery = (JoinQuery2) ((Object[]) queryResult.value)[0];
                    counts = ItemDao.countByStatus(feedOperations.readDatabase, feedQuery);
                    AnalyticsLogger.logViewItemList(channel, "feed");
                } else {
                    if (16 != type) {
                        String errorMessage = androidx.activity.i_2.f("unknown channel type (", type, ")");
                        AnalyticsLogger.logError("PdEYHFdpFwcXHKNwCYHwRgmf", "UnsupportedOperation", "LabelChannelObj", errorMessage);
                        String exceptionMessage = errorMessage.concat(" at PdEYHFdpFwcXHKNwCYHwRgmf");
                        throw new UnsupportedOperationException(exceptionMessage);
                    }
                    // Type 16 is accepted only for the preset whose id equals SpecialIds.ZERO_ID.
                    // That preset queries over the object from ChannelObj.getAllChannels instead
                    // of the channel passed in.
                    if (true != SpecialIds.ZERO_ID.equals(channel.id)) {
                        String errorMessage = StringUtils.concat(new StringBuilder("unknown channel ID ("),
                                channel.id == null ? "null" : channel.toString(), ") with preset on");
                        AnalyticsLogger.logError("B8eFzdFXnJWJMxzePVBa2KXp", "UnsupportedOperation", "LabelChannelObj", errorMessage);
                        String exceptionMessage = errorMessage.concat(" at B8eFzdFXnJWJMxzePVBa2KXp");
                        throw new UnsupportedOperationException(exceptionMessage);
                    }
                    operations = new TransactionManager(context, 1);
                    SQLiteDatabase db = operations.readDatabase;
                    queryResult = ItemDao.querySearchPage(db, ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext), selectedIds, keyword);
                    firstValue = ((Object[]) queryResult.value)[0];
                    itemQuery = (JoinQuery2) firstValue;
                    counts = ItemDao.countByStatus(operations.readDatabase, itemQuery);
                    AnalyticsLogger.logViewItemList(channel, "label");
                }
            }
            // From here every accepted type is handled alike. The Object[] becomes a CursorRow
            // keyed by query time, with counts[0] under KEY_5 and counts[1] under
            // UNREAD_COUNT_KEY. Example: counts of {40, 7} give a list of 40 rows showing 7
            // unread.
            Object[] values = (Object[]) queryResult.value;
            Cursor cursor = (Cursor) values[1];
            long queryTime = (Long) values[2];
            CursorRow cursorRow = new CursorRow<>(queryTime, cursor);
            // The query time is stored again under KEY_6, where toggleItemRead reads it to tell
            // which newly read items were already in this list.
            cursorRow.put(CursorRow.KEY_6, values[2]);
            cursorRow.put(CursorRow.KEY_5, counts[0]);
            cursorRow.put(UNREAD_COUNT_KEY, counts[1]);
            result.value = cursorRow;
            ((AppCompatActivity) context).runOnUiThread(new RefreshChannelListTask(context, result, extras));
            int channelType = channel.channelType;
            Date date;
            // After delivery the starred label may start archiving and other channels may start
            // housekeeping. Each is guarded by a stored flag that is cleared before the work is
            // scheduled, so one load schedules it at most once until the flag is set again.
            if (1 == channelType) {
                Long channelId = channel.id;
                if (true == StarredLabel.getStarredLabelId().equals(channelId)) {
                    String[] keys = new String[2];
                    Object[] archivePref = PrefDefaults.PrefTable.hasArchiveItemsDeleted;
                    keys[1] = keys[0] = (String) archivePref[0];
                    // When hasArchiveItemsDeleted is true, the archive-pending flag is cleared and
                    // an ArchiveItemsTask thread for the current time is started from the main
                    // looper five seconds later. The starred label returns here whether or not
                    // that happens and never reaches scheduleHousekeeping.
                    if (true == Boolean.valueOf(PreferenceStore.getBoolean(keys, ((Boolean) archivePref[2]).booleanValue())).booleanValue()) {
                        PreferenceStore.SyncState.setArchivePending(false);
                        Date now = new Date();
                        Looper mainLooper = Looper.getMainLooper();
                        final Thread archiver = new Thread(new ArchiveItemsTask(now));
                        new Handler(mainLooper).postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                archiver.start();
                            }
                        }, 5000L);
                    }
                    return result;
                }
                // Other labels run housekeeping only when the pending flag is set, and the flag is
                // cleared first so the next load does not schedule it again.
                if (true != PreferenceStore.SyncState.isHousekeepingPending().booleanValue()) {
                    return result;
                }
                PreferenceStore.SyncState.setHousekeepingPending(false);
                date = new Date();
            } else {
                if (16 != channelType && 32 != channelType && 256 != channelType) {
                    String errorMessage = androidx.activity.i_2.f("unknown channel type (", channelType, ")");
                    AnalyticsLogger.logError("mbXWxSu2wxwqhBuRtZfAfUhY", "UnsupportedOperation", "LabelChannelObj", errorMessage);
                    String exceptionMessage = errorMessage.concat(" at mbXWxSu2wxwqhBuRtZfAfUhY");
                    throw new UnsupportedOperationException(exceptionMessage);
                }
                // Types 16, 32 and 256 follow the same pending-flag rule as labels.
                if (true != PreferenceStore.SyncState.isHousekeepingPending().booleanValue()) {
                    return result;
                }
                PreferenceStore.SyncState.setHousekeepingPending(false);
                date = new Date();
            }
            // The current time is passed, so housekeeping removes status-8 items dated up to this
            // load.
            scheduleHousekeeping(date);
        }
        return result;
    }

    /**
     * Formats an item date relative to now when it falls within two days, and as an absolute date
     * otherwise. distance is measured from the start of the item's local day: the zone offset at
     * that instant is added to the time, the sum is floored to a multiple of 86400000 ms, and the
     * difference from now is taken without sign, so future dates are handled too.
     */
    public static String formatItemDate(Context context, Date date) {
        long now = new Date().getTime();
        long time = date.getTime();
        // Example with a zero offset: an item at 10:00 yesterday floors to yesterday at midnight;
        // if now is 09:00 today, distance is 33 hours, under 172800000 ms (48 hours), so the
        // relative form is used.
        long distance = Math.abs(now - (TimeZone.getDefault().getOffset(time) + time) / 86400000L * 86400000L);
        // Under 48 hours: DateUtils.getRelativeDateTimeString with a one-day minimum resolution, a
        // two-day transition and FORMAT_ABBREV_ALL (524288). Further away, under 2592800000 ms (30
        // days and 800 seconds), the flags add FORMAT_SHOW_DATE and FORMAT_SHOW_WEEKDAY (524306);
        // beyond that, FORMAT_SHOW_DATE and FORMAT_SHOW_YEAR (524308).
        return 172800000L > distance
                ? (String) DateUtils.getRelativeDateTimeString(context, time, 86400000L, 172800000L, 524288)
                : DateUtils.formatDateTime(context, time, 2592800000L > distance ? 524306 : 524308);
    }

    /**
     * Starts another app for a media or document URI, always granting it read permission on the
     * URI (flag 1). Returns true when an activity was started. Returns false when none was found,
     * after a toast, or when a non-empty MIME type is neither external nor PDF. With an empty MIME
     * type, the path's extension chooses between audio, video and .swf. Any other path goes to
     * ShareHelper.openInBrowser, whose result is returned.
     */
    public static boolean openExternally(WebView view, Uri uri, String mimeType) {
        boolean empty = TextUtils.isEmpty(mimeType);
        String target = "";
        String tag = TAG;
        boolean opened = true;
        boolean handled = false;
        // Each launch attempt breaks out of this block on success, leaving opened true. A failed
        // launch falls to the shared error handling at the end of the block, which logs, shows a
        // toast and sets opened to false.
        launch: {
            Context context;
            ActivityNotFoundException error;
            String description;
            String detail;
            String code;
            String codeSuffix;
            if (!empty) {
                String lowerType = mimeType.toLowerCase(Locale.ENGLISH);
                // A YouTube host is checked before the MIME type, so any non-empty type on that
                // host goes to the YouTube app. The video id is the path segment after "v":
                // /v/abc123 gives vnd.youtube:abc123; without a "v" segment target stays empty and
                // the URI is a bare vnd.youtube:.
                if (true == AppConstants.matchesAny(uri == null ? "" : uri.getHost(), "youtube.com")) {
                    List<String> pathSegments = uri.getPathSegments();
                    int size = pathSegments.size();
                    for (int index = 0; index < size; index++) {
                        if (true == "v".equalsIgnoreCase(pathSegments.get(index))) {
                            target = pathSegments.get(index + 1);
                            break;
                        }
                    }
                    Uri youtubeUri = Uri.parse("vnd.youtube:" + target);
                    Intent intent = new Intent("android.intent.action.VIEW", youtubeUri);
                    intent.addFlags(1);
                    context = view.getContext();
                    try {
                        context.startActivity(intent);
                        break launch;
                    } catch (ActivityNotFoundException e) {
                        error = e;
                        description = AnalyticsLogger.describeException(error);
                        detail = description + ":" + uri;
                        code = "GEggfF56tuLrNUJauguJxzPW";
                        codeSuffix = ":GEggfF56tuLrNUJauguJxzPW";
                    }
                } else {
                    // Only types that WebResourceHelper.isStreamingMimeType accepts, and PDF, are
                    // handed to another app; other types return false with no toast, leaving the
                    // caller to handle them.
                    if (true != WebResourceHelper.isStreamingMimeType(lowerType) && true != "application/pdf".equalsIgnoreCase(lowerType)) {
                        return handled;
                    }
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // The declared MIME type is passed as given, so the receiving app is chosen by
                    // both the URI and the type.
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(1);
                    context = view.getContext();
                    try {
                        context.startActivity(intent);
                        break launch;
                    } catch (ActivityNotFoundException e) {
                        error = e;
                        description = AnalyticsLogger.describeException(error);
                        detail = description + ":" + uri;
                        code = "VsvwKkC3kz8TJwvyARdLy8sy";
                        codeSuffix = ":VsvwKkC3kz8TJwvyARdLy8sy";
                    }
                }
            } else {
                // Without a MIME type the path, lower-cased in the English locale, decides; target
                // stays empty when the path is null or empty.
                String path = uri.getPath();
                if (path != null && path.length() != 0) {
                    target = path.toLowerCase(Locale.ENGLISH);
                }
                if (true == AppConstants.isAudioPath(target)) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(uri, "audio/*");
                    intent.addFlags(1);
                    context = view.getContext();
                    try {
                        context.startActivity(intent);
                        break launch;
                    } catch (ActivityNotFoundException e) {
                        error = e;
                        description = AnalyticsLogger.describeException(error);
                        detail = description + ":" + uri;
                        code = "vhGWAvyCXhkaecd8MD8jEHM2";
                        codeSuffix = ":vhGWAvyCXhkaecd8MD8jEHM2";
                    }
                } else if (true == AppConstants.isVideoPath(target)) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(uri, "video/*");
                    intent.addFlags(1);
                    context = view.getContext();
                    try {
                        context.startActivity(intent);
                        break launch;
                    } catch (ActivityNotFoundException e) {
                        error = e;
                        description = AnalyticsLogger.describeException(error);
                        detail = description + ":" + uri;
                        code = "sDXR7UtEVkhxQBBbrs9QypqL";
                        codeSuffix = ":sDXR7UtEVkhxQBBbrs9QypqL";
                    }
                } else {
                    // Paths that are not audio, video or .swf go to ShareHelper.openInBrowser, and
                    // its result is returned as is, without the toast below.
                    if (true != AppConstants.matchesAny(target, ".swf")) {
                        return ShareHelper.openInBrowser(view.getContext(), uri);
                    }
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setDataAndType(uri, "flash/*");
                    intent.addFlags(1);
                    context = view.getContext();
                    try {
                        context.startActivity(intent);
                        break launch;
                    } catch (ActivityNotFoundException e) {
                        error = e;
                        description = AnalyticsLogger.describeException(error);
                        detail = description + ":" + uri;
                        code = "DqkXtUxL8htjbvdXpvefBaj5";
                        codeSuffix = ":DqkXtUxL8htjbvdXpvefBaj5";
                    }
                }
            }
            // Reached only after startActivity threw ActivityNotFoundException; code and
            // codeSuffix identify in the log which branch failed.
            String errorMessage = androidx.activity.i_2.i(code, "SystemService", description, detail, "error:", detail, codeSuffix);
            Log.e(tag, androidx.datastore.preferences.protobuf.h_2.i(tag, errorMessage, "error:").append(AppConstants.stackTraceOf(error)).toString());
            // The toast uses the WebView's context and 0 is Toast.LENGTH_SHORT; opened becomes
            // false so the method returns false.
            Toast.makeText(context, context.getString(R.string.message_error_targetAppNotInstalled), 0).show();
            opened = false;
        }
        handled = opened;
        return handled;
    }

    /**
     * Five seconds after the call, archives every status-8 item whose date column is at or before
     * date, or every status-8 item when date is null. The main looper starts a background thread,
     * so the query and the archiving run off the main thread.
     */
    public static void scheduleHousekeeping(Date date) {
        final Thread worker = new Thread(new Runnable() {
            @Override
            public final void run() {
                // Priority 10 is THREAD_PRIORITY_BACKGROUND, so the query and the deletes yield to
                // the UI thread.
                android.os.Process.setThreadPriority(10);
                SQLiteDatabase db = new TransactionManager(1).readDatabase;
                JoinQuery2 query = new JoinQuery2(4);
                query.registerIdColumn();
                // The query selects _id for items with flag 8. A non-null date adds the condition
                // that column t0030_c00a0 is at or before that date; a null date leaves every
                // flagged item in.
                query.filterByFlags(8);
                Date before = date;
                if (before != null) {
                    query.whereDirty = true;
                    query.whereClauses.add(QueryBuilder.dateClause(query.tablePrefixes[0], "t0030_c00a0", " <= ", before));
                }
                Cursor cursor = SqliteOperations.query(db, query);
                try {
                    int count = cursor.getCount();
                    if (count > 0) {
                        // ids holds at most 500 ids per deleteItems call. Example: 1203 rows give
                        // batches of 500 and 500, then a 203-element array for the rest.
                        long[] ids;
                        if (500 > count) {
                            ids = new long[count];
                        } else {
                            ids = new long[500];
                        }
                        int offset = 0;
                        batches: while (true) {
                            int next;
                            // index counts within the current batch and offset counts rows already
                            // handed to deleteItems; the inner loop stops as soon as
                            // moveToPosition runs past the last row.
                            for (int index = 0; true == cursor.moveToPosition(offset + index); index = next) {
                                next = index + 1;
                                ids[index] = cursor.getLong(cursor.getColumnIndex("_id"));
                                // A full batch is deleted, the next batch starts at offset, and
                                // the array shrinks only when fewer than 500 rows remain. With
                                // exactly 1000 rows the remaining count is 0, so an empty array
                                // reaches the final deleteItems.
                                if (500 <= next) {
                                    ChannelItemService.deleteItems(ids);
                                    offset += next;
                                    int remaining = count - offset;
                                    if (500 > remaining) {
                                        ids = new long[remaining];
                                    }
                                    continue batches;
                                }
                            }
                            // The last, partial batch is deleted once the cursor has no more rows,
                            // and the worker ends.
                            ChannelItemService.deleteItems(ids);
                            return;
                        }
                    }
                } finally {
                    // The cursor is closed, and the closing logged, even when deleteItems throws.
                    cursor.close();
                    AnalyticsLogger.logDebug("uDgUeZLwvAu6kQkYwttFnMUt", "ChannelItemList", "housekeepingChannelItemsInBackground",
                            "cursor closed");
                }
            }
        });
        // The worker thread is created at once but started from the main looper only five seconds
        // after the call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                worker.start();
            }
        }, 5000L);
    }

    /**
     * Reloads channel with the search keyword cleared and asks the list to keep its scroll
     * position. When channel is already bound and a two-pane layout shows item details, the
     * displayed item's id goes into selectedIds, so loadChannelItems keeps that item in the list,
     * and it becomes LabelChannelHelper.selectedItemId. Otherwise selectedItemId is set to -1.
     */
    public static void refreshChannel(MainActivity2 activity, ChannelObj channel) {
        LabelChannelHelper.searchKeyword = "";
        ChannelObj current = LabelChannelHelper.getBoundedChannel();
        long[] selectedIds = new long[0];
        boolean sameChannel = channel.isSameChannel(current);
        Long noItem = -1L;
        if (true == sameChannel && true == activity.hasTwoPanes() && activity.getItemDetailsFragment() != null) {
            // cursorAdapterType 1 takes the current item from archiveHolder and 2 from
            // channelHolder. Any other type is an error only while a cursor adapter exists;
            // without one there is simply no item.
            int adapterType = ChannelHolders.cursorAdapterType;
            String holderName;
            BaseItem item;
            if (adapterType != 1) {
                if (adapterType != 2) {
                    if (ChannelHolders.cursorAdapter != null) {
                        String errorMessage = androidx.activity.i_2.j(new StringBuilder("unknown cursor adapter type ("),
                                ChannelHolders.cursorAdapterType, ")");
                        AnalyticsLogger.logError("4e5sYfsY52JLaSvdGMaWW9He", "UnsupportedOperation", "itemCursor", errorMessage);
                        throw new UnsupportedOperationException(errorMessage.concat(" at 4e5sYfsY52JLaSvdGMaWW9He"));
                    }
                    holderName = ChannelHolders.emptyItemKey;
                    item = null;
                } else {
                    item = ChannelHolders.channelHolder.getValue();
                    holderName = ChannelHolders.channelItemKey;
                }
            } else {
                item = ChannelHolders.archiveHolder.getValue();
                holderName = ChannelHolders.archiveItemKey;
            }
            // A missing item is logged as a warning and the reload still runs, with no selected id
            // and selectedItemId set to -1.
            if (item == null) {
                LabelChannelHelper.selectedItemId = noItem;
                String errorMessage = holderName + "'s value null";
                AnalyticsLogger.logWarn("Psku6sBDvt9YUTBt82SDaqWR", "ChannelItemList", "update", errorMessage);
                String tag = TAG;
                String logMessage = androidx.activity.i_2.h("error:", errorMessage, ":Psku6sBDvt9YUTBt82SDaqWR");
                Log.e(tag, logMessage);
            } else {
                long itemId = item.id;
                selectedIds = new long[]{itemId};
                LabelChannelHelper.selectedItemId = itemId;
            }
        } else {
            LabelChannelHelper.selectedItemId = noItem;
        }
        // The extras map travels with the result to RefreshChannelListTask on the UI thread.
        HashMap extras = new HashMap<>(1);
        extras.put(ChannelItemListFragment3.RESTORE_POSITION_KEY, Boolean.TRUE);
        // The keyword passed is the one just cleared, so the reload is unfiltered.
        loadChannelItems(activity, channel, selectedIds, LabelChannelHelper.searchKeyword, extras);
    }

    /**
     * Status 4 is the unread state: toggleItemRead marks a status-4 item read and turns statuses 1
     * and 2 into 4.
     */
    public static boolean isUnreadStatus(int status) {
        return 4 == status;
    }

    /**
     * Shows the item filter as off. The icon is resolved from a theme attribute so it follows the
     * current theme, and the title offers the unread-only view.
     */
    public static void setFilterMenuUnchecked(AppCompatActivity activity, MenuItem item) {
        item.setIcon(ContextCompat.getDrawable(activity, ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableExtraFilterRemoveOutlineSmallInverse, activity,
                "R.attr.myDrawableExtraFilterRemoveOutlineSmallInverse")));
        item.setTitle(R.string.menu_channel_showItemsUnread);
        item.setChecked(false);
    }

    /**
     * Shows the item filter as on, with the matching themed icon and a title offering all items.
     */
    public static void setFilterMenuChecked(AppCompatActivity activity, MenuItem item) {
        item.setIcon(ContextCompat.getDrawable(activity, ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableExtraFilterOutlineSmallInverse, activity,
                "R.attr.myDrawableExtraFilterOutlineSmallInverse")));
        item.setTitle(R.string.menu_channel_showItemsAll);
        item.setChecked(true);
    }

    /**
     * Opens MarkItemsReadDialog for channel. The channel travels in the dialog's arguments as
     * gzip-serialized bytes, and a fragment's arguments are kept when it is recreated, so the
     * dialog can rebuild the channel after a configuration change.
     */
    public static void showMarkItemsReadDialog(AppCompatActivity activity, ChannelObj channel) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(MarkItemsReadDialog.BOUNDED_LABEL_CHANNEL_OBJ_KEY, GzipSerializer.serialize(channel));
        MarkItemsReadDialog dialog = new MarkItemsReadDialog();
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), MarkItemsReadDialog.class.getSimpleName());
    }

    /**
     * Toggles an archive item between status 0 and status 8 and keeps its starred-label links and
     * the list's count in step. The Result holds the new status, 0 or 8, and is enabled only when
     * the status row was written; otherwise it keeps -1 and stays disabled. Statuses 1, 2, 4 and
     * 16777216 are illegal for archive items, and any other value is unsupported; both throw after
     * logging.
     */
    public static Result toggleArchiveItemDeleted(ArchiveItem item) {
        Result result = new Result<>(Integer.valueOf(-1), false);
        CursorRow<Cursor> cursorRow = (CursorRow) ChannelHolders.cursorHolder.getValue();
        int key = UNREAD_COUNT_KEY;
        // The count adjusted below is the one shown for the current list, read before any change
        // is made.
        int unreadCount = cursorRow.getInt(key);
        int status = item.layoutType;
        Integer newStatus;
        if (status != 0) {
            if (status != 1 && status != 2 && status != 4) {
                if (status == 8) {
                    // Restoring (8 to 0) writes the status in its own transaction, which is
                    // committed only when updateStatus reports a change and rolled back otherwise.
                    DatabaseTransaction operations = new DatabaseHelper(2);
                    operations.beginTransaction("cKmVUvL6wz8eYGnpKdjNRMFL");
                    boolean updated;
                    try {
                        updated = CursorMapper.updateStatus(operations.writeDatabase, item, 0);
                        if (true == updated) {
                            operations.setTransactionSuccessful();
                        } else {
                            Log.e("q2.a", "error:manager:transaction rollbacked");
                        }
                    } finally {
                        operations.endTransaction("cKmVUvL6wz8eYGnpKdjNRMFL");
                    }
                    String link = item.primaryUrl;
                    String guid = item.secondaryUrl;
                    // The item's link, key hash and second URL find every stored feed item for the
                    // same article; each of those must be linked to the starred label again.
                    Result idsResult = ChannelItemService.loadIdsByFilter(link, item.keyHash(), guid);
                    if (true == idsResult.enabled) {
                        long[] itemIds = (long[]) idsResult.value;
                        long labelId = StarredLabel.getStarredLabelId();
                        DatabaseTransaction itemOperations = new TransactionManager(1);
                        ItemDao.ItemTable labelLinks = ItemDao.table;
                        SQLiteDatabase db = itemOperations.readDatabase;
                        RecordQuery query = labelLinks.newSelectQuery();
                        // The query reads column t9010_c0010 of existing type-256 links to the
                        // starred label among itemIds. rowIndex is set to the column's position in
                        // the projection, and queryCount moves past it.
                        query.rowIndex = query.queryCount++;
                        query.addColumn(query.tablePrefixes[0], "t9010_c0010");
                        query.addWhereEntryIds(itemIds);
                        query.whereTypeEquals(256);
                        query.addWhereLinkId(labelId);
                        Cursor cursor = SqliteOperations.query(db, query);
                        long[] missingIds;
                        int found;
                        try {
                            int rowCount;
                            if (cursor == null) {
                                rowCount = 0;
                            } else {
                                rowCount = cursor.getCount();
                            }
                            // Ids already linked are removed with a backward linear scan of
                            // linkedIds. Example: itemIds {10, 11, 12} and linked {11} leave
                            // missingIds {10, 12}. With no linked rows, every id is missing and
                            // the whole array is copied.
                            if (rowCount > 0) {
                                int column = query.rowIndex;
                                ArrayList list = new ArrayList<>(cursor.getCount());
                                long[] linkedIds = new long[rowCount];
                                for (int row = 0; row < rowCount; row++) {
                                    cursor.moveToPosition(row);
                                    linkedIds[row] = cursor.getLong(column);
                                }
                                for (int row = 0; row < itemIds.length; row++) {
                                    long itemId = itemIds[row];
                                    int length = rowCount;
                                    int contained;
                                    while (true) {
                                        int index = length - 1;
                                        if (length <= 0) {
                                            contained = 0;
                                            break;
                                        }
                                        if (itemId == linkedIds[index]) {
                                            contained = 1;
                                            break;
                                        }
                                        length = index;
                                    }
                                    if (contained == 0) {
                                        list.add(Long.valueOf(itemId));
                                    }
                                }
                                // found is 0 only when every id was already linked. The check
                                // below tests found before missingIds.length, so the null array is
                                // never read.
                                if (list.size() <= 0) {
                                    missingIds = null;
                                    found = 0;
                                } else {
                                    int size = list.size();
                                    missingIds = new long[size];
                                    for (int index = 0; index < size; index++) {
                                        missingIds[index] = (Long) list.get(index);
                                    }
                                    found = 1;
                                }
                            } else {
                                int length = itemIds.length;
                                missingIds = new long[length];
                                System.arraycopy(itemIds, 0, missingIds, 0, length);
                                found = 1;
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // Each missing item gets a new type-256 link to the starred label, with
                        // the layout from ItemLayoutKinds and the current date, written through a
                        // write-mode TransactionManager.
                        if (1 == found && missingIds.length > 0) {
                            DatabaseTransaction writeOperations = new TransactionManager(2);
                            Date date = new Date();
                            long starredId = StarredLabel.getStarredLabelId();
                            int sequence = BaseItem.ItemLayoutKinds.layoutFor(256, starredId);
                            int length = missingIds.length;
                            for (int index = 0; index < length; index++) {
                                long missingId = missingIds[index];
                                ItemDao.table.insertExtra(writeOperations.writeDatabase, missingId, 256, starredId, sequence, 1, date);
                            }
                        }
                    }
                    // The count rises by one only when the status write succeeded; the link repair
                    // above runs either way.
                    if (true == updated) {
                        cursorRow.put(key, unreadCount + 1);
                        newStatus = 0;
                        result.value = newStatus;
                        result.enabled = true;
                        return result;
                    }
                    return result;
                }
                if (status != 16777216) {
                    String errorMessage = String.format(Locale.ENGLISH, "unknown item status (0x%08X)", Integer.valueOf(status));
                    AnalyticsLogger.logError("mcPC8BHkX9Ac2yke6UW8VR9K", "UnsupportedOperation", "ChannelItemObj", errorMessage);
                    throw new UnsupportedOperationException(errorMessage.concat(" at mcPC8BHkX9Ac2yke6UW8VR9K"));
                }
            }
            String errorMessage = String.format(Locale.ENGLISH, "unexpected item status (0x%08X)", Integer.valueOf(status));
            AnalyticsLogger.logError("y7nVqsmKrkSzp5fGPVBuLaau", "IllegalState", "ChannelItemObj", errorMessage);
            throw new IllegalStateException(errorMessage.concat(" at y7nVqsmKrkSzp5fGPVBuLaau"));
        }
        // Deleting (0 to 8) writes the status in its own transaction, then removes the
        // starred-label links of every stored item for the same article.
        DatabaseTransaction operations = new DatabaseHelper(2);
        operations.beginTransaction("SyTT8W7z39XCDncFXsKwEp4U");
        boolean updated;
        try {
            updated = CursorMapper.updateStatus(operations.writeDatabase, item, 8);
            if (true == updated) {
                operations.setTransactionSuccessful();
            } else {
                Log.e("q2.a", "error:manager:transaction rollbacked");
            }
        } finally {
            operations.endTransaction("SyTT8W7z39XCDncFXsKwEp4U");
        }
        String link = item.primaryUrl;
        String guid = item.secondaryUrl;
        Result idsResult = ChannelItemService.loadIdsByFilter(link, item.keyHash(), guid);
        if (true == idsResult.enabled) {
            long[] itemIds = (long[]) idsResult.value;
            DatabaseTransaction itemOperations = new TransactionManager(2);
            ItemDao.ItemTable labelLinks = ItemDao.table;
            SQLiteDatabase db = itemOperations.writeDatabase;
            long labelId = StarredLabel.getStarredLabelId();
            RecordQuery query = labelLinks.newDeleteQuery();
            query.addWhereEntryIds(itemIds);
            query.whereTypeEquals(256);
            query.addWhereLinkId(labelId);
            // Finding no link rows to delete is only logged as a warning.
            if (SqliteOperations.delete(db, query) <= 0) {
                Log.w("t2.b", "print:there might be something wrong in deleting records from t0040");
            }
        }
        // A failed status write returns the disabled Result with -1; the count drops by one only
        // on success.
        if (true != updated) {
            return result;
        }
        cursorRow.put(key, unreadCount - 1);
        newStatus = 8;
        result.value = newStatus;
        result.enabled = true;
        return result;
    }

    /**
     * Toggles a feed item between deleted (8) and unread (4) and updates the list count to match.
     * Statuses 1, 2 and 4 become 8; status 8 becomes 4 through ChannelItemService.setItemFlagged.
     * The Result value is the new status and is enabled only when the change was stored. Status
     * 16777216 is only reapplied to the object and reported disabled; 0 is an illegal state and
     * any other value is unsupported.
     */
    public static Result toggleItemDeleted(ChannelItem item) {
        int deleted = 0;
        Result result = new Result<>(Integer.valueOf(-1), false);
        CursorRow<Cursor> cursorRow = (CursorRow) ChannelHolders.cursorHolder.getValue();
        int key = UNREAD_COUNT_KEY;
        int unreadCount = cursorRow.getInt(key);
        int status = item.layoutType;
        if (status == 0) {
            String errorMessage = String.format(Locale.ENGLISH, "unexpected item status (0x%08X)", Integer.valueOf(status));
            AnalyticsLogger.logError("NGDNVpryjcgx94U4xfEDJwLG", "IllegalState", "ChannelItemObj", errorMessage);
            throw new IllegalStateException(errorMessage.concat(" at NGDNVpryjcgx94U4xfEDJwLG"));
        }
        Integer newStatus;
        if (status != 1 && status != 2 && status != 4) {
            if (status != 8) {
                if (status != 16777216) {
                    String errorMessage = String.format(Locale.ENGLISH, "unknown item status (0x%08X)", Integer.valueOf(status));
                    AnalyticsLogger.logError("BB4fPnRTzSmfuWY23Rgz3TjW", "UnsupportedOperation", "ChannelItemObj", errorMessage);
                    throw new UnsupportedOperationException(errorMessage.concat(" at BB4fPnRTzSmfuWY23Rgz3TjW"));
                }
                item.setLayoutAndMode(16777216);
                // The 16777216 case writes nothing to the database; it is logged and returned
                // disabled.
                AnalyticsLogger.logDebug("KpDLm8gzJULhXweAHt8n65R2", "ItemObj", "toggleItemDeleted", "setStatus(PHYSICALLY_DELETED)");
                result.value = 16777216;
                result.enabled = false;
                return result;
            }
            // Restoring a deleted item makes it unread, so on success the unread count rises by
            // one; a failed update returns the disabled Result unchanged.
            if (true != ChannelItemService.setItemFlagged(item)) {
                return result;
            }
            cursorRow.put(key, unreadCount + 1);
            newStatus = 4;
        } else {
            // updateItemStatus must report exactly one changed row, with the flags for status 8
            // taken from ChannelItem.toFlags.
            if (1 == ChannelItemService.updateItemStatus(new long[]{item.id.longValue()}, 8, ChannelItem.toFlags(8))) {
                // The analytics delete event is sent only for items with a URL: source and
                // item_name are cut to their first 100 characters and item_id is the hash code of
                // primaryUrl.
                if (!TextUtils.isEmpty(item.url)) {
                    String source = item.url;
                    String title = item.summary;
                    Bundle bundle = new Bundle();
                    bundle.putString("session_id", AnalyticsLogger.getSessionId(AppHelper.AppContextHolder.appContext));
                    bundle.putString("content_type", "article");
                    if (!TextUtils.isEmpty(source)) {
                        bundle.putString("source", 100 < source.length() ? source.substring(0, 100) : source);
                    }
                    bundle.putString("item_id", Integer.toString(item.primaryUrl.hashCode()));
                    bundle.putString("item_name", 100 < title.length() ? title.substring(0, 100) : title);
                    AnalyticsLogger.getAnalytics().logEvent("delete", bundle);
                }
                // The in-memory item takes the new status only after the database update
                // succeeded.
                item.setLayoutAndMode(8);
                deleted = 1;
            }
            if (1 != deleted) {
                return result;
            }
            // Only an unread item lowers the unread count when deleted; deleting a read item (1 or
            // 2) leaves the count as it is.
            if (4 == status) {
                cursorRow.put(key, unreadCount - 1);
            }
            newStatus = 8;
        }
        result.value = newStatus;
        result.enabled = true;
        return result;
    }

    /**
     * Toggles a feed item between read and unread. The Result value is an int pair: slot 0 holds
     * the new status, 4 for unread or 1 for read, and slot 1 how many other items of the bound
     * channel were counted as read along with it. Status 16777216 only reports itself in slot 0
     * with the Result disabled; 0 and 8 are illegal states; any other value is unsupported.
     */
    public static Result toggleItemRead(ChannelItem item) {
        Result result = new Result<>(new int[]{0, 0}, false);
        CursorRow cursorRow = (CursorRow) ChannelHolders.cursorHolder.getValue();
        int key = UNREAD_COUNT_KEY;
        int unreadCount = cursorRow.getInt(key);
        Long itemId = item.id;
        Long feedId = item.channelId;
        int status = item.layoutType;
        if (status != 0) {
            // Statuses 1 and 2 become unread. The id goes into pendingCursors so that
            // ItemNavigationThread does not mark the item read again when it passes over it.
            if (status == 1 || status == 2) {
                if (true != ChannelItemService.setItemFlagged(item)) {
                    return result;
                }
                ChannelHolders.pendingCursors.add(itemId);
                cursorRow.put(key, unreadCount + 1);
                ((int[]) result.value)[0] = 4;
                result.enabled = true;
                return result;
            }
            // Marking read runs ItemDao.fetchChannelItems inside a transaction that is committed
            // only when the returned list is non-empty. The loop below treats every returned item
            // as newly read.
            if (status == 4) {
                Integer timeKey = CursorRow.KEY_6;
                Long queryTime = (Long) cursorRow.values.get(timeKey);
                // The time the list was queried, or 0 when it is missing, which leaves only the
                // toggled item itself counted below.
                long lastQueryTime = queryTime == null ? 0L : queryTime.longValue();
                ChannelObj channel = LabelChannelHelper.getBoundedChannel();
                int channelType = channel.channelType;
                // The manager is opened with both a read and a write database, which
                // fetchChannelItems receives together.
                TransactionManager manager = new TransactionManager(3);
                manager.beginTransaction("WNp9dFWdYPd4RKysnNR9k3Ur");
                ArrayList list;
                int marked;
                try {
                    list = ItemDao.fetchChannelItems(manager.readDatabase, manager.writeDatabase, channel, item);
                    if (list.size() > 0) {
                        manager.setTransactionSuccessful();
                        marked = 1;
                    } else {
                        Log.w("q2.b", "error:manager:transaction rollbacked");
                        marked = 0;
                    }
                } finally {
                    manager.endTransaction("WNp9dFWdYPd4RKysnNR9k3Ur");
                }
                // A view_item analytics event is sent only when the transaction was committed and
                // the item has a URL, with the publisher label and the same 100-character limits
                // as the delete event.
                if (1 == marked && !TextUtils.isEmpty(item.url)) {
                    String source = item.url;
                    String title = item.summary;
                    Bundle bundle = new Bundle();
                    bundle.putString("session_id", AnalyticsLogger.getSessionId(AppHelper.AppContextHolder.appContext));
                    bundle.putString("content_type", "article");
                    bundle.putString("publisher", item.label);
                    if (!TextUtils.isEmpty(source)) {
                        bundle.putString("source", 100 < source.length() ? source.substring(0, 100) : source);
                    }
                    bundle.putString("item_id", Integer.toString(item.primaryUrl.hashCode()));
                    bundle.putString("item_name", 100 < title.length() ? title.substring(0, 100) : title);
                    AnalyticsLogger.getAnalytics().logEvent("view_item", bundle);
                }
                // The list is walked from the end. The toggled item lowers the count by one and is
                // removed from the list. Another item lowers the count and adds one to slot 1 only
                // when it is dated no later than the list's query time and belongs to the bound
                // channel, so items the stored count never included are not subtracted. Example: a
                // count of 10, the toggled item plus two older items of the channel, gives 7 and
                // slot 1 equal to 2.
                int size = list.size();
                while (true) {
                    int index = size - 1;
                    if (size <= 0) {
                        break;
                    }
                    ChannelItem readItem = (ChannelItem) list.get(index);
                    if (true == itemId.equals(readItem.id)) {
                        unreadCount--;
                        cursorRow.put(UNREAD_COUNT_KEY, unreadCount);
                        list.remove(index);
                        size = index;
                        continue;
                    }
                    if (lastQueryTime >= readItem.date.getTime()) {
                        boolean inChannel;
                        membership: {
                            // For a label, membership is tested against the label's channel cursor
                            // held in LabelChannelHelper, under that cursor's lock, by mapping
                            // rows from the last back to the first until one has the item's
                            // channel id. A null label cursor is an illegal state.
                            if (1 == channelType) {
                                CursorRow labelRow = LabelChannelHelper.cursorHolder;
                                Cursor labelCursor = (Cursor) labelRow.source;
                                if (labelCursor == null) {
                                    AnalyticsLogger.logError("KMjTJYeyakqxG7sHHrbuhjnP", "IllegalState", "associatedLabelChannelCursor",
                                            "unexpected cursor (null)");
                                    throw new IllegalStateException("unexpected cursor (null) at KMjTJYeyakqxG7sHHrbuhjnP");
                                }
                                synchronized (labelCursor) {
                                    if (true == labelCursor.isClosed()) {
                                        break;
                                    }
                                    RowMapper mapper = (RowMapper) labelRow.getObject(CursorRow.KEY_4);
                                    ChannelObj label = new ChannelObj();
                                    int count = labelCursor.getCount();
                                    while (true) {
                                        int position = count - 1;
                                        if (count <= 0 || !labelCursor.moveToPosition(position)) {
                                            inChannel = false;
                                            break membership;
                                        }
                                        mapper.readRow(labelCursor, label);
                                        if (true == label.id.equals(readItem.channelId)) {
                                            break;
                                        }
                                        count = position;
                                    }
                                    inChannel = true;
                                }
                            } else if (256 == channelType) {
                                // A type-256 channel lists its feeds in channelIds, scanned from
                                // the first for the read item's channel id.
                                Long[] feedIds = channel.channelIds;
                                int length = feedIds.length;
                                int index2 = 0;
                                while (true) {
                                    if (index2 >= length) {
                                        inChannel = false;
                                        break membership;
                                    }
                                    if (true == feedIds[index2].equals(readItem.channelId)) {
                                        break;
                                    }
                                    index2++;
                                }
                                inChannel = true;
                            } else if (32 == channelType) {
                                // A single feed (type 32) compares with the toggled item's own
                                // feed id.
                                inChannel = feedId.equals(readItem.channelId);
                            } else {
                                if (16 != channelType) {
                                    String errorMessage = androidx.activity.i_2.f("unknown channel type (", channelType, ")");
                                    AnalyticsLogger.logError("gLrmSFrkt7vK99B3WpRBajvM", "UnsupportedOperation", "LabelChannelObj", errorMessage);
                                    throw new UnsupportedOperationException(errorMessage.concat(" at gLrmSFrkt7vK99B3WpRBajvM"));
                                }
                                // Type 16 is accepted only for the ZERO_ID preset, which counts
                                // every item of the list.
                                if (true != SpecialIds.ZERO_ID.equals(channel.id)) {
                                    String errorMessage = StringUtils.concat(new StringBuilder("unknown channel ID ("),
                                            channel.id == null ? "null" : channel.toString(), ") with preset on");
                                    AnalyticsLogger.logError("QwX3mEXrh9mAFMFTHRU8Y8GK", "UnsupportedOperation", "LabelChannelObj", errorMessage);
                                    throw new UnsupportedOperationException(errorMessage.concat(" at QwX3mEXrh9mAFMFTHRU8Y8GK"));
                                }
                                inChannel = true;
                            }
                        }
                        if (inChannel) {
                            unreadCount--;
                            cursorRow.put(UNREAD_COUNT_KEY, unreadCount);
                            ((int[]) result.value)[1]++;
                        }
                    }
                    size = index;
                }
                // The fetched list goes back to ChannelItemPool once counted, and slot 0 is set to
                // 1, the read status.
                ChannelItemPool.releaseList(list, "pM9y9GUCYrU7FVHeHdw3RKrj");
                ((int[]) result.value)[0] = 1;
                result.enabled = true;
                return result;
            }
            if (status != 8) {
                if (status != 16777216) {
                    String errorMessage = String.format(Locale.ENGLISH, "unknown item status (0x%08X)", Integer.valueOf(status));
                    AnalyticsLogger.logError("HCeUEBFdNdkJ7rJXGZbbLA3E", "UnsupportedOperation", "ChannelItemObj", errorMessage);
                    throw new UnsupportedOperationException(errorMessage.concat(" at HCeUEBFdNdkJ7rJXGZbbLA3E"));
                }
                // Status 16777216 is reapplied to the object and reported in slot 0, with the
                // Result left disabled.
                item.setLayoutAndMode(status);
                ((int[]) result.value)[0] = 16777216;
                AnalyticsLogger.logDebug("2eXRfrUGnhYUAxBePqVwQVFV", "ItemObj", "toggleItemRead",
                        "resultObj.getValue()[0] = PHYSICALLY_DELETED");
                return result;
            }
        }
        String errorMessage = String.format(Locale.ENGLISH, "unexpected item status (0x%08X)", Integer.valueOf(status));
        AnalyticsLogger.logError("Bh7sC4xzVygdnCLx6wcacw3Y", "IllegalState", "ChannelItemObj", errorMessage);
        throw new IllegalStateException(errorMessage.concat(" at Bh7sC4xzVygdnCLx6wcacw3Y"));
    }

    /**
     * Reads the item's starred field through ChannelItemService.queryIntField and flips it: 0
     * stars the item, 1 unstars it, and any other value is unsupported. On success the Result
     * holds the new state, 1 or 0. When starItemWithTransaction fails, the Result stays -1 and
     * disabled and carries that call's message.
     */
    public static Result toggleItemStarred(TransactionManager manager, TrackTable table, ChannelItem item) {
        Result result = new Result<>(Integer.valueOf(-1), false);
        int starred = ChannelItemService.queryIntField(manager, table, item.id);
        Result starResult;
        Integer newState;
        if (starred != 0) {
            if (starred != 1) {
                String errorMessage = androidx.activity.i_2.f("unknown item starred (", starred, ")");
                AnalyticsLogger.logError("5jvTLBYzWuUEZeGx9T7pZrMx", "UnsupportedOperation", "ChannelItemObj", errorMessage);
                throw new UnsupportedOperationException(errorMessage.concat(" at 5jvTLBYzWuUEZeGx9T7pZrMx"));
            }
            starResult = ChannelItemService.starItemWithTransaction(item, false);
            if (!starResult.enabled) {
                result.message = starResult.message;
                return result;
            }
            newState = 0;
        } else {
            starResult = ChannelItemService.starItemWithTransaction(item, true);
            if (!starResult.enabled) {
                result.message = starResult.message;
                return result;
            }
            newState = 1;
        }
        result.value = newState;
        result.enabled = true;
        return result;
    }

    /**
     * Sets the detail fragment's buttons for an item status. Read statuses 1 and 2 set the read
     * button to state 1, and unread status 4 sets it to 0; both show the star and delete buttons
     * (visibility 0 is View.VISIBLE) with deleting enabled. Status 8 calls showDeletedState(true)
     * and 16777216 calls showDeletedState(false). 0 is an illegal state and any other value
     * unsupported.
     */
    public static void updateStatusButtons(ChannelItemDetailsFragment fragment, int status) {
        if (status == 0) {
            String errorMessage = String.format(Locale.ENGLISH, "unexpected item status (0x%08X)", Integer.valueOf(status));
            AnalyticsLogger.logError("xPFR7xgSRBAPbuckxAwe6SXv", "IllegalState", "ChannelItemObj", errorMessage);
            throw new IllegalStateException(errorMessage.concat(" at xPFR7xgSRBAPbuckxAwe6SXv"));
        }
        if (status != 1 && status != 2) {
            if (status != 4) {
                if (status != 8) {
                    if (status != 16777216) {
                        String errorMessage = String.format(Locale.ENGLISH, "unknown item status (0x%08X)", Integer.valueOf(status));
                        AnalyticsLogger.logError("hMECh7xEMewTUQKD4SkZeyte", "UnsupportedOperation", "ChannelItemObj", errorMessage);
                        throw new UnsupportedOperationException(errorMessage.concat(" at hMECh7xEMewTUQKD4SkZeyte"));
                    }
                    fragment.showDeletedState(false);
                } else {
                    fragment.showDeletedState(true);
                }
            } else {
                fragment.setStarredVisibility(0);
                fragment.setReadButtonState(0);
                fragment.setDeletedButtonsVisibility(0);
                fragment.setDeletedButtonState(0);
                fragment.setDeletedButtonsEnabled(true);
            }
        } else {
            fragment.setStarredVisibility(0);
            fragment.setReadButtonState(1);
            fragment.setDeletedButtonsVisibility(0);
            fragment.setDeletedButtonState(0);
            fragment.setDeletedButtonsEnabled(true);
        }
    }

    /**
     * Replays the control panel fade when the detail view is touched. Every path returns false, so
     * the touched view still receives the event.
     */
    public static final class TouchAnimationListener implements View.OnTouchListener {
        public final ChannelItemDetailsFragment fragment;

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            String logMessage;
            // Bit 2 of the navigation-controls setting enables the panel; without it the touch is
            // only logged.
            if (2 != (PreferenceStore.NumericSettings.getNavigationControls() & 2)) {
                logMessage = "print:controlPanel:disabled;it will be terminated";
            } else {
                ChannelItemDetailsFragment detailsFragment = fragment;
                Animation animation = detailsFragment.fadeAnimation;
                if (animation != null) {
                    // A fade already running is left alone, so repeated touches do not restart it
                    // partway.
                    if (animation.hasStarted() && true != animation.hasEnded()) {
                        return false;
                    }
                    // Setting the start time to now before startAnimation gives every button the
                    // same timeline; null entries in controlPanelViews are skipped.
                    animation.setStartTime(System.currentTimeMillis());
                    Iterator iterator = detailsFragment.controlPanelViews.iterator();
                    while (iterator.hasNext()) {
                        View iconButton = (AppCompatImageView) iterator.next();
                        if (iconButton == null) {
                            continue;
                        }
                        iconButton.startAnimation(animation);
                    }
                    return false;
                }
                logMessage = "print:animation:null;it will be terminated";
            }
            Log.w("g$b", logMessage);
            return false;
        }

        public TouchAnimationListener(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * WebChromeClient for the detail WebView: it swaps in a full-screen custom view and drives the
     * load progress bar. onShowCustomView puts the custom view in place of the WebView's parent
     * and onHideCustomView undoes it. customView and customViewCallback hold the state between the
     * two calls, and the fragment's customViewShowing flag mirrors it.
     */
    public static final class CustomViewChromeClient extends WebChromeClient {
        /**
         * MATCH_PARENT (-1) in both directions, applied to each custom view so it fills its
         * container.
         */
        public final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        public View customView = null;
        public WebChromeClient.CustomViewCallback customViewCallback = null;
        public final ChannelItemDetailsFragment fragment;

        @Override
        public final void onHideCustomView() {
            ChannelItemDetailsFragment detailsFragment = fragment;
            AppCompatActivity hostActivity = (AppCompatActivity) detailsFragment.getActivity();
            if (hostActivity != null) {
                // -1 is SCREEN_ORIENTATION_UNSPECIFIED, releasing the lock that onShowCustomView
                // set.
                hostActivity.setRequestedOrientation(-1);
                // On a phone in landscape (orientation 2), the fullscreen (4) and hide-navigation
                // (2) system UI flags are cleared and the action bar is shown again, reversing
                // onShowCustomView.
                if (2 == hostActivity.getResources().getConfiguration().orientation && !AppHelper.isTablet()) {
                    View decorView = hostActivity.getWindow().getDecorView();
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~4 & ~2);
                    ActionBar actionBar = hostActivity.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.show();
                    }
                }
            }
            // The callback is told the view is gone and then cleared, so a second hide does not
            // call it again.
            WebChromeClient.CustomViewCallback callback = customViewCallback;
            if (callback != null) {
                callback.onCustomViewHidden();
                customViewCallback = null;
            }
            if (customView != null) {
                View webView = detailsFragment.webView;
                if (webView != null) {
                    // The custom view was added to the WebView's grandparent; it is removed there
                    // and the WebView's parent made visible again (0).
                    View webViewParent = (ViewGroup) webView.getParent();
                    ((ViewGroup) webViewParent.getParent()).removeView(customView);
                    webViewParent.setVisibility(0);
                }
                customView = null;
            }
            detailsFragment.customViewShowing = false;
        }

        @Override
        public final void onProgressChanged(WebView view, int progress) {
            ProgressBar bar = fragment.progressBar;
            if (bar != null) {
                bar.setProgress(progress);
                int visibility;
                // Below 100 the bar is made visible only when it is INVISIBLE (4); a GONE (8) bar
                // stays hidden until onPageStarted shows it. At 100 or above it becomes GONE.
                if (100 > progress) {
                    if (4 != bar.getVisibility()) {
                        return;
                    }
                    visibility = 0;
                } else {
                    visibility = 8;
                }
                bar.setVisibility(visibility);
            }
        }

        @Override
        public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            ChannelItemDetailsFragment detailsFragment = fragment;
            AppCompatActivity hostActivity = (AppCompatActivity) detailsFragment.getActivity();
            if (hostActivity != null) {
                // 14 is SCREEN_ORIENTATION_LOCKED, holding the current orientation while the
                // custom view shows.
                hostActivity.setRequestedOrientation(14);
                // On a phone in landscape the status and navigation bars (flags 4 and 2) and the
                // action bar are hidden so the custom view gets the whole screen.
                if (2 == hostActivity.getResources().getConfiguration().orientation && !AppHelper.isTablet()) {
                    View decorView = hostActivity.getWindow().getDecorView();
                    decorView.setSystemUiVisibility(2 | (decorView.getSystemUiVisibility() | 4));
                    ActionBar actionBar = hostActivity.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.hide();
                    }
                }
            }
            // Only a FrameLayout is accepted; anything else is logged and thrown before any view
            // is moved.
            if (!(view instanceof FrameLayout)) {
                String errorMessage = "unknown layout (" + view.getClass().getName() + ")";
                AnalyticsLogger.logError("KTUss2ACftXBKPDtmrj2jhuv", "UnsupportedOperation", "widget", errorMessage);
                throw new UnsupportedOperationException(errorMessage.concat(" at KTUss2ACftXBKPDtmrj2jhuv"));
            }
            view.setLayoutParams(layoutParams);
            // The WebView's parent is hidden (8) and the custom view added beside it in the
            // grandparent; with no WebView the view and callback are recorded but nothing is
            // attached.
            View webView = detailsFragment.webView;
            if (webView != null) {
                View webViewParent = (ViewGroup) webView.getParent();
                webViewParent.setVisibility(8);
                ((ViewGroup) webViewParent.getParent()).addView(view);
            }
            customView = view;
            customViewCallback = callback;
            detailsFragment.customViewShowing = true;
        }

        public CustomViewChromeClient(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message message) {
            // Instead of opening a new window, a link of hit type 7 or 8 (SRC_ANCHOR_TYPE, or
            // SRC_IMAGE_ANCHOR_TYPE for an image inside a link) is opened in the browser. Any
            // other request returns false, so no window is created.
            WebView.HitTestResult hitTestResult = view.getHitTestResult();
            int type = hitTestResult.getType();
            String extra = hitTestResult.getExtra();
            return type != 7 && type != 8 ? false : ShareHelper.openInBrowser(view.getContext(), Uri.parse(extra));
        }
    }

    /**
     * WebViewClient for the item detail page. It routes page requests through the app's HTTP
     * client, turns share links and special schemes into app actions, and loads the item's own
     * HTML when its link fails. onPageStarted records the page URL in the fragment's pendingUrl,
     * which interceptRequest and onReceivedError compare against.
     */
    public static final class ItemWebViewClient extends WebViewClient {
        public final ChannelItemDetailsFragment fragment;

        /**
         * Serves a WebView request through the app's own HTTP client, or returns null so the
         * WebView loads it itself. A non-null pendingArgs bypasses all of this. An earlier
         * call stored it when it answered with a redirect page, and the next intercepted request,
         * whatever its URL, is answered from it. Connection slots used here: [1] status code, [2]
         * response headers, [3] body stream, [4] a target URL that is cleared once consumed.
         */
        public final WebResourceResponse interceptRequest(WebView view, String url, Map<String, String> headers) {
            ChannelItemDetailsFragment detailsFragment = fragment;
            Object[] connection = detailsFragment.pendingArgs;
            boolean linkContained = false;
            // Without a stored pending response the URL is checked and fetched, and the fetch
            // result becomes connection; with one, the stored response is served instead.
            if (connection == null) {
                URL parsedUrl;
                try {
                    // A URL that java.net.URL cannot parse is left to the WebView.
                    parsedUrl = new URL(url);
                } catch (MalformedURLException e) {
                    return null;
                }
                // Reduces the host to its last two labels: "cdn.ads.example.com" becomes
                // "example.com". A host with only one dot does not match the pattern and is kept
                // whole.
                String domain = parsedUrl.getHost().replaceAll("(.+\\.)(.+\\.)(.+)", "$2$3");
                // For hosts in adHosts only .js requests go through the app client; their other
                // requests are left to the WebView.
                if (true == WebResourceHelper.adHosts.contains(domain)) {
                    if (!"js".equals(AppConstants.extensionOf(url))) {
                        return null;
                    }
                } else {
                    String host = parsedUrl.getHost();
                    if (true == AppConstants.matchesAny(host, "facebook.com")) {
                        if (true == AppConstants.startsWithAny(host, "m.", "www.")) {
                            return null;
                        }
                        String path = parsedUrl.getPath();
                        if (true == Pattern.matches("/login\\.php", path)
                                || true == Pattern.matches("/v[0-9.]+/plugins/.+\\.php", path)
                                || true == Pattern.matches("/dialog/plugin\\.optin", path)) {
                            return null;
                        }
                    } else if (true == AppConstants.matchesAny(host, "youtube.com")) {
                        String extension = AppConstants.extensionOf(parsedUrl.getPath());
                        if (true == TextUtils.isEmpty(extension)
                                || !AppConstants.matchesAny(extension, "css", "htm", "html", "jpg", "jpeg", "js", "gif", "png")) {
                            return null;
                        }
                    }
                }
                // The fetch runs on a new thread while this thread waits in join; results[0]
                // carries the Result back from that thread.
                Result[] results = new Result[]{null};
                Thread thread = new Thread() {
                    @Override
                    public final void run() {
                        android.os.Process.setThreadPriority(10);
                        // When the WebView has lost its context and the fragment is detached,
                        // nothing is fetched and results[0] stays null, so the request is left to
                        // the WebView. Otherwise the application context stands in for the missing
                        // one.
                        Context context = view.getContext();
                        if (context == null) {
                            if (true == ItemWebViewClient.this.fragment.isDetached()) {
                                return;
                            }
                            AnalyticsLogger.logWarn("CBwRcv7jGqvcMxGyjS2NKx4H", "ChannelItemDetails", "itemDetailsFragment",
                                    "context null but this.mItemDetailsFragment.isDetached() false");
                            Log.w("g$g",
                                    "print:context null but this.mItemDetailsFragment.isDetached() false:CBwRcv7jGqvcMxGyjS2NKx4H");
                            context = AppHelper.AppContextHolder.appContext;
                        }
                        // Network types 1, 2 and 8 (mask 0xb) use the shared client unchanged.
                        // Type 4 gets 15-second connect, read and write timeouts and type 0
                        // one-second timeouts, built from the shared client; any other type is
                        // unsupported.
                        int networkType = CaptivePortalDetector.getActiveConnectivityType(context);
                        OkHttpClient client;
                        if ((networkType & 0xb) > 0) {
                            client = WebResourceHelper.getClient(context);
                        } else if (4 == networkType) {
                            OkHttpClient baseClient = WebResourceHelper.getClient(context);
                            OkHttpClient.Builder builder = baseClient.newBuilder();
                            TimeUnit unit = TimeUnit.SECONDS;
                            builder.connectTimeout(15L, unit);
                            builder.readTimeout(15L, unit);
                            builder.writeTimeout(15L, unit);
                            client = builder.build();
                        } else {
                            if (networkType != 0) {
                                String errorMessage = androidx.activity.i_2.f("unknown network type (", networkType, ")");
                                AnalyticsLogger.logError("jzGCm5SYauNBJU4qLC9ah3xA", "UnsupportedOperation", "network", errorMessage);
                                throw new UnsupportedOperationException(errorMessage.concat("  at jzGCm5SYauNBJU4qLC9ah3xA"));
                            }
                            OkHttpClient baseClient = WebResourceHelper.getClient(context);
                            OkHttpClient.Builder builder = baseClient.newBuilder();
                            TimeUnit unit = TimeUnit.SECONDS;
                            builder.connectTimeout(1L, unit);
                            builder.readTimeout(1L, unit);
                            builder.writeTimeout(1L, unit);
                            client = builder.build();
                        }
                        String cacheControl;
                        // Cache-Control follows webCacheEnabled and the network type: types 8 and
                        // 1 accept no staleness, type 2 accepts responses up to 345600 seconds
                        // (four days) stale, and types 4 and 0 use only the cache, at any age.
                        // With the cache disabled every request is sent with no-cache.
                        if (true == ItemWebViewClient.this.fragment.webCacheEnabled) {
                            if (8 != networkType && 1 != networkType) {
                                if (2 == networkType) {
                                    cacheControl = "max-stale=345600";
                                } else {
                                    if (4 != networkType && networkType != 0) {
                                        String errorMessage = androidx.activity.i_2.f("unknown network type (", networkType, ")");
                                        AnalyticsLogger.logError("7bjkkZtsQRw65PSuCx5U68Fd", "UnsupportedOperation", "network", errorMessage);
                                        throw new UnsupportedOperationException(errorMessage.concat(" at 7bjkkZtsQRw65PSuCx5U68Fd"));
                                    }
                                    cacheControl = "only-if-cached, max-stale=2147483647";
                                }
                            } else {
                                cacheControl = "max-stale=0";
                            }
                        } else {
                            cacheControl = "no-cache";
                        }
                        // The header goes into the request's own header map, which is passed to
                        // fetchResource along with the page URL from pendingUrl and the requested
                        // URL.
                        headers.put("Cache-Control", cacheControl);
                        results[0] = WebResourceHelper.fetchResource(client, ItemWebViewClient.this.fragment.pendingUrl, url, headers);
                    }
                };
                thread.start();
                Thread.yield();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    String description = AnalyticsLogger.describeException(e);
                    String detail;
                    String logDetail = detail = androidx.activity.i_2.t(description, ":", url);
                    String errorMessage = androidx.activity.i_2.i("geRUxFx7EVX7GXYx6x8VuRLa", "InterruptedException", description, detail,
                            "error:", logDetail, ":geRUxFx7EVX7GXYx6x8VuRLa");
                    Log.e("g$g",
                            androidx.datastore.preferences.protobuf.h_2.i("g$g", errorMessage, "error:").append(AppConstants.stackTraceOf(e))
                            .toString());
                    Object[] values = results[0] == null ? null : (Object[]) results[0].value;
                    if (values != null) {
                        WebResourceHelper.releaseResources(values);
                    }
                    return null;
                }
                Result fetchResult = results[0];
                // A null or disabled fetch result leaves the request to the WebView.
                if (fetchResult == null || !fetchResult.enabled) {
                    return null;
                }
                int resultCode = fetchResult.errorCode;
                // Result code 5 goes on to serve connection below; code 2 releases the connection
                // and leaves the request to the WebView; any other code is unsupported.
                if (5 != resultCode) {
                    if (2 != resultCode) {
                        String errorMessage = androidx.activity.i_2.j(new StringBuilder("unknown result code ("), fetchResult.errorCode, ")");
                        AnalyticsLogger.logError("KwEfnw3dLQnWwTn9bPh9TLd5", "UnsupportedOperation", "getSmartConnection", errorMessage);
                        throw new UnsupportedOperationException(errorMessage.concat(" at KwEfnw3dLQnWwTn9bPh9TLd5"));
                    }
                    WebResourceHelper.releaseResources((Object[]) fetchResult.value);
                    return null;
                }
                connection = (Object[]) fetchResult.value;
            } else {
                // A stored response is used once: its target slot and pendingArgs are cleared
                // first, so the redirect check below cannot fire again and the next request is
                // fetched normally.
                connection[4] = null;
                detailsFragment.pendingArgs = null;
            }
            // Content-Type is split into parts; slot 1 is used as the MIME type and slot 2 as the
            // encoding. With no response headers at all both are empty.
            HashMap responseHeaders = WebResourceHelper.headersToMap((Headers) connection[2]);
            String[] contentType = responseHeaders.size() <= 0 ? new String[]{"", "", ""}
                    : WebResourceHelper.parseContentType((String) responseHeaders.get("Content-Type"), "", "");
            // A redirect page is built only when the response has a target URL, is HTML, and the
            // requested URL appears within the current page URL.
            if (!TextUtils.isEmpty((String) connection[4]) && !TextUtils.isEmpty(contentType[1])
                    && true == AppConstants.matchesAny(contentType[1], "/html", "/htm")) {
                String currentUrl = detailsFragment.pendingUrl;
                if (true == currentUrl.contains(url)) {
                    linkContained = true;
                } else {
                    int indexOf = url.indexOf("?");
                    encoding: {
                        String encodedUrl;
                        if (indexOf < 0) {
                            encodedUrl = url.replaceAll("%", "%25");
                        } else {
                            try {
                                encodedUrl = url.substring(0, indexOf).replaceAll("%", "%25")
                                        + URLEncoder.encode(url.substring(indexOf), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                String detail = androidx.datastore.preferences.protobuf.h_2.h(url, ":").append(AnalyticsLogger.describeException(e))
                                        .toString();
                                AnalyticsLogger.logError("hAPMZYy2WtgFLSFRDfb9fFQ5", "WebResource", "isLinkContained", detail);
                                String errorMessage = androidx.activity.i_2.h("error:", detail, ":hAPMZYy2WtgFLSFRDfb9fFQ5");
                                String tag = ChannelItemUtils.TAG;
                                Log.e(tag,
                                        androidx.datastore.preferences.protobuf.h_2.i(tag, errorMessage, "error:")
                                        .append(AppConstants.stackTraceOf(e)).toString());
                                break encoding;
                            }
                        }
                        linkContained = currentUrl.contains(encodedUrl);
                    }
                }
                if (true == linkContained) {
                    // The target becomes the page URL and the whole connection is kept in
                    // pendingArgs, so the next intercepted request is answered from it.
                    detailsFragment.pendingUrl = (String) connection[4];
                    detailsFragment.pendingArgs = connection;
                    // escaped so the target link cannot break out of the script string
                    String redirectUrl = ((String) connection[4]).replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
                    StringBuilder builder = new StringBuilder("<html><head><script>window.location.href='")
                            .append(redirectUrl).append("';</script></head><body></body></html>");
                    try {
                        // The page is returned as UTF-8 text/html; its script navigates to the
                        // target, which triggers the next intercepted request.
                        ByteArrayInputStream stream = new ByteArrayInputStream(builder.toString().getBytes("UTF-8"));
                        return new WebResourceResponse("text/html", "UTF-8", stream);
                    } catch (UnsupportedEncodingException e) {
                        String description = AnalyticsLogger.describeException(e);
                        String detail = androidx.datastore.preferences.protobuf.h_2.h(description, ":").append(connection[4]).toString();
                        AnalyticsLogger.logError("Cr8FwKB9dhfUQbVAdfM8BnPX", "SystemResource", description, detail);
                        String errorMessage = androidx.activity.i_2.h("error:", detail, ":Cr8FwKB9dhfUQbVAdfM8BnPX");
                        Log.e("g$g",
                                androidx.datastore.preferences.protobuf.h_2.i("g$g", errorMessage, "error:").append(AppConstants.stackTraceOf(e))
                                .toString());
                        return null;
                    }
                }
            }
            // Non-streaming content is served from the fetched stream with its status code,
            // headers and the reason phrase OK. Streaming content is released and left to the
            // WebView to load itself.
            if (true != WebResourceHelper.isStreamingMimeType(contentType[1])) {
                InputStream stream = (InputStream) connection[3];
                int statusCode = (Integer) connection[1];
                return new WebResourceResponse(contentType[1], contentType[2], statusCode, "OK", responseHeaders, stream);
            }
            WebResourceHelper.releaseResources(connection);
            return null;
        }

        /**
         * Decides whether the WebView should load url: true means the app handled it, false lets
         * the WebView load it. Share links and special schemes become app actions, "about:blank"
         * moves the item pager to page 0 in a single-pane layout, and links to other sites load
         * after the item's own buttons are hidden. Whenever the result is false, the fragment's
         * loadingPending flag is cleared.
         */
        public final boolean handleUrl(WebView view, String url, Boolean gesture) {
            boolean empty = TextUtils.isEmpty(url);
            ChannelItemDetailsFragment detailsFragment = fragment;
            boolean handled = true;
            // The labelled blocks route the outcome. break shared keeps the value an action set;
            // break notShared and break malformed return false; break unhandledLink and break
            // unknownScheme first hide the item buttons for a tapped link, then return false. An
            // empty url also returns false.
            done: {
                if (true != empty) {
                    MainActivity2 activity = (MainActivity2) detailsFragment.getActivity();
                    malformed: {
                        unknownScheme: {
                            unhandledLink: {
                                if (true != "about:blank".equals(url)) {
                                    // isHttp matches http and https alike, case-insensitively, by
                                    // comparing the first four characters.
                                    boolean isHttp = "http".regionMatches(true, 0, url, 0, 4);
                                    String sharedLink = "";
                                    shared: {
                                        notShared: {
                                            if (true != isHttp) {
                                                // A whatsapp link shares its decoded text parameter.
                                                // Parameters are scanned from last to first and the
                                                // scan stops at the first text found, so the last
                                                // one in the query is used; a missing or undecodable
                                                // value shares an empty text.
                                                if (true == url.regionMatches(true, 0, "whatsapp", 0, 8)) {
                                                    int indexOf = url.indexOf("?");
                                                    if (indexOf < 0) {
                                                        break notShared;
                                                    }
                                                    String query = url.substring(indexOf + 1);
                                                    if (true == TextUtils.isEmpty(query)) {
                                                        break notShared;
                                                    }
                                                    String[] params = query.split("&");
                                                    int length = params.length;
                                                    String text;
                                                    while (true) {
                                                        int index = length - 1;
                                                        if (length > 0) {
                                                            if (true == TextUtils.isEmpty(params[index])) {
                                                                length = index;
                                                                continue;
                                                            }
                                                            // split("=") keeps only the part between the first
                                                            // and second =, so "text=a=b" yields "a".
                                                            String[] pair = params[index].split("=");
                                                            if (1 >= pair.length || !"text".equalsIgnoreCase(pair[0])) {
                                                                length = index;
                                                                continue;
                                                            }
                                                            try {
                                                                text = URLDecoder.decode(pair[1], "UTF-8");
                                                                break;
                                                            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                                                                Exception error = e;
                                                                String description = AnalyticsLogger.describeException(error);
                                                                String errorMessage = androidx.activity.i_2.h("error:",
                                                                        androidx.datastore.preferences.protobuf.h_2.f(androidx.datastore.preferences.protobuf.h_2.h(description,
                                                                        " by "), pair[1], "4cn5JQ3w5t5whbb5j7k9vWwZ",
                                                                        "WebResource", description), ":4cn5JQ3w5t5whbb5j7k9vWwZ");
                                                                androidx.activity.i_2.p(error,
                                                                        androidx.datastore.preferences.protobuf.h_2.i("i3.a",
                                                                        errorMessage, "error:"), "i3.a");
                                                            }
                                                        }
                                                        text = "";
                                                        break;
                                                    }
                                                    // The leading space is added before the text in
                                                    // every case. The helper's result becomes the return
                                                    // value, and when it fails with a message, that
                                                    // message is shown as a short toast.
                                                    Result shareResult = ShareHelper.shareToWhatsApp(activity, " " + text);
                                                    handled = shareResult.enabled;
                                                    if (!handled) {
                                                        String resultMessage = shareResult.message;
                                                        if (!TextUtils.isEmpty(resultMessage)) {
                                                            Toast.makeText(activity, resultMessage, 0).show();
                                                        }
                                                    }
                                                } else if (true == url.regionMatches(true, 0, "line", 0, 4)) {
                                                    // line links are handed whole to
                                                    // ShareHelper.handleMsgTextUrl, whose result is
                                                    // returned.
                                                    handled = ShareHelper.handleMsgTextUrl(activity, url);
                                                } else if (true == url.regionMatches(true, 0, "mailto", 0, 6)) {
                                                    // Only a lower-case mailto prefix is sent to a mail
                                                    // app; other casings fall to notShared and return
                                                    // false.
                                                    if (true == TextUtils.isEmpty(url)
                                                            || !"mailto".regionMatches(false, 0, url, 0, 6)) {
                                                        break notShared;
                                                    }
                                                    Uri uri = Uri.parse(url);
                                                    Intent intent = new Intent("android.intent.action.SENDTO");
                                                    intent.setData(uri);
                                                    // 270532608 is FLAG_ACTIVITY_NEW_TASK with
                                                    // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED. The chooser
                                                    // lets the user pick the mail app, and a missing one
                                                    // leads to a toast and false.
                                                    intent.addFlags(270532608);
                                                    CharSequence title = activity.getText(R.string.text_sendMailVia);
                                                    String errorText;
                                                    try {
                                                        activity.startActivity(Intent.createChooser(intent, title));
                                                        handled = true;
                                                        errorText = null;
                                                    } catch (ActivityNotFoundException e) {
                                                        AnalyticsLogger.logError("UgM4k9GNNBguuTvJktvw3X9A", "SystemResource",
                                                                AnalyticsLogger.describeException(e),
                                                                "found no email client installed on device");
                                                        Log.e("i3.a",
                                                                androidx.datastore.preferences.protobuf.h_2.i("i3.a",
                                                                "error:found no email client installed on device:UgM4k9GNNBguuTvJktvw3X9A",
                                                                "error:").append(AppConstants.stackTraceOf(e)).toString());
                                                        errorText = activity.getString(R.string.message_error_emailClientNotInstalled);
                                                        handled = false;
                                                    }
                                                    if (!handled && !TextUtils.isEmpty(errorText)) {
                                                        Toast.makeText(activity, errorText, 0).show();
                                                    }
                                                } else if (true == url.regionMatches(true, 0, "market", 0, 6)) {
                                                    // market links are opened through
                                                    // ShareHelper.openInBrowser, whose result is
                                                    // returned.
                                                    handled = ShareHelper.openInBrowser(activity, Uri.parse(url));
                                                } else {
                                                    // An intent link returns true without launching
                                                    // anything, so the WebView does not load it; any
                                                    // other unknown scheme is left to the WebView.
                                                    if (true != url.regionMatches(true, 0, "intent", 0, 6)) {
                                                        break unknownScheme;
                                                    }
                                                    handled = true;
                                                }
                                                break shared;
                                            }
                                            // An http link of the form uri%7C%7Cmime, that is uri
                                            // and mime joined by an encoded "||", opens in another
                                            // app through openExternally, with a trailing slash
                                            // dropped from the MIME part.
                                            String[] parts = url.split("%7C%7C");
                                            if (2 == parts.length) {
                                                parts[1] = parts[1].replaceAll("/$", "");
                                                handled = ChannelItemUtils.openExternally(view, Uri.parse(parts[0]), parts[1]);
                                                break shared;
                                            }
                                            URL parsedUrl;
                                            try {
                                                parsedUrl = new URL(url);
                                            } catch (MalformedURLException e) {
                                                String description = AnalyticsLogger.describeException(e);
                                                String detail = androidx.activity.i_2.t(description, ":", url);
                                                String errorMessage = androidx.activity.i_2.i("ymYKDkPJSP9WpLznGqhPJfJE",
                                                        "WebResource", description, detail, "error:", detail,
                                                        ":ymYKDkPJSP9WpLznGqhPJfJE");
                                                Log.e("g$g",
                                                        androidx.datastore.preferences.protobuf.h_2.i("g$g", errorMessage,
                                                        "error:").append(AppConstants.stackTraceOf(e)).toString());
                                                break malformed;
                                            }
                                            String host = parsedUrl.getHost();
                                            // A URL with no host is treated as an ordinary link.
                                            if (TextUtils.isEmpty(host)) {
                                                break unhandledLink;
                                            }
                                            Locale locale = Locale.ENGLISH;
                                            String lowerHost = host.toLowerCase(locale);
                                            // addthis.com bookmark.php links carry the target
                                            // service in s, the text in title and the link in url;
                                            // other addthis.com paths, or a missing query, load
                                            // normally.
                                            if (true == AppConstants.matchesAny(lowerHost, "addthis.com")) {
                                                String path = parsedUrl.getPath();
                                                if (true != TextUtils.isEmpty(path) && path.endsWith("bookmark.php")) {
                                                    String query = parsedUrl.getQuery();
                                                    if (true != TextUtils.isEmpty(query)) {
                                                        String[] values = {"", "", ""};
                                                        String[] params = query.split("&");
                                                        int length = params.length;
                                                        // Scanning from the end, each match overwrites its
                                                        // slot, so the first occurrence of a parameter in
                                                        // the query wins. An undecodable value is logged and
                                                        // leaves the slot as it was.
                                                        while (true) {
                                                            int index = length - 1;
                                                            if (length <= 0) {
                                                                break;
                                                            }
                                                            parameter: {
                                                                if (true != TextUtils.isEmpty(params[index])) {
                                                                    String[] pair = params[index].split("=");
                                                                    if (1 < pair.length) {
                                                                        int slot;
                                                                        if (true == "s".equalsIgnoreCase(pair[0])) {
                                                                            slot = 0;
                                                                        } else if (true
                                                                                == "title".equalsIgnoreCase(pair[0])) {
                                                                            slot = 1;
                                                                        } else {
                                                                            if (true != "url".equalsIgnoreCase(pair[0])) {
                                                                                break parameter;
                                                                            }
                                                                            slot = 2;
                                                                        }
                                                                        try {
                                                                            values[slot] = URLDecoder.decode(pair[1], "UTF-8");
                                                                        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                                                                            Exception error = e;
                                                                            String description = AnalyticsLogger.describeException(error);
                                                                            String errorMessage = androidx.activity.i_2.h("error:",
                                                                                    androidx.datastore.preferences.protobuf.h_2.f(androidx.datastore.preferences.protobuf.h_2.h(description,
                                                                                    " by "), pair[1],
                                                                                    "LFb52rMxbnMujqQ7dCvcuyb3",
                                                                                    "WebResource", description),
                                                                                    ":LFb52rMxbnMujqQ7dCvcuyb3");
                                                                            androidx.activity.i_2.p(error,
                                                                                    androidx.datastore.preferences.protobuf.h_2.i("i3.a",
                                                                                    errorMessage, "error:"), "i3.a");
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            length = index;
                                                        }
                                                        Result shareResult;
                                                        // The service name, compared case-insensitively,
                                                        // picks the share helper. facebook, google and
                                                        // google_plusone_share get only the link, tumblr and
                                                        // wechat get title and link apart, the others get
                                                        // "title link"; an unknown service returns false.
                                                        if (true == values[0].equalsIgnoreCase("facebook")) {
                                                            shareResult = ShareHelper.shareToFacebook(activity, values[2]);
                                                        } else if (true == values[0].equalsIgnoreCase("line")) {
                                                            shareResult = ShareHelper.shareToLine(activity, values[1] + " " + values[2]);
                                                        } else if (true == values[0].equalsIgnoreCase("linkedin")) {
                                                            shareResult = ShareHelper.shareToLinkedIn(activity, values[1] + " " + values[2]);
                                                        } else if (true
                                                                != values[0].equalsIgnoreCase("google_plusone_share")
                                                                && true != values[0].equalsIgnoreCase("google")) {
                                                            if (true == values[0].equalsIgnoreCase("plurk")) {
                                                                shareResult = ShareHelper.shareToPlurk(activity, values[1] + " " + values[2]);
                                                            } else if (true == values[0].equalsIgnoreCase("tumblr")) {
                                                                shareResult = ShareHelper.shareToTumblr(activity, values[1], values[2]);
                                                            } else if (true == values[0].equalsIgnoreCase("twitter")) {
                                                                shareResult = ShareHelper.shareToTwitter(activity, values[1] + " " + values[2]);
                                                            } else if (true == values[0].equalsIgnoreCase("wechat")) {
                                                                shareResult = ShareHelper.shareToWeChat(activity, values[1], values[2]);
                                                            } else if (true == values[0].equalsIgnoreCase("weibo")) {
                                                                shareResult = ShareHelper.shareToWeibo(activity, values[1] + " " + values[2]);
                                                            } else {
                                                                if (true != values[0].equalsIgnoreCase("whatsapp")) {
                                                                    break notShared;
                                                                }
                                                                shareResult = ShareHelper.shareToWhatsApp(activity, values[1] + " " + values[2]);
                                                            }
                                                        } else {
                                                            shareResult = ShareHelper.shareToGooglePlus(activity, values[2]);
                                                        }
                                                        handled = shareResult.enabled;
                                                        if (!handled) {
                                                            String resultMessage = shareResult.message;
                                                            if (!TextUtils.isEmpty(resultMessage)) {
                                                                Toast.makeText(activity, resultMessage, 0).show();
                                                            }
                                                        }
                                                        break shared;
                                                    }
                                                }
                                            } else {
                                                // addtoany.com is handled further down; any other
                                                // host is matched against the known share sites, and
                                                // a host matched by none is an ordinary link.
                                                if (true != AppConstants.matchesAny(lowerHost, "addtoany.com")) {
                                                    // Facebook share URLs carry the link in a parameter
                                                    // chosen by the lower-cased path: link for feed,
                                                    // href for like.php, u for share.php, sharer.php and
                                                    // /dialog/share. Other paths, or a missing query,
                                                    // load normally.
                                                    if (true == AppConstants.matchesAny(lowerHost, "facebook.com")) {
                                                        String path = parsedUrl.getPath().toLowerCase(locale);
                                                        if (true == TextUtils.isEmpty(path)) {
                                                            break notShared;
                                                        }
                                                        String paramName;
                                                        if (true != path.endsWith("feed") && true != path.endsWith("feed/")) {
                                                            if (true == path.endsWith("like.php")) {
                                                                paramName = "href";
                                                            } else {
                                                                if (true != path.endsWith("share.php")
                                                                        && true != path.endsWith("sharer.php")
                                                                        && true != path.endsWith("/dialog/share")) {
                                                                    break notShared;
                                                                }
                                                                paramName = "u";
                                                            }
                                                        } else {
                                                            paramName = "link";
                                                        }
                                                        String query = parsedUrl.getQuery();
                                                        if (true == TextUtils.isEmpty(query)) {
                                                            break notShared;
                                                        }
                                                        String[] params = query.split("&");
                                                        int length = params.length;
                                                        // This scan stops at the first match from the end,
                                                        // so the last occurrence wins; a decoding error also
                                                        // stops it and an empty link is shared.
                                                        while (true) {
                                                            int index = length - 1;
                                                            if (length <= 0) {
                                                                break;
                                                            }
                                                            if (true != TextUtils.isEmpty(params[index])) {
                                                                String[] pair = params[index].split("=");
                                                                if (1 < pair.length && pair[0].equalsIgnoreCase(paramName)) {
                                                                    try {
                                                                        sharedLink = URLDecoder.decode(pair[1], "UTF-8");
                                                                        break;
                                                                    } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                                                                        Exception error = e;
                                                                        String description = AnalyticsLogger.describeException(error);
                                                                        String errorMessage = androidx.activity.i_2.h("error:",
                                                                                androidx.datastore.preferences.protobuf.h_2.f(androidx.datastore.preferences.protobuf.h_2.h(description,
                                                                                " by "), pair[1],
                                                                                "LrcMXesPmuZnGAJF8mKq7epS",
                                                                                "WebResource", description),
                                                                                ":LrcMXesPmuZnGAJF8mKq7epS");
                                                                        androidx.activity.i_2.p(error,
                                                                                androidx.datastore.preferences.protobuf.h_2.i("i3.a",
                                                                                errorMessage, "error:"), "i3.a");
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            length = index;
                                                        }
                                                        Result shareResult = ShareHelper.shareToFacebook(activity, sharedLink);
                                                        handled = shareResult.enabled;
                                                        if (!handled) {
                                                            String resultMessage = shareResult.message;
                                                            if (!TextUtils.isEmpty(resultMessage)) {
                                                                Toast.makeText(activity, resultMessage, 0).show();
                                                            }
                                                        }
                                                    } else if (true == AppConstants.matchesAny(lowerHost, "line.me", "line.naver.jp")) {
                                                        // LINE hosts go to ShareHelper.handleMsgTextUrl with
                                                        // the whole URL, as the line scheme does.
                                                        handled = ShareHelper.handleMsgTextUrl(activity, url);
                                                    } else if (true == AppConstants.matchesAny(lowerHost, "linkedin.com")) {
                                                        // LinkedIn shareArticle links share "title url" from
                                                        // the title and url parameters; other paths or a
                                                        // missing query load normally.
                                                        String path = parsedUrl.getPath();
                                                        if (true == TextUtils.isEmpty(path) || true
                                                                != path.endsWith("shareArticle")
                                                                && true != path.endsWith("shareArticle/")) {
                                                            break notShared;
                                                        }
                                                        String query = parsedUrl.getQuery();
                                                        if (true == TextUtils.isEmpty(query)) {
                                                            break notShared;
                                                        }
                                                        String[] values = {"", ""};
                                                        String[] params = query.split("&");
                                                        int length = params.length;
                                                        while (true) {
                                                            int index = length - 1;
                                                            if (length <= 0) {
                                                                break;
                                                            }
                                                            if (true != TextUtils.isEmpty(params[index])) {
                                                                String[] pair = params[index].split("=");
                                                                if (1 < pair.length) {
                                                                    parameter: {
                                                                        int slot;
                                                                        if (true == "title".equalsIgnoreCase(pair[0])) {
                                                                            slot = 0;
                                                                        } else {
                                                                            if (true != "url".equalsIgnoreCase(pair[0])) {
                                                                                break parameter;
                                                                            }
                                                                            slot = 1;
                                                                        }
                                                                        try {
                                                                            values[slot] = URLDecoder.decode(pair[1], "UTF-8");
                                                                        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                                                                            Exception error = e;
                                                                            String description = AnalyticsLogger.describeException(error);
                                                                            String errorMessage = androidx.activity.i_2.h("error:",
                                                                                    androidx.datastore.preferences.protobuf.h_2.f(androidx.datastore.preferences.protobuf.h_2.h(description,
                                                                                    " by "), pair[1],
                                                                                    "MkQKechqessEpNFSSwrDax5n",
                                                                                    "WebResource", description),
                                                                                    ":MkQKechqessEpNFSSwrDax5n");
                                                                            androidx.activity.i_2.p(error,
                                                                                    androidx.datastore.preferences.protobuf.h_2.i("i3.a",
                                                                                    errorMessage, "error:"), "i3.a");
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            length = index;
                                                        }
                                                        Result shareResult = ShareHelper.shareToLinkedIn(activity, values[0] + " " + values[1]);
                                                        handled = shareResult.enabled;
                                                        if (!handled) {
                                                            String resultMessage = shareResult.message;
                                                            if (!TextUtils.isEmpty(resultMessage)) {
                                                                Toast.makeText(activity, resultMessage, 0).show();
                                                            }
                                                        }
                                                    } else if (true == AppConstants.matchesAny(lowerHost, "pinterest.com")) {
                                                        // Pinterest links open only in the Pinterest app,
                                                        // through a chooser. Without the app, or when the
                                                        // launch fails, a not-installed toast is shown and
                                                        // false is returned.
                                                        Intent intent = new Intent();
                                                        intent.setAction("android.intent.action.VIEW");
                                                        intent.setData(Uri.parse(url));
                                                        intent.addFlags(270532608);
                                                        intent.setPackage("com.pinterest");
                                                        if (ShareHelper.canHandleIntent(activity, intent)) {
                                                            CharSequence title = activity.getText(R.string.text_shareVia);
                                                            try {
                                                                activity.startActivity(Intent.createChooser(intent,
                                                                        title));
                                                                handled = true;
                                                            } catch (ActivityNotFoundException e) {
                                                                AnalyticsLogger.logError("vYUvPq9yuX2GCBugc5ttfqvp", "SystemResource",
                                                                        AnalyticsLogger.describeException(e), "failed to share to Pinterest");
                                                                Log.e("i3.a",
                                                                        androidx.datastore.preferences.protobuf.h_2.i("i3.a",
                                                                        "error:failed to share to Pinterest:vYUvPq9yuX2GCBugc5ttfqvp",
                                                                        "error:").append(AppConstants.stackTraceOf(e)).toString());
                                                                handled = false;
                                                            }
                                                        } else {
                                                            handled = false;
                                                        }
                                                        String errorText;
                                                        if (!handled) {
                                                            errorText = activity.getString(R.string.message_error_pinterestNotInstalled);
                                                        } else {
                                                            errorText = null;
                                                        }
                                                        if (!handled && !TextUtils.isEmpty(errorText)) {
                                                            Toast.makeText(activity, errorText, 0).show();
                                                        }
                                                    } else if (true == AppConstants.matchesAny(lowerHost, "play.google.com")) {
                                                        handled = ShareHelper.openInBrowser(activity, Uri.parse(url));
                                                    } else if (true == AppConstants.matchesAny(lowerHost, "plurk.com")) {
                                                        // Plurk reads status on the root path and content on
                                                        // paths ending in m or m/; other paths, or a missing
                                                        // query, load normally.
                                                        String[] paramNames = new String[1];
                                                        String path = parsedUrl.getPath();
                                                        if (true == TextUtils.isEmpty(path)) {
                                                            break notShared;
                                                        }
                                                        if (true == path.equals("/")) {
                                                            paramNames[0] = "status";
                                                        } else {
                                                            if (true != path.endsWith("m")
                                                                    && true != path.endsWith("m/")) {
                                                                break notShared;
                                                            }
                                                            paramNames[0] = "content";
                                                        }
                                                        String query = parsedUrl.getQuery();
                                                        if (true == TextUtils.isEmpty(query)) {
                                                            break notShared;
                                                        }
                                                        String[] contents = {""};
                                                        String[] params = query.split("&");
                                                        int length = params.length;
                                                        while (true) {
                                                            int index = length - 1;
                                                            if (length <= 0) {
                                                                break;
                                                            }
                                                            if (true != TextUtils.isEmpty(params[index])) {
                                                                String[] pair = params[index].split("=");
                                                                if (1 < pair.length
                                                                        && true == paramNames[0].equalsIgnoreCase(pair[0])) {
                                                                    try {
                                                                        contents[0] = URLDecoder.decode(pair[1], "UTF-8");
                                                                    } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                                                                        Exception error = e;
                                                                        String description = AnalyticsLogger.describeException(error);
                                                                        String errorMessage = androidx.activity.i_2.h("error:",
                                                                                androidx.datastore.preferences.protobuf.h_2.f(androidx.datastore.preferences.protobuf.h_2.h(description,
                                                                                " by "), pair[1],
                                                                                "FfafTfvAR2QFqN8Ft344mXgQ",
                                                                                "WebResource", description),
                                                                                ":FfafTfvAR2QFqN8Ft344mXgQ");
                                                                        androidx.activity.i_2.p(error,
                                                                                androidx.datastore.preferences.protobuf.h_2.i("i3.a",
                                                                                errorMessage, "error:"), "i3.a");
                                                                    }
                                                                }
                                                            }
                                                            length = index;
                                                        }
                                                        Result shareResult = ShareHelper.shareToPlurk(activity, contents[0]);
                                                        handled = shareResult.enabled;
                                                        if (!handled) {
                                                            String resultMessage = shareResult.message;
                                                            if (!TextUtils.isEmpty(resultMessage)) {
                                                                Toast.makeText(activity, resultMessage, 0).show();
                                                            }
                                                        }
                                                    } else if (true
                                                            == AppConstants.matchesAny(lowerHost, "plus.google.com", "plusone.google.com")) {
                                                        // The remaining share sites each have a ShareHelper
                                                        // method that takes the parsed URL and returns
                                                        // whether it handled it.
                                                        handled = ShareHelper.handleConfirmUrl(activity, parsedUrl);
                                                    } else if (true == AppConstants.matchesAny(lowerHost, "qq.com")) {
                                                        handled = ShareHelper.handleIndexPhpUrl(activity, parsedUrl);
                                                    } else if (true == AppConstants.matchesAny(lowerHost, "shareaholic.com")) {
                                                        handled = ShareHelper.handleShareLinkUrl(activity, parsedUrl);
                                                    } else if (true == AppConstants.matchesAny(lowerHost, "sharethis.com")) {
                                                        handled = ShareHelper.handleSharerUrl(activity, parsedUrl);
                                                    } else if (true == AppConstants.matchesAny(lowerHost, "tumblr.com")) {
                                                        handled = ShareHelper.handleShareToolUrl(activity, parsedUrl);
                                                    } else if (true == AppConstants.matchesAny(lowerHost, "twitter.com")) {
                                                        handled = ShareHelper.handleTweetUrl(activity, parsedUrl);
                                                    } else {
                                                        if (true != AppConstants.matchesAny(lowerHost, "weibo.com", "sina.com.cn")) {
                                                            break unhandledLink;
                                                        }
                                                        handled = ShareHelper.handleShareOrMobilePhpUrl(activity, parsedUrl);
                                                    }
                                                    break shared;
                                                }
                                                // addtoany.com paths starting with /add_to name the
                                                // service by their ending, and linkname, linknote
                                                // and linkurl fill slots 0, 1 and 2. Other paths, or
                                                // a missing query, load normally.
                                                String path = parsedUrl.getPath();
                                                if (true != TextUtils.isEmpty(path)
                                                        && path.regionMatches(false, 1, "add_to", 0, 6)) {
                                                    String query = parsedUrl.getQuery();
                                                    if (true != TextUtils.isEmpty(query)) {
                                                        String[] values = {"", "", ""};
                                                        String[] params = query.split("&");
                                                        int length = params.length;
                                                        while (true) {
                                                            int index = length - 1;
                                                            if (length <= 0) {
                                                                break;
                                                            }
                                                            parameter: {
                                                                if (true != TextUtils.isEmpty(params[index])) {
                                                                    String[] pair = params[index].split("=");
                                                                    if (1 < pair.length) {
                                                                        int slot;
                                                                        if (true == "linkurl".equalsIgnoreCase(pair[0])) {
                                                                            slot = 2;
                                                                        } else if (true
                                                                                == "linkname".equalsIgnoreCase(pair[0])) {
                                                                            slot = 0;
                                                                        } else {
                                                                            if (true != "linknote".equalsIgnoreCase(pair[0])) {
                                                                                break parameter;
                                                                            }
                                                                            slot = 1;
                                                                        }
                                                                        try {
                                                                            values[slot] = URLDecoder.decode(pair[1], "UTF-8");
                                                                        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                                                                            Exception error = e;
                                                                            String description = AnalyticsLogger.describeException(error);
                                                                            String errorMessage = androidx.activity.i_2.h("error:",
                                                                                    androidx.datastore.preferences.protobuf.h_2.f(androidx.datastore.preferences.protobuf.h_2.h(description,
                                                                                    " by "), pair[1],
                                                                                    "aECvrH9ARNDgpEeGtUFnx9Uy",
                                                                                    "WebResource", description),
                                                                                    ":aECvrH9ARNDgpEeGtUFnx9Uy");
                                                                            androidx.activity.i_2.p(error,
                                                                                    androidx.datastore.preferences.protobuf.h_2.i("i3.a",
                                                                                    errorMessage, "error:"), "i3.a");
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            length = index;
                                                        }
                                                        Result shareResult;
                                                        // As for addthis, the path ending picks the helper;
                                                        // an ending matching no service returns false.
                                                        if (true == path.endsWith("facebook")) {
                                                            shareResult = ShareHelper.shareToFacebook(activity, values[2]);
                                                        } else if (true == path.endsWith("line")) {
                                                            shareResult = ShareHelper.shareToLine(activity, values[0] + " " + values[2]);
                                                        } else if (true == path.endsWith("linkedin")) {
                                                            shareResult = ShareHelper.shareToLinkedIn(activity, values[0] + " " + values[2]);
                                                        } else if (true == path.endsWith("google_plus")) {
                                                            shareResult = ShareHelper.shareToGooglePlus(activity, values[2]);
                                                        } else if (true == path.endsWith("plurk")) {
                                                            shareResult = ShareHelper.shareToPlurk(activity, values[0] + " " + values[2]);
                                                        } else if (true == path.endsWith("tumblr")) {
                                                            shareResult = ShareHelper.shareToTumblr(activity, values[0], values[2]);
                                                        } else if (true == path.endsWith("twitter")) {
                                                            shareResult = ShareHelper.shareToTwitter(activity, values[0] + " " + values[2]);
                                                        } else if (true == path.endsWith("wechat")) {
                                                            shareResult = ShareHelper.shareToWeChat(activity, values[0], values[2]);
                                                        } else if (true == path.endsWith("weibo")) {
                                                            shareResult = ShareHelper.shareToWeibo(activity, values[0] + " " + values[2]);
                                                        } else {
                                                            if (true != path.endsWith("whatsapp")) {
                                                                break notShared;
                                                            }
                                                            shareResult = ShareHelper.shareToWhatsApp(activity, values[0] + " " + values[2]);
                                                        }
                                                        handled = shareResult.enabled;
                                                        if (!handled) {
                                                            String resultMessage = shareResult.message;
                                                            if (!TextUtils.isEmpty(resultMessage)) {
                                                                Toast.makeText(activity, resultMessage, 0).show();
                                                            }
                                                        }
                                                        break shared;
                                                    }
                                                }
                                            }
                                        }
                                        // Reached through break notShared, or by a share host
                                        // whose path or query did not match; the WebView loads the
                                        // URL.
                                        handled = false;
                                    }
                                } else {
                                    // about:blank with no activity is treated as an ordinary link.
                                    // In a single-pane layout the item pager moves to page 0, and
                                    // a missing pager also makes it an ordinary link; otherwise
                                    // true is returned and about:blank is not loaded.
                                    if (activity == null) {
                                        break unhandledLink;
                                    }
                                    if (true != activity.hasTwoPanes()) {
                                        ViewPager pager = activity.itemPager;
                                        if (pager == null) {
                                            break unhandledLink;
                                        }
                                        pager.setCurrentItem(0);
                                    }
                                }
                                break done;
                            }
                        }
                        // A tapped link (hit type 7 or 8) leads away from the item, so the star,
                        // delete, email and share buttons are hidden (8 is View.GONE). gesture is
                        // null on the older callback and counts as a tap.
                        WebView.HitTestResult hitTestResult = view.getHitTestResult();
                        if (hitTestResult != null) {
                            int type = hitTestResult.getType();
                            if ((7 == type || 8 == type) && (gesture == null || true == gesture.booleanValue())) {
                                detailsFragment.setStarredVisibility(8);
                                detailsFragment.setDeletedButtonsVisibility(8);
                                View headerView = detailsFragment.toolbarEmailButton;
                                if (headerView != null) {
                                    headerView.setVisibility(8);
                                }
                                View footerView = detailsFragment.controlPanelEmailButton;
                                if (footerView != null) {
                                    footerView.setVisibility(8);
                                }
                                detailsFragment.setShareButtonVisibility(8);
                            }
                        }
                    }
                }
                handled = false;
            }
            // loadingPending is cleared for every URL the WebView will load itself, which makes
            // onReceivedError skip its fallback for that page.
            if (!handled) {
                detailsFragment.loadingPending = false;
            }
            return handled;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ChannelItemDetailsFragment detailsFragment = fragment;
            // clearHistoryPending is set by onReceivedError; the history is cleared on the next
            // finished page and the flag reset so it happens only once.
            if (true == detailsFragment.clearHistoryPending) {
                view.clearHistory();
                detailsFragment.clearHistoryPending = false;
            }
            // A finished page always ends with a full, hidden progress bar, whatever
            // onProgressChanged last set.
            ProgressBar bar = detailsFragment.progressBar;
            if (bar != null) {
                bar.setProgress(100);
                bar.setVisibility(8);
            }
            // With the navigation panel enabled, the control fade restarts on each finished page
            // unless one is already running.
            if (2 == (PreferenceStore.NumericSettings.getNavigationControls() & 2)) {
                Animation animation = detailsFragment.fadeAnimation;
                if (animation != null && (!animation.hasStarted() || true == animation.hasEnded())) {
                    animation.setStartTime(System.currentTimeMillis());
                    Iterator iterator = detailsFragment.controlPanelViews.iterator();
                    while (iterator.hasNext()) {
                        View iconButton = (AppCompatImageView) iterator.next();
                        if (iconButton == null) {
                            continue;
                        }
                        iconButton.startAnimation(animation);
                    }
                }
            }
            // Web pages get the viewport script when the scale setting is not 100 percent, and
            // have embedded media stopped right after loading when automatic playback is off.
            // Other URLs are only scrolled to the top.
            if (true == "http".regionMatches(true, 0, url, 0, 4)) {
                if (100 != PreferenceStore.NumericSettings.getWebViewScaleInPercent()) {
                    view.loadUrl(ChannelItemDetailsFragment.buildViewportScript(false));
                }
                if (!PreferenceStore.ChannelSettings.isPlayMediaAuto()) {
                    view.postDelayed(new StopEmbeddedMediaRunnable(view), 0L);
                }
            } else {
                view.scrollTo(0, 0);
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            ChannelItemDetailsFragment detailsFragment = fragment;
            ProgressBar bar = detailsFragment.progressBar;
            if (bar != null) {
                bar.setProgress(0);
                bar.setVisibility(0);
            }
            // about:blank is not recorded, so pendingUrl keeps naming the last real page for
            // interceptRequest and onReceivedError.
            if (!"about:blank".equals(url)) {
                detailsFragment.pendingUrl = url;
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            ChannelItemDetailsFragment detailsFragment = fragment;
            // Only a failure of the page being loaded as the item, while loadingPending is set,
            // leads to the fallback; failures of other URLs are ignored.
            if (detailsFragment.loadingPending && detailsFragment.pendingUrl.equals(failingUrl)) {
                AppCompatActivity hostActivity = (AppCompatActivity) detailsFragment.getActivity();
                if (hostActivity != null) {
                    // With a host activity, the fallback applies only when the bound channel's
                    // online reading setting is 8, and a long toast (1 is Toast.LENGTH_LONG)
                    // reports the unreachable link. Without an activity the fallback runs with no
                    // toast.
                    if (8 != PreferenceStore.ChannelSettings.getOnlineReading(LabelChannelHelper.getBoundedChannel())) {
                        return;
                    }
                    Toast.makeText(hostActivity, R.string.message_info_itemLinkUnreachable, 1).show();
                }
                // Timers the fragment had paused are resumed, with the view itself, before
                // loading, and the flag is cleared.
                if (true == detailsFragment.timersPaused) {
                    view.resumeTimers();
                    view.onResume();
                    detailsFragment.timersPaused = false;
                }
                // Loading stops, the view is blanked and its history is cleared at the next
                // finished page. 250 ms later the current item's own HTML, built with buildHtml
                // and 1, is loaded through loadHtmlWithRetry with 6.
                view.stopLoading();
                view.loadUrl("about:blank");
                detailsFragment.clearHistoryPending = true;
                view.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // The current item comes from archiveHolder or channelHolder by
                        // cursorAdapterType; without a cursor adapter the item is null and
                        // buildHtml receives null.
                        int adapterType = ChannelHolders.cursorAdapterType;
                        BaseItem item;
                        ObservableHolder holder;
                        if (adapterType != 1) {
                            if (adapterType != 2) {
                                if (ChannelHolders.cursorAdapter != null) {
                                    String errorMessage = androidx.activity.i_2.j(new StringBuilder("unknown cursor adapter type ("),
                                            ChannelHolders.cursorAdapterType, ")");
                                    AnalyticsLogger.logError("rujXkCZVbvHvXgR5XjMPs2XL", "UnsupportedOperation", "itemCursor", errorMessage);
                                    throw new UnsupportedOperationException(errorMessage.concat(" at rujXkCZVbvHvXgR5XjMPs2XL"));
                                }
                                item = null;
                            } else {
                                holder = ChannelHolders.channelHolder;
                                item = (BaseItem) holder.getValue();
                            }
                        } else {
                            holder = ChannelHolders.archiveHolder;
                            item = (BaseItem) holder.getValue();
                        }
                        StringBuilder html = ItemWebViewClient.this.fragment.buildHtml(item, 1);
                        ItemWebViewClient.this.fragment.loadHtmlWithRetry(view, html.toString(), 6);
                    }
                }, 250L);
            }
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String logMessage;
            // Only GET requests with an http or https scheme are routed through interceptRequest
            // with the request's own headers; everything else is logged and left to the WebView.
            if (!"GET".equalsIgnoreCase(request.getMethod())) {
                String urlMessage = "print:getUrl():" + request.getUrl();
                Log.w("g$g", urlMessage);
                logMessage = "print:getMethod():" + request.getMethod();
            } else {
                Uri uri = request.getUrl();
                String emptyUrl = "";
                if ("http".regionMatches(true, 0, uri == null ? "" : uri.getScheme(), 0, 4)) {
                    return interceptRequest(view, uri != null ? uri.toString() : emptyUrl, request.getRequestHeaders());
                }
                logMessage = StringUtils.concat(new StringBuilder("print:protocal:neither http nor https ("),
                        uri == null ? "null" : uri.toString(), ")");
            }
            Log.w("g$g", logMessage);
            return null;
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The newer callback passes whether the user gestured; the older String form passes
            // null, which handleUrl treats as a gesture.
            return handleUrl(view, request.getUrl().toString(), request.hasGesture());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url, null);
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Forwards to the four-argument form, so both callback versions share one fallback
            // path.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response;
            // The legacy callback has no request headers, so a new empty map is passed for
            // interceptRequest to add Cache-Control to.
            if (!"http".regionMatches(true, 0, url, 0, 4)) {
                Log.w("g$g", "print:protocal:neither http nor https");
                response = null;
            } else {
                response = interceptRequest(view, url, new HashMap<>(5));
            }
            return response;
        }

        public ItemWebViewClient(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Switches the detail view between the item's HTML content and its web page on click, and
     * stores the choice as the online reading setting.
     */
    public static final class ItemViewClickListener implements View.OnClickListener {
        public final ChannelItemDetailsFragment fragment;

        @Override
        public final void onClick(View view) {
            // The current item comes from archiveHolder (type 1) or channelHolder (type 2); with
            // no item, or no host activity, only a log line is written.
            int adapterType = ChannelHolders.cursorAdapterType;
            String holderName;
            BaseItem item;
            if (adapterType != 1) {
                if (adapterType != 2) {
                    if (ChannelHolders.cursorAdapter != null) {
                        String errorMessage = androidx.activity.i_2.j(new StringBuilder("unknown cursor adapter type ("),
                                ChannelHolders.cursorAdapterType, ")");
                        AnalyticsLogger.logError("HUjzKBVuSwh6yucVnsbkXerH", "UnsupportedOperation", "itemCursor", errorMessage);
                        throw new UnsupportedOperationException(errorMessage.concat(" at HUjzKBVuSwh6yucVnsbkXerH"));
                    }
                    holderName = ChannelHolders.emptyItemKey;
                    item = null;
                } else {
                    item = ChannelHolders.channelHolder.getValue();
                    holderName = ChannelHolders.channelItemKey;
                }
            } else {
                item = ChannelHolders.archiveHolder.getValue();
                holderName = ChannelHolders.archiveItemKey;
            }
            String logMessage;
            if (item == null) {
                logMessage = androidx.activity.i_2.h("print:", holderName, ":it's value is found null;it will be returned");
            } else {
                AppCompatActivity hostActivity = (AppCompatActivity) fragment.getActivity();
                if (hostActivity != null) {
                    ChannelObj channel = LabelChannelHelper.getBoundedChannel();
                    // When PlaybackStateStore.enabled is true the HTML version of the item is
                    // loaded and online reading set to 0; otherwise the web page is loaded and
                    // online reading set to 8. Settings mode 2 stores the value for the bound
                    // channel and mode 1 for the all-channels object; any other mode is
                    // unsupported.
                    if (true == AppHelper.PlaybackStateStore.enabled) {
                        fragment.loadHtmlItemDelayed(item, PreferenceStore.CacheSettings.shouldLoadCacheFirst());
                        Toast.makeText(hostActivity, R.string.menu_item_showRssContent, 0).show();
                        int settingsMode = PreferenceStore.SyncState.getRunCount();
                        if (2 == settingsMode) {
                            PreferenceStore.ChannelSettings.setOnlineReading(0, channel);
                            return;
                        }
                        if (1 != settingsMode) {
                            String errorMessage = androidx.activity.i_2.f("unknown settings mode (", settingsMode, ")");
                            AnalyticsLogger.logError("QmHmYPPyPd4vbfvCArD25Cxz", "UnsupportedOperation", "PreferenceObj", errorMessage);
                            throw new UnsupportedOperationException(errorMessage.concat(" at QmHmYPPyPd4vbfvCArD25Cxz"));
                        }
                        PreferenceStore.ChannelSettings.setOnlineReading(0, ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext));
                        return;
                    }
                    fragment.loadItemDelayed(item, PreferenceStore.CacheSettings.shouldLoadCacheFirst());
                    Toast.makeText(hostActivity, R.string.menu_item_showWebContent, 0).show();
                    int settingsMode = PreferenceStore.SyncState.getRunCount();
                    if (2 == settingsMode) {
                        PreferenceStore.ChannelSettings.setOnlineReading(8, channel);
                        return;
                    }
                    if (1 != settingsMode) {
                        String errorMessage = androidx.activity.i_2.f("unknown settings mode (", settingsMode, ")");
                        AnalyticsLogger.logError("7vAPcVnDvyDQjnahHdSrMuZ6", "UnsupportedOperation", "PreferenceObj", errorMessage);
                        throw new UnsupportedOperationException(errorMessage.concat(" at 7vAPcVnDvyDQjnahHdSrMuZ6"));
                    }
                    PreferenceStore.ChannelSettings.setOnlineReading(8, ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext));
                    return;
                }
                AnalyticsLogger.logWarn("xyyGmB2UqRkH5dCbC2LdzFQz", "ChannelItemList", "getActivity", "hostActivity:null");
                logMessage = "print:hostActivity:null:xyyGmB2UqRkH5dCbC2LdzFQz";
            }
            Log.w("g$e", logMessage);
        }

        public ItemViewClickListener(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Background thread that moves through the item cursor by a step in a direction, skips items
     * that are not to be shown, and posts the item it lands on to channelHolder or archiveHolder.
     * Direction, step and mode are read from AppHelper.PlaybackStateStore on each pass. Passes
     * repeat while an item was skipped or the mode is 1; any missing state, closed cursor or
     * detached fragment ends the thread.
     */
    public static final class ItemNavigationThread extends Thread {
        /**
         * database, query and cursor are set at the start of each pass and read by
         * loadCurrentItem, which casts them by cursorAdapterType, so their kinds must match that
         * type.
         */
        public DatabaseTransaction database;
        public QueryBuilder query;
        public Cursor cursor;
        /**
         * direction is -1 for backward and any other value for forward; step is how many rows one
         * pass moves.
         */
        public Integer direction;
        public Integer readingMode;
        public int step;
        /**
         * total is the row count from the CursorRow's KEY_5, and startPosition is where the pass
         * began, restored when a skip reaches an end.
         */
        public int total;
        public int startPosition;
        /**
         * position is the cursor row under consideration; it starts from
         * ChannelHolders.cursorPosition.
         */
        public int position;
        public final ChannelItemDetailsFragment fragment;
        /**
         * skipReadingTimeout, set to true by the constructor, turns off the per-item wait in run.
         * advance false makes a pass examine the current position without stepping first.
         */
        public final boolean skipReadingTimeout;
        public final boolean advance;

        public ItemNavigationThread(ChannelItemDetailsFragment fragment, boolean advance) {
            CursorRow<Cursor> cursorRow = (CursorRow) ChannelHolders.cursorHolder.getValue();
            this.fragment = fragment;
            skipReadingTimeout = true;
            this.advance = advance;
        }

        /**
         * Runs on the UI thread after a pass. It lets the current item holder dispatch when it
         * reports done, stops automatic reading at an end of the list, and shows message as a
         * short toast when it is not empty.
         */
        public static void onNavigated(ItemNavigationThread thread, boolean reachedEnd, String message) {
            FragmentActivity activity = thread.fragment.getActivity();
            if (activity == null) {
                Log.w("g$d", "print:context:null;it will be returned");
            } else {
                int adapterType = ChannelHolders.cursorAdapterType;
                ObservableHolder holder;
                if (adapterType != 1) {
                    if (adapterType != 2) {
                        if (ChannelHolders.cursorAdapter != null) {
                            String errorMessage = androidx.activity.i_2.j(new StringBuilder("unknown cursor adapter type ("),
                                    ChannelHolders.cursorAdapterType, ")");
                            AnalyticsLogger.logError("kTSavhyMp5UQZgkBmSqHeDhX", "UnsupportedOperation", "itemCursor", errorMessage);
                            throw new UnsupportedOperationException(errorMessage.concat(" at kTSavhyMp5UQZgkBmSqHeDhX"));
                        }
                    } else {
                        holder = ChannelHolders.channelHolder;
                        if (true == holder.isDone()) {
                            holder.dispatch();
                        }
                    }
                } else {
                    holder = ChannelHolders.archiveHolder;
                    if (true == holder.isDone()) {
                        holder.dispatch();
                    }
                }
                // At an end, the play state and mode are set to 0 when the mode is unset or 1, so
                // automatic reading stops there.
                if (true == reachedEnd) {
                    String modeKey = AppHelper.PlaybackStateStore.playModeKey;
                    Integer mode = (Integer) AppHelper.PlaybackStateStore.get(modeKey);
                    if (mode == null || 1 == mode.intValue()) {
                        String autoReadingKey = AppHelper.PlaybackStateStore.playStateKey;
                        AppHelper.PlaybackStateStore.put(0, autoReadingKey);
                        AppHelper.PlaybackStateStore.put(0, modeKey);
                    }
                }
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(activity, message, 0).show();
                }
            }
        }

        /**
         * Reports whether position is at an end in the current direction: the first row going
         * backward or the last row going forward. The Result is always enabled; its value is TRUE
         * at an end, with the matching message, and FALSE otherwise, with an empty message.
         * Example: total 10, going forward, position 9 gives TRUE with the last-item text.
         */
        public final Result<Boolean> checkBoundary() {
            Result result = new Result<>(Boolean.FALSE, false);
            Resources resources;
            // When the fragment is not attached, the application's resources supply the strings.
            if (!fragment.isAdded()) {
                resources = AppHelper.AppContextHolder.appResources;
            } else {
                resources = fragment.getResources();
            }
            StringBuilder promptMessage = new StringBuilder();
            if (-1 == direction.intValue()) {
                if (position <= 0) {
                    if (promptMessage.length() == 0) {
                        promptMessage.append(resources.getString(R.string.channelItemDetails_message_firstItem1));
                    }
                    result.value = Boolean.TRUE;
                }
            } else if (position + 1 >= total) {
                if (promptMessage.length() == 0) {
                    promptMessage.append(resources.getString(R.string.channelItemDetails_message_lastItem1));
                }
                result.value = Boolean.TRUE;
            }
            result.enabled = true;
            result.message = promptMessage.toString();
            return result;
        }

        /**
         * Moves the shared cursor to position, publishes it as ChannelHolders.cursorPosition and
         * fills a pooled item from the row: a ChannelItem for adapter type 2, an ArchiveItem for
         * type 1. run calls it under the cursor's lock and returns the item to its pool when it is
         * skipped. A row that cannot be read yields an item with id -1.
         */
        public final BaseItem loadCurrentItem() {
            // A position the cursor cannot reach is an illegal state, logged with the position and
            // the total.
            if (true != cursor.moveToPosition(position)) {
                String errorMessage = "failed to move cursor to position " + position + " out of " + total;
                AnalyticsLogger.logError("bA3pjKyYBLAaPXTT9gM2R6t4", "IllegalState", "itemCursor", errorMessage);
                throw new IllegalStateException(errorMessage.concat(" at bA3pjKyYBLAaPXTT9gM2R6t4"));
            }
            ChannelHolders.cursorPosition = position;
            BaseItem item;
            if (2 == ChannelHolders.cursorAdapterType) {
                ChannelItem channelItem = ChannelItemPool.acquire("JrE7n3ZZwBuq5vHNVqhAVEzQ");
                item = channelItem;
                if (ChannelItemService.refreshItemFromCursor((TransactionManager) database, (JoinQuery2) query, cursor, channelItem) != null) {
                    return item;
                }
            } else {
                if (1 != ChannelHolders.cursorAdapterType) {
                    String errorMessage = androidx.activity.i_2.j(new StringBuilder("unknown cursor adapter type ("), ChannelHolders.cursorAdapterType,
                            ")");
                    AnalyticsLogger.logError("LbB5BJGLMnm5EV26f75WkpxZ", "UnsupportedOperation", "itemCursor", errorMessage);
                    throw new UnsupportedOperationException(errorMessage.concat(" at LbB5BJGLMnm5EV26f75WkpxZ"));
                }
                ArchiveItem archiveItem;
                // ArchiveItems come from MiscPool.pool under both the class lock and the pool's
                // own lock.
                synchronized (MiscPool.class) {
                    ObjectPool<ArchiveItem> pool = MiscPool.pool;
                    synchronized (pool) {
                        archiveItem = (ArchiveItem) pool.acquire("yr8CGugDk5sBLkgBY3BjMNaR");
                        item = archiveItem;
                    }
                }
                if (CursorMapper.readItem((DatabaseHelper) database, (JoinQuery) query, cursor, archiveItem) != null) {
                    return item;
                }
            }
            item.id = -1L;
            return item;
        }

        @Override
        public final void run() {
            // Priority 10 is THREAD_PRIORITY_BACKGROUND, so navigation does not compete with the
            // UI thread.
            android.os.Process.setThreadPriority(10);
            this.position = ChannelHolders.cursorPosition;
            int goNext;
            do {
                // Each pass starts by checking the activity; a detached fragment ends the thread.
                Activity activity = (AppCompatActivity) this.fragment.getActivity();
                if (activity == null) {
                    AnalyticsLogger.logWarn("6yhpSwKCaSctwBRPPcxFxkxe", "ChannelItemList", "getActivity", "hostActivity:null");
                    Log.w("g$d", "print:hostActivity:null:6yhpSwKCaSctwBRPPcxFxkxe");
                    return;
                }
                QueryBuilder itemQuery;
                // A fresh database helper and an empty query of the adapter's kind are built on
                // each pass for loadCurrentItem; the archive query selects the CursorMapper
                // columns with the id condition equal to -1.
                if (2 == ChannelHolders.cursorAdapterType) {
                    database = new TransactionManager(activity, 1);
                    itemQuery = ItemDao.newJoinQuery();
                } else {
                    if (1 != ChannelHolders.cursorAdapterType) {
                        String errorMessage = androidx.activity.i_2.j(new StringBuilder("unknown cursor adapter type ("),
                                ChannelHolders.cursorAdapterType, ")");
                        AnalyticsLogger.logError("buJxSTQT6v7zM5NygVJqGGVw", "UnsupportedOperation", "itemCursor", errorMessage);
                        throw new UnsupportedOperationException(errorMessage.concat(" at buJxSTQT6v7zM5NygVJqGGVw"));
                    }
                    database = new DatabaseHelper(activity);
                    JoinQuery archiveQuery = new JoinQuery(4);
                    itemQuery = archiveQuery;
                    itemQuery.setProjection(androidx.datastore.preferences.protobuf.n_2.q(CursorMapper.columns));
                    archiveQuery.whereIdEquals(" = ", -1L);
                }
                query = itemQuery;
                // The shared cursor and the total come from the CursorRow in cursorHolder; without
                // a row, or without its cursor, the thread ends.
                CursorRow cursorRow = (CursorRow) ChannelHolders.cursorHolder.getValue();
                goNext = 0;
                int cursorReady;
                cursorCheck: {
                    StringBuilder builder;
                    String suffix;
                    if (cursorRow == null) {
                        builder = new StringBuilder("print:");
                        builder.append(ChannelHolders.cursorHolderKey);
                        suffix = ":null;it will be returned";
                    } else {
                        if ((this.cursor = (Cursor) cursorRow.source) != null) {
                            this.total = cursorRow.getInt(CursorRow.KEY_5);
                            startPosition = this.position;
                            cursorReady = 1;
                            break cursorCheck;
                        }
                        builder = new StringBuilder("print:");
                        builder.append(ChannelHolders.cursorHolderKey);
                        suffix = ":it's cursor is found null;it will be returned";
                    }
                    String logMessage = builder.append(suffix).toString();
                    Log.w("g$d", logMessage);
                    cursorReady = 0;
                }
                if (cursorReady == 0) {
                    return;
                }
                // Direction, mode and step must all be present in PlaybackStateStore; the first
                // one missing is logged by its key and ends the thread.
                String key = AppHelper.PlaybackStateStore.playDirectionKey;
                Integer directionValue = (Integer) AppHelper.PlaybackStateStore.get(key);
                int statesReady;
                stateCheck: {
                    StringBuilder builder;
                    if (directionValue == null) {
                        builder = new StringBuilder("print:");
                    } else {
                        direction = directionValue;
                        key = AppHelper.PlaybackStateStore.playModeKey;
                        Integer modeValue = (Integer) AppHelper.PlaybackStateStore.get(key);
                        if (modeValue == null) {
                            builder = new StringBuilder("print:");
                        } else {
                            readingMode = modeValue;
                            key = AppHelper.PlaybackStateStore.playStepKey;
                            Integer stepValue = (Integer) AppHelper.PlaybackStateStore.get(key);
                            if (stepValue != null) {
                                step = stepValue;
                                int directionInt = direction;
                                boolean advance = this.advance;
                                int newPosition;
                                // Backward: step back when advancing, then clamp a negative
                                // position to 0 and one at or past total to total-1. Example:
                                // position 1 and step 3 give -2, clamped to 0.
                                if (-1 == directionInt) {
                                    if (true == advance) {
                                        this.position -= step;
                                    }
                                    int current = this.position;
                                    if (current >= 0) {
                                        int count = this.total;
                                        if (count <= current) {
                                            count--;
                                            this.position = count;
                                        }
                                    } else {
                                        newPosition = 0;
                                        this.position = newPosition;
                                    }
                                } else {
                                    // Forward: step on when advancing, then clamp past the end to
                                    // total-1, or to 0 for an empty list, and anything at or below
                                    // 0 to 0. Example: total 10, position 8 and step 3 give 11,
                                    // clamped to 9.
                                    if (true == advance) {
                                        this.position += step;
                                    }
                                    int current = this.position;
                                    newPosition = this.total;
                                    if (current + 1 > newPosition) {
                                        if (newPosition > 0) {
                                            newPosition--;
                                        } else {
                                            newPosition = 0;
                                        }
                                        this.position = newPosition;
                                    } else if (current <= 0) {
                                        newPosition = 0;
                                        this.position = newPosition;
                                    }
                                }
                                statesReady = 1;
                                break stateCheck;
                            }
                            builder = new StringBuilder("print:");
                        }
                    }
                    String logMessage = StringUtils.concat(builder, key, ":null;it will be returned");
                    Log.w("g$d", logMessage);
                    statesReady = 0;
                }
                if (statesReady == 0) {
                    return;
                }
                Cursor lockCursor = this.cursor;
                BaseItem item;
                // The cursor is read under its own lock, which toggleItemRead also takes on the
                // label cursor; a cursor closed meanwhile ends the thread.
                synchronized (lockCursor) {
                    if (true == this.cursor.isClosed()) {
                        return;
                    }
                    item = loadCurrentItem();
                }
                int skip;
                // Skip rules: a row that could not be read (id -1) and status 16777216 are
                // skipped; statuses 0, 1 and 8 are shown.
                if (-1L != item.id.longValue()) {
                    int status = item.layoutType;
                    if (status != 0 && status != 1) {
                        if (status != 2) {
                            if (status != 4) {
                                if (status != 8) {
                                    if (status != 16777216) {
                                        String errorMessage = String.format(Locale.ENGLISH, "unknown item status (0x%08X)",
                                                Integer.valueOf(status));
                                        AnalyticsLogger.logError("pKYG2QaFvpKM2ws5yRGS4cby", "UnsupportedOperation", "ChannelItemObj",
                                                errorMessage);
                                        throw new UnsupportedOperationException(errorMessage.concat(" at pKYG2QaFvpKM2ws5yRGS4cby"));
                                    }
                                    skip = 1;
                                } else {
                                    skip = 0;
                                }
                            } else {
                                // An unread item (4) must be a ChannelItem. Unless its id is in
                                // pendingCursors, it is marked read through toggleItemRead as it
                                // is reached, and it is skipped only when that call reports
                                // 16777216.
                                if (!(item instanceof ChannelItem)) {
                                    if (item instanceof ArchiveItem) {
                                        String errorMessage = "unexpected item object (" + item.getClass().getName() + ")";
                                        AnalyticsLogger.logError("afyJHHcutkftWREdFfvsxm7a", "IllegalState", "BaseItemObj", errorMessage);
                                        throw new IllegalStateException(errorMessage.concat(" at afyJHHcutkftWREdFfvsxm7a"));
                                    }
                                    String errorMessage = "unknown item object (" + item.getClass().getName() + ")";
                                    AnalyticsLogger.logError("5F4V77jetNU67TNj3gRc9DQx", "UnsupportedOperation", "BaseItemObj", errorMessage);
                                    throw new UnsupportedOperationException(errorMessage.concat(" at 5F4V77jetNU67TNj3gRc9DQx"));
                                }
                                if (!ChannelHolders.pendingCursors.contains(item.id) && 16777216 == ((int[]) ChannelItemUtils.toggleItemRead((ChannelItem) item).value)[0]) {
                                    skip = 1;
                                } else {
                                    skip = 0;
                                }
                            }
                        } else {
                            // A read item (2) is shown only when its feed's show-items-marked-as
                            // mask includes status 2, or when it is the selected item. The
                            // temporary feed channel built for the lookup goes back to
                            // LabelChannelPool.
                            if (!(item instanceof ChannelItem)) {
                                if (item instanceof ArchiveItem) {
                                    String errorMessage = "unexpected item object (" + item.getClass().getName() + ")";
                                    AnalyticsLogger.logError("d6HMzxGLy6WQ7V2zDTTkyUZw", "IllegalState", "BaseItemObj", errorMessage);
                                    throw new IllegalStateException(errorMessage.concat(" at d6HMzxGLy6WQ7V2zDTTkyUZw"));
                                }
                                String errorMessage = "unknown item object (" + item.getClass().getName() + ")";
                                AnalyticsLogger.logError("RCR3ujK9Nbk9erQ3NPNMBSjD", "UnsupportedOperation", "BaseItemObj", errorMessage);
                                throw new UnsupportedOperationException(errorMessage.concat(" at RCR3ujK9Nbk9erQ3NPNMBSjD"));
                            }
                            ChannelObj feedChannel = ChannelObj.createChannel(activity, 32, ((ChannelItem) item).channelId, "", item.label);
                            int statusMask = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(feedChannel);
                            LabelChannelPool.release(feedChannel, "eFA3Wq2HESrKLPS3KP6Mb6Zw");
                            if ((status & statusMask) == 0 && !item.id.equals(LabelChannelHelper.selectedItemId)) {
                                skip = 1;
                            } else {
                                skip = 0;
                            }
                        }
                    } else {
                        skip = 0;
                    }
                } else {
                    skip = 1;
                }
                // A skipped item goes back to its pool and the next pass moves on, unless the
                // position is at an end; then the start position is restored and the UI is told
                // the end was reached.
                if (1 == skip) {
                    if (item instanceof ChannelItem) {
                        ChannelItemPool.release((ChannelItem) item, "ReETj3FzKQLhwezzXWn2kY5j");
                    } else {
                        if (!(item instanceof ArchiveItem)) {
                            String errorMessage = "unknown item object (" + item.getClass().getName() + ")";
                            AnalyticsLogger.logError("mjJNDfyBUfY2C7AEmacDJ98F", "UnsupportedOperation", "BaseItemObj", errorMessage);
                            throw new UnsupportedOperationException(errorMessage.concat(" at mjJNDfyBUfY2C7AEmacDJ98F"));
                        }
                        MiscPool.release((ArchiveItem) item, "6CLQ6jmRd9WM9NhnPqGEgDxS");
                    }
                    Result boundary = checkBoundary();
                    if (true == ((Boolean) boundary.value).booleanValue()) {
                        ChannelHolders.cursorPosition = this.position = startPosition;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                String message = boundary.message;
                                ItemNavigationThread.onNavigated(ItemNavigationThread.this, true, message);
                            }
                        });
                        return;
                    }
                    goNext = 1;
                } else {
                    // A shown item is posted to its holder with code 2, the UI is told whether
                    // this is an end, and invalidateOptionsMenu refreshes the menu for the new
                    // item.
                    if (item instanceof ChannelItem) {
                        ChannelItem channelItem = (ChannelItem) item;
                        ChannelHolders.channelHolder.postNotification(channelItem, 2, null);
                    } else {
                        if (!(item instanceof ArchiveItem)) {
                            String errorMessage = "unknown item object (" + item.getClass().getName() + ")";
                            AnalyticsLogger.logError("QaSzwLNRG6tbKsymJVvPHggu", "UnsupportedOperation", "BaseItemObj", errorMessage);
                            throw new UnsupportedOperationException(errorMessage.concat(" at QaSzwLNRG6tbKsymJVvPHggu"));
                        }
                        ArchiveItem archiveItem = (ArchiveItem) item;
                        ChannelHolders.archiveHolder.postNotification(archiveItem, 2, null);
                    }
                    Result boundary = checkBoundary();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            Result navigation = boundary;
                            boolean reachedEnd = (Boolean) navigation.value;
                            String message = navigation.message;
                            ItemNavigationThread.onNavigated(ItemNavigationThread.this, reachedEnd, message);
                        }
                    });
                    ((MainActivity2) activity).invalidateOptionsMenu();
                    // When the timeout is not skipped, the thread waits one second at a time up to
                    // readingTimeout seconds. A mode of 0, a missing mode or an interrupt ends the
                    // whole thread; reaching the timeout lets the next pass run.
                    if (!skipReadingTimeout) {
                        int timeout = (Integer) PrefDefaults.defaults.get("readingTimeout");
                        int elapsed = 0;
                        while (true) {
                            int stop;
                            if (elapsed < timeout) {
                                waitStep: {
                                    try {
                                        Thread.sleep(1000L);
                                    } catch (InterruptedException e) {
                                        String description = AnalyticsLogger.describeException(e);
                                        String errorMessage = androidx.activity.i_2.h("error:",
                                                androidx.datastore.preferences.protobuf.h_2.f(androidx.datastore.preferences.protobuf.h_2.h(description,
                                                ":"), item.primaryUrl, "geRUxFx7EVX7GXYx6x8VuRLa", "InterruptedException", description),
                                                ":geRUxFx7EVX7GXYx6x8VuRLa");
                                        Log.e("g$d",
                                                androidx.datastore.preferences.protobuf.h_2.i("g$d", errorMessage, "error:")
                                                .append(AppConstants.stackTraceOf(e)).toString());
                                        Thread.currentThread().interrupt();
                                        break waitStep;
                                    }
                                    String modeKey = AppHelper.PlaybackStateStore.playModeKey;
                                    Integer modeValue = (Integer) AppHelper.PlaybackStateStore.get(modeKey);
                                    if (modeValue == null) {
                                        String logMessage = androidx.activity.i_2.h("print:", modeKey, ":null;it will be returned");
                                        Log.w("g$d", logMessage);
                                    } else {
                                        readingMode = modeValue;
                                        if (modeValue.intValue() != 0) {
                                            elapsed++;
                                            continue;
                                        }
                                    }
                                }
                                stop = 1;
                            } else {
                                stop = 0;
                            }
                            if (1 == stop) {
                                return;
                            }
                            break;
                        }
                    }
                }
            } while (1 == goNext || 1 == readingMode.intValue());
        }
    }

    /**
     * Observer that shows a notified item in the detail WebView, then updates the title and
     * buttons on the UI thread.
     */
    public static final class ItemDetailsUpdateListener implements ValueObserver<BaseItem> {
        public final ChannelItemDetailsFragment fragment;

        /**
         * synchronized on the listener, so notifications are handled one at a time.
         */
        @Override
        public final synchronized void onNotify(BaseItem item, Object data) {
            AppCompatActivity hostActivity = (AppCompatActivity) fragment.getActivity();
            String logMessage;
            if (hostActivity == null) {
                AnalyticsLogger.logWarn("VQP7uVXDgPUC9GQvqNw5fLrB", "ChannelItemDetails", "update", "hostActivity:null");
                logMessage = "print:hostActivity:null;nothing will be updated to screen";
            } else {
                String refreshLink = "";
                boolean loadCacheFirst = PreferenceStore.CacheSettings.shouldLoadCacheFirst();
                // data, when present, is a Map that may carry mRefreshLink, a URL to load instead
                // of the item, and mShouldLoadCacheFirst, which overrides the cache preference.
                if (data != null) {
                    Map extras = (Map) data;
                    Object link = extras.get("mRefreshLink");
                    if (link != null) {
                        refreshLink = (String) link;
                    }
                    Object cacheFirst = extras.get("mShouldLoadCacheFirst");
                    if (cacheFirst != null) {
                        loadCacheFirst = (Boolean) cacheFirst;
                    }
                }
                ChannelItemDetailsFragment detailsFragment = fragment;
                WebView view = detailsFragment.webView;
                if (view != null) {
                    // A refresh link reloads that URL directly. Cache-first uses LOAD_DEFAULT
                    // (-1), otherwise LOAD_NO_CACHE (2); webCacheEnabled is set to match, so
                    // interceptRequest picks the Cache-Control header accordingly.
                    if (!TextUtils.isEmpty(refreshLink)) {
                        int cacheMode;
                        if (true == loadCacheFirst) {
                            fragment.webCacheEnabled = true;
                            cacheMode = -1;
                        } else {
                            fragment.webCacheEnabled = false;
                            cacheMode = 2;
                        }
                        view.getSettings().setCacheMode(cacheMode);
                        view.loadUrl(refreshLink);
                        view.scrollTo(0, 0);
                        return;
                    }
                    // A null item clears the view and skips the title and button update.
                    if (item == null) {
                        fragment.clearWebView();
                        return;
                    }
                    // Online reading 8 and 4 load the web page, 1 loads it only on Wi-Fi and the
                    // HTML version otherwise, and any other value loads the HTML version.
                    int offlineMode = PreferenceStore.ChannelSettings.getOnlineReading(LabelChannelHelper.getBoundedChannel());
                    if (8 == offlineMode) {
                        fragment.loadItemDelayed(item, loadCacheFirst);
                    } else if (4 != offlineMode) {
                        if (1 == offlineMode) {
                            if (true == CaptivePortalDetector.isWifiConnected(hostActivity)) {
                                fragment.loadItemDelayed(item, loadCacheFirst);
                            } else {
                                fragment.loadHtmlItemDelayed(item, loadCacheFirst);
                            }
                        } else {
                            fragment.loadHtmlItemDelayed(item, loadCacheFirst);
                        }
                    } else {
                        fragment.loadItemDelayed(item, loadCacheFirst);
                    }
                    view.scrollTo(0, 0);
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            AppCompatActivity activity = hostActivity;
                            int unset = 0;
                            if (activity == null) {
                                AnalyticsLogger.logWarn("LbZ3u6r4SWzDBKPcDtJQsuau", "ChannelItemDetails", "getActivity",
                                        "hostActivity:null");
                                Log.w("g$c", "print:hostActivity:null:LbZ3u6r4SWzDBKPcDtJQsuau");
                            } else {
                                // Titles come from the current CursorRow, so the count in the
                                // action bar matches the list.
                                String[] titles = ChannelItemUtils.buildChannelTitles(activity, (CursorRow) ChannelHolders.cursorHolder.getValue());
                                ((MainActivity2) hostActivity).updateActionBarTitle(titles[0], R.id.drawer_flow_channelItemListFragment, titles[1]);
                            }
                            // For feed items the starred field is queried again so the star
                            // reflects the database, then the status buttons are set. Archive
                            // items only set the delete button, state 1 when the status is not 0,
                            // and enable it.
                            if (2 == ChannelHolders.cursorAdapterType) {
                                int starred = ChannelItemService.queryIntField(new TransactionManager(hostActivity, 1), ItemDao.table.newDefaultItem(), item.id);
                                ItemDetailsUpdateListener.this.fragment.setStarredState(starred != 0 ? 1 : unset);
                                ChannelItemUtils.updateStatusButtons(ItemDetailsUpdateListener.this.fragment, item.layoutType);
                            } else {
                                if (1 != ChannelHolders.cursorAdapterType) {
                                    String errorMessage = androidx.activity.i_2.j(new StringBuilder("unknown cursor adapter type ("),
                                            ChannelHolders.cursorAdapterType, ")");
                                    AnalyticsLogger.logError("v9TSjd66Qj4Urjz9tN8rf4cg", "UnsupportedOperation", "itemCursor", errorMessage);
                                    throw new UnsupportedOperationException(errorMessage.concat(" at v9TSjd66Qj4Urjz9tN8rf4cg"));
                                }
                                ItemDetailsUpdateListener.this.fragment.setDeletedButtonState(item.layoutType != 0 ? 1 : unset);
                                ItemDetailsUpdateListener.this.fragment.setDeletedButtonsEnabled(true);
                            }
                        }
                    });
                    return;
                }
                logMessage = "print:this.webView:null;nothing will be updated to screen";
            }
            Log.w("g$c", logMessage);
        }

        public ItemDetailsUpdateListener(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }
    }
}
