/*
 * Gathers the subscription screens' logic: the preset-site browser, field validators and the
 * lookup behind adding a channel by URL. The preset-site browser covers the publisher spinner,
 * preset channel lookup, subscribed-state checks and copying the gzipped preset database out of
 * assets. The validators return a Result carrying either a value or a user-facing message.
 * FetchChannelClickListener normalizes a URL and starts ChannelFetchThread, which calls
 * fetchChannelDetails and opens an edit dialog wired to AddChannelClickListener. That listener and
 * EditChannelClickListener run validateTitle, validateAndCreateChannel, validatePublisher and
 * validateNotes in that order before writing. ToggleSubscriptionClickListener inserts or
 * unsubscribes whole preset groups and keeps the activity's pendingArgs map of per-feed states
 * current.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.activity.SubscriptionActivity2;

import app.channel.AlertDialogFragment;
import app.channel.ChannelListAdapter;
import app.channel.SingleLineSpinnerAdapter;
import app.channel.ChannelFilterOwner;
import app.channel.SpinnerItemSelectListener;
import app.channel.UnsubscribeDialogClickListener;

import app.channel3.BaseChannelItem;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.KeyValue;
import app.channel3.LabelChannelHelper;
import app.channel3.LabelRecord;
import app.channel3.PresetChannel;
import app.channel3.Result;
import app.channel3.SortableString;
import app.channel3.TitleHolder;

import app.channel2.ChannelStore;
import app.channel2.LabelStore;
import app.channel2.RecordQueries;

import app.database.DatabaseHolder;
import app.database.DatabaseTransaction;
import app.database.QueryBuilder;
import app.database.QuerySpec;
import app.database.SqliteOperations;
import app.database.T5010Query;
import app.database.TransactionManager;
import app.database.WhereClause;

import app.db.DatabaseHelper;
import app.db.PresetDbHelper;

import app.db.tables.ItemTable;
import app.db.tables.ItemTableConfig;
import app.db.tables.SiteTable;

import app.analytics.AnalyticsLogger;
import app.io.IoUtils;
import app.util.AppConstants;
import pool.ChannelItemPool;
import pool.LabelChannelPool;
import pool.LabelPool;
import app.prefs.helpers.UiHelper;
import app.prefs.PreferenceStore;
import okhttp3.OkHttpClient;
import web.resource.WebResourceHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class SubscriptionHelper {
    public static final int MARKER;

    static {
        MARKER = 0;
    }


    /**
     * Implemented by the edit and add listeners. The channel and the three text fields must be set
     * before their onClick runs, because once a field's validator passes the listener calls
     * setText on it and writes into the channel. setDialogFragment supplies the fragment that
     * onClick dismisses when it finishes.
     */
    public interface ChannelDialogCallbacks {
        void setChannel(ChannelObj channel);

        void setFields(AppCompatEditText titleEdit, AppCompatEditText publisherEdit, AppCompatEditText notesEdit);

        void setDialogFragment(AlertDialogFragment dialogFragment);
    }


    /**
     * A Runnable that needs its channel list before it runs: in ToggleSubscriptionClickListener,
     * run loops over the list given to setChannels, so a task started without one would fail on a
     * null list.
     */
    public interface ResultCallback extends Runnable {
        void setChannels(List<PresetChannel> channels);
    }


    /**
     * Fills the host's majorList with spinner entries from the preset site table, filtered by
     * country and categories, and picks an initial majorPosition if none is chosen yet.
     * hostFragment must be a PresetChannelFragment and mediaCategories must be non-null. Call this
     * before bindSpinner, which reads both fields.
     */
    public static void loadChannelSpinner(ChannelFilterOwner hostFragment, String selectedCountry,
                                          String[] mediaCategories) {
        int marker = RecordQueries.DEFAULT_ID;
        SQLiteDatabase database = new DatabaseHolder(1).readDatabase;
        HashMap columns = SiteTable.baseProjection;

        T5010Query t5010Query = new T5010Query(4, 0);
        t5010Query.condition = true;
        t5010Query.queryCount++;
        String[] aliases = t5010Query.tableAliases;
        t5010Query.addColumn(aliases[0], "");
        t5010Query.queryCount++;
        t5010Query.addColumn(aliases[0], "");

        // Each filter is optional: an empty or null country and an empty category array add no
        // condition.
        if (!TextUtils.isEmpty(selectedCountry)) {
            t5010Query.whereContainsLike(selectedCountry);
        }

        if (mediaCategories.length > 0) {
            t5010Query.whereAnyLike(mediaCategories);
        }

        t5010Query.addWhere(WhereClause.and(t5010Query.whereColumn0030Equals("1"), t5010Query.whereColumn0030Equals("")));
        t5010Query.whereDirty = true;
        t5010Query.whereClauses.add(QueryBuilder.likeClause(t5010Query.tableAliases[0], "", " <> ", "Root"));
        t5010Query.whereDirty = true;
        t5010Query.whereClauses.add(QueryBuilder.likeClause(t5010Query.tableAliases[0], "", " <> ", ""));

        t5010Query.addOrderColumn(t5010Query.tableAliases[0], "", " ASC");
        t5010Query.addOrderColumn(t5010Query.tableAliases[0], "", " ASC");

        // A null cursor or zero rows yields an empty list, without even the leading ALL entry.
        Cursor cursor = SqliteOperations.query(database, t5010Query);
        List publisherList;
        int itemCount;
        if (null == cursor) {
            publisherList = new ArrayList<>(0);
        } else {
            try {
                itemCount = cursor.getCount();
                if (itemCount <= 0) {
                    publisherList = new ArrayList<>(0);
                } else {

                    // Each text_alls entry is a comma pair of country and caption. The first whose
                    // country equals selectedCountry supplies the ALL caption, so an entry
                    // "XX,Everything" with country "XX" gives "Everything". Otherwise the generic
                    // text_all string is used.
                    String defaultText = null;
                    String[] items = AppHelper.AppContextHolder.appResources.getStringArray(R.array.text_alls);
                    for (String item : items) {
                        String[] parts = item.split(",");
                        if (true == parts[0].equals(selectedCountry)) {
                            defaultText = parts[1];
                            break;
                        }
                    }

                    if (null == defaultText) {

                        defaultText = AppHelper.AppContextHolder.appResources.getString(R.string.text_all);
                    }

                    // When rows exist, index 0 is always the ALL entry, so cursor row i lands at
                    // list position i + 1.
                    ArrayList<SortableString> entries = new ArrayList<>(itemCount);
                    entries.add(new SortableString(
                            new String[]{"ALL", null}, defaultText));

                    int labelColumnIndex = cursor.getColumnIndex("");
                    int labelIdColumnIndex = cursor.getColumnIndex("");
                    for (int i = 0; i < itemCount; i++) {
                        cursor.moveToPosition(i);

                        String labelValue = cursor.getString(labelColumnIndex);

                        String labelId = cursor.getString(labelIdColumnIndex);
                        // The key is {value, id} and the shown text is the id when one is present,
                        // else the value. A row with value "A" and an empty id shows "A" with key
                        // {"A", null}.
                        entries.add((true == TextUtils.isEmpty(labelId)) ?
                                new SortableString(new String[]{labelValue, null}, labelValue)
                                : new SortableString(new String[]{labelValue, labelId}, labelId));
                    }
                    publisherList = entries;
                }
            } finally {
                cursor.close();
            }
        }

        PresetChannelFragment fragment = (PresetChannelFragment) hostFragment;
        fragment.majorList = publisherList;
        // Only an unset position (-1) is replaced, so a selection kept across reloads survives.
        // positions has one more slot than keys, preset to 0, as the last fallback.
        if (-1 == fragment.majorPosition) {
            // preselect the stored publisher, else "ALL", else the first entry
            String selectedPublisher = fragment.selectedMajorName;
            String[] keys;
            int[] positions;
            if (true != TextUtils.isEmpty(selectedPublisher) && true != "ALL".equals(selectedPublisher)) {
                keys = new String[]{selectedPublisher, "ALL"};
                positions = new int[]{-1, -1, 0};
            } else {
                keys = new String[]{"ALL"};
                positions = new int[]{-1, 0};
            }
            // Scanning from the end downward leaves each key's slot at its lowest matching index.
            // With entries [ALL, A, B] and stored publisher "B", keys are {B, ALL} and positions
            // become {2, 0, 0}, so majorPosition is 2. For an unknown "C" they are {-1, 0, 0} and
            // ALL at 0 wins.
            for (int position = publisherList.size() - 1; position >= 0; position--) {
                String[] key = (String[]) ((SortableString) publisherList.get(position)).key;
                for (int keyIndex = keys.length - 1; keyIndex >= 0; keyIndex--) {
                    if (true == keys[keyIndex].equals(key[0])) {
                        positions[keyIndex] = position;
                        break;
                    }
                }
            }
            // Slots are tried in priority order: stored publisher, then ALL, then the fixed 0. The
            // 0 slot means a position is always set, even for an empty list.
            for (int position : positions) {
                if (-1 != position) {
                    fragment.majorPosition = position;
                    return;
                }
            }
        }
    }





    /**
     * Binds majorList and majorPosition, both set by loadChannelSpinner, to the fragment's
     * spinner; fragment must be a PresetChannelFragment. The selection is applied without
     * animation, and the item listener is attached only after it.
     */
    public static void bindSpinner(FragmentActivity activity, ChannelFilterOwner fragment) {
        PresetChannelFragment spinnerFragment = (PresetChannelFragment) fragment;
        ArrayAdapter adapter = new SingleLineSpinnerAdapter(activity, spinnerFragment.majorList);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        AppCompatSpinner spinner = spinnerFragment.majorSpinner;
        spinner.setAdapter(adapter);
        spinner.setSelection(spinnerFragment.majorPosition, false);
        spinner.setOnItemSelectedListener(new SpinnerItemSelectListener(fragment));
    }





    /**
     * Replaces the preset database file with the gzip-compressed copy shipped in assets. Opening
     * and closing the helper first lets SQLiteOpenHelper create the database file and its folder
     * before the file is overwritten. Every failure is logged and reported to analytics rather
     * than thrown.
     */
    public static void copyPresetDatabase(Context context) {
        SQLiteOpenHelper helper = PresetDbHelper.getInstance();
        helper.getReadableDatabase();
        helper.close();

        AssetManager assetManager = context.getAssets();
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            InputStream inputStream = assetManager.open(String.valueOf(new char[]{}));
            // A missing stream stops here before the destination is touched; the finally block
            // still runs.
            if (null == inputStream) {

                AnalyticsLogger.logWarn("", "Database", "presetDatabase",
                        "preset database not found in asset");
                HashMap logConfig = AppConstants.LOG_CONFIG;
                Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.t",
                        "print:preset database not found in asset:bVHeRV9Wyc97Eb3pqQByacsw");
                return;
            }

            in = new BufferedInputStream(new GZIPInputStream(inputStream));

            // A missing destination file is created first, and if that fails the copy is skipped.
            File destinatoinFile = context.getDatabasePath(String.valueOf(new char[]{}));
            if (!destinatoinFile.exists()) {
                if (!IoUtils.createFile(destinatoinFile)) {

                    AnalyticsLogger.logWarn("", "Database", "presetDatabase",
                            "failed to initialize preset database");
                    HashMap logConfig = AppConstants.LOG_CONFIG;
                    Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.t",
                            "print:failed to initialize preset database:uuRbShaRMFKvmWMyRggJzNQC");
                    return;
                }
            }


            // FileOutputStream truncates the existing file, so the whole database is replaced by
            // the decompressed asset. A non-gzip asset or a read error throws IOException, which
            // is handled below.
            out = new BufferedOutputStream(new FileOutputStream(destinatoinFile));
            IoUtils.copy(in, out);

        } catch (IOException exp) {

            AnalyticsLogger.logError("", "SystemResource", AnalyticsLogger.describeException(exp),
                    "failed to update preset database file");
            HashMap logConfig = AppConstants.LOG_CONFIG;
            Log.e("com.daldebex.mobile.android.beeReader.ui.fragment.t",
                    "error:failed to update preset database file:94DfkLu4V2BF39hTAHjecTV3");
            Log.e("com.daldebex.mobile.android.beeReader.ui.fragment.t", "error:" + AppConstants.stackTraceOf(exp));

        } finally {

            // Both streams are closed here on every path, including the early returns. out is
            // flushed first, and errors while closing are ignored.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }

            if (null != out) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }





    public static List<PresetChannel> loadPresetChannels(PresetChannel channel,
                                                         boolean publisherLabelIsEmpty) {
        Result result;
        if (true == channel.feedUrl.startsWith("data://")) {
            if (true == publisherLabelIsEmpty) {
                int marker = RecordQueries.DEFAULT_ID;
                DatabaseTransaction transaction = new DatabaseHolder(1);
                HashMap queryMap = PresetChannel.parseQuery(channel.feedUrl);
                queryMap.put("", channel.category);
                queryMap.put("", channel.author);
                SQLiteDatabase database = transaction.readDatabase;
                T5010Query query = SiteTable.selectionFromMap(queryMap);
                query.setProjection(SiteTable.getColumnNames());
                query.whereColumn0180Equals(1);
                Cursor cursor = SqliteOperations.query(database, query);
                ArrayList channelList;
                if (cursor == null) {
                    channelList = new ArrayList<>(0);
                } else {
                    try {
                        // moveToPosition(0) fails on an empty cursor, so no rows and a null cursor
                        // both give an empty list.
                        channelList = true == cursor.moveToPosition(0) ? SiteTable.cursorToList(cursor) : new ArrayList<>(0);
                    } finally {
                        cursor.close();
                    }
                }
                result = new Result<>(channelList, true);
            } else {
                int marker = RecordQueries.DEFAULT_ID;
                DatabaseTransaction transaction = new DatabaseHolder(1);
                HashMap queryMap = PresetChannel.parseQuery(channel.feedUrl);
                queryMap.put("", channel.category);
                queryMap.put("", channel.author);
                SQLiteDatabase database = transaction.readDatabase;
                T5010Query query = SiteTable.selectionFromMap(queryMap);
                query.setProjection(SiteTable.getColumnNames());
                query.whereColumn0180Equals(0);
                Cursor cursor = SqliteOperations.query(database, query);
                ArrayList channelList;
                if (cursor == null) {
                    channelList = new ArrayList<>(0);
                } else {
                    try {
                        channelList = true == cursor.moveToPosition(0) ? SiteTable.cursorToList(cursor) : new ArrayList<>(0);
                    } finally {
                        cursor.close();
                    }
                }
                result = new Result<>(channelList, true);
            }
            if (true != result.enabled) {
                return new ArrayList<>(0);
            }
        } else {
            // Checked before publisherLabelIsEmpty, so the single-row answer is the same for
            // subscribing and unsubscribing.
            if (0L != channel.timestamp.longValue()) {
                ArrayList<PresetChannel> presetChannelList = new ArrayList<>(1);
                presetChannelList.add(channel);
                return presetChannelList;
            }
            if (true == publisherLabelIsEmpty) {
                String publisher = channel.siteName;
                String section = channel.displayName;
                String category = channel.category;
                int marker = RecordQueries.DEFAULT_ID;
                SQLiteDatabase database = new DatabaseHolder(1).readDatabase;
                T5010Query query = SiteTable.buildFilter(publisher, section, category);
                query.setProjection(SiteTable.getColumnNames());
                query.whereColumn0180Equals(1);
                Cursor cursor = SqliteOperations.query(database, query);
                ArrayList channelList;
                if (cursor == null) {
                    channelList = new ArrayList<>(0);
                } else {
                    try {
                        channelList = true == cursor.moveToPosition(0) ? SiteTable.cursorToList(cursor) : new ArrayList<>(0);
                    } finally {
                        cursor.close();
                    }
                }
                result = new Result<>(channelList, true);
            } else {
                String publisher = channel.siteName;
                String section = channel.displayName;
                String category = channel.category;
                int marker = RecordQueries.DEFAULT_ID;
                SQLiteDatabase database = new DatabaseHolder(1).readDatabase;
                T5010Query query = SiteTable.buildFilter(publisher, section, category);
                query.setProjection(SiteTable.getColumnNames());
                query.whereColumn0180Equals(0);
                Cursor cursor = SqliteOperations.query(database, query);
                ArrayList channelList;
                if (cursor == null) {
                    channelList = new ArrayList<>(0);
                } else {
                    try {
                        channelList = true == cursor.moveToPosition(0) ? SiteTable.cursorToList(cursor) : new ArrayList<>(0);
                    } finally {
                        cursor.close();
                    }
                }
                result = new Result<>(channelList, true);
            }
            if (true != result.enabled) {
                return new ArrayList<>(0);
            }
        }

        // The value is the ArrayList built by whichever branch ran.
        return (List) result.value;
    }





    public static boolean isSubscribed(PresetChannel channel,
                                       HashMap subscribeStateMap) {
        String uri = channel.feedUrl;
        boolean startsWith = uri.startsWith("data://");
        boolean isSubscribed = false;
        Boolean isSub;
        if (true == startsWith) {
            int marker = RecordQueries.DEFAULT_ID;
            DatabaseTransaction transaction = new DatabaseHolder(1);
            HashMap queryMap = PresetChannel.parseQuery(channel.feedUrl);
            queryMap.put("", channel.category);
            queryMap.put("", channel.author);
            SQLiteDatabase database = transaction.readDatabase;
            T5010Query query = SiteTable.selectionFromMap(queryMap);
            query.whereColumn0180Equals(0);
            if (SqliteOperations.count2(database, query) == 0) {
                isSubscribed = true;
            }
            isSub = isSubscribed;
        } else if (0L != channel.timestamp.longValue()) {
            // The map holds Boolean values keyed by feed URL; ToggleSubscriptionClickListener's
            // background task writes into it after each status change.
            isSub = (Boolean) subscribeStateMap.get(uri);
            if (isSub == null) {
                isSub = 1 == channel.flags ? true : isSubscribed;
                subscribeStateMap.put(uri, isSub);
            }
        } else {
            String publisher = channel.siteName;
            String section = channel.displayName;
            String category = channel.category;
            int marker = RecordQueries.DEFAULT_ID;
            SQLiteDatabase database = new DatabaseHolder(1).readDatabase;
            T5010Query query = SiteTable.buildFilter(publisher, section, category);
            query.whereColumn0180Equals(0);
            if (SqliteOperations.count2(database, query) == 0) {
                isSubscribed = true;
            }
            isSub = isSubscribed;
        }

        return isSub;
    }





    /**
     * Shows an unsubscribe confirmation titled and iconed after the first queued channel.
     * channelQueue must be non-empty and hold KeyValue pairs whose key is a ChannelObj, since the
     * head is peeked. The confirm listener receives currentHostTask and the cancel listener
     * receives nextTask, each with the queue and hasMultipleChannels.
     */
    public static void showUnsubscribeDialog(AppCompatActivity hostActivity,
                                             ConcurrentLinkedQueue channelQueue,
                                             boolean hasMultipleChannels,
                                             Runnable currentHostTask,
                                             Runnable nextTask) {

        UnsubscribeClickListener confirmListener = new UnsubscribeClickListener(
                channelQueue, hasMultipleChannels, currentHostTask, hostActivity);
        UnsubscribeDialogClickListener cancelListener = new UnsubscribeDialogClickListener(
                channelQueue, hasMultipleChannels, nextTask, hostActivity);


        ChannelObj channel = (ChannelObj) ((KeyValue) channelQueue.peek()).key;

        AlertDialog.Builder dialogHelper = new AlertDialog.Builder(hostActivity);

        Drawable sourceIcon = ChannelObj.getChannelDrawable(hostActivity, channel);
        dialogHelper.setIcon(sourceIcon);

        dialogHelper.setTitle(ChannelListHelper.getChannelName(channel));

        dialogHelper.setMessage(hostActivity.getText(R.string.channelList_message_confirm2Unsubscribe));

        // Buttons are created with null listeners and rewired after show(), because getButton
        // returns them only once the dialog is shown. A listener set on the Button itself replaces
        // the dialog's own handling, so clicks no longer dismiss automatically. Each listener gets
        // the dialog reference to close it itself.
        dialogHelper.setPositiveButton(hostActivity.getText(R.string.button_ok), null);

        dialogHelper.setNegativeButton(
                hostActivity.getText(R.string.button_cancel),
                null);

        AlertDialog dialog = dialogHelper.create();
        // Taps outside the dialog do not close it, so the queue is only left through the two
        // buttons or a cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        confirmListener.dialog = dialog;
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener(confirmListener);

        cancelListener.dialog = dialog;
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setOnClickListener(cancelListener);
    }





    /**
     * Notes are optional: only a missing field fails, with the fieldMissing message naming the
     * notes label. Otherwise the value is the trimmed text, possibly empty, and a null Editable
     * counts as empty.
     */
    public static Result<String> validateNotes(AppCompatActivity hostActivity, AppCompatEditText noteEdit) {
        Result<String> result = new Result<>(true);

        if (noteEdit == null) {

            String message = String.format(Locale.ENGLISH,
                    hostActivity.getString(R.string.message_error_fieldMissing),
                    hostActivity.getString(R.string.label_notes));
            String logMessage = "print:ResultMessage:" + message;
            HashMap logConfig = AppConstants.LOG_CONFIG;
            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.t", logMessage);

            result.message = message;
            result.enabled = false;
        } else {
            Editable editable = noteEdit.getText();
            result.value = (editable == null) ? "" : editable.toString().trim();
        }

        return result;
    }





    /**
     * Fails for a missing field or for text that is empty after trimming, each with a message
     * naming the publisher label. Non-empty text then goes through the label uniqueness check
     * below.
     */
    public static Result<String> validatePublisher(AppCompatActivity hostActivity, AppCompatEditText publisherEdit) {
        Result<String> result = new Result<>(true);

        if (publisherEdit == null) {

            String message = String.format(Locale.ENGLISH,
                    hostActivity.getString(R.string.message_error_fieldMissing),
                    hostActivity.getString(R.string.label_publisher));
            HashMap logConfig = AppConstants.LOG_CONFIG;
            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.t", "print:ResultMessage:" + message);

            result.message = message;
            result.enabled = false;
        } else {
            Editable editable = publisherEdit.getText();
            String publisher = (editable == null) ? "" : editable.toString().trim();
            if (true == TextUtils.isEmpty(publisher)) {

                String message = String.format(Locale.ENGLISH,
                        hostActivity.getString(R.string.message_error_enterValue),
                        hostActivity.getString(R.string.label_publisher));
                HashMap logConfig = AppConstants.LOG_CONFIG;
                Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.t", "print:ResultMessage:" + message);

                result.message = message;
                result.enabled = false;
            } else {

                int marker = LabelStore.NONE;
                // The trimmed name is looked up among labels by value. No label, or a label of the
                // accepted type, lets it through as value. A label of any other type makes it fail
                // as not unique.
                LabelRecord labelRecord = LabelStore.findLabelByValue(new TransactionManager(1), publisher);
                if (labelRecord == null || "".equals(labelRecord.type)) {
                    result.value = publisher;
                } else {

                    String message = hostActivity.getString(R.string.message_error_publisherNameNotUnique);
                    HashMap logConfig = AppConstants.LOG_CONFIG;
                    Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.t", "print:ResultMessage:" + message);

                    result.message = message;
                    result.enabled = false;
                }
            }
        }

        return result;
    }





    /**
     * Fails for a missing field or for text that is blank after trimming, with messages naming the
     * title label. Otherwise value is the trimmed text, so "  Daily News " gives "Daily News",
     * which callers use as the channel title.
     */
    public static Result<String> validateTitle(AppCompatActivity hostActivity, AppCompatEditText titleEdit) {
        Result<String> result = new Result<>(true);

        if (titleEdit == null) {

            String message = String.format(Locale.ENGLISH,
                    hostActivity.getString(R.string.message_error_fieldMissing),
                    hostActivity.getString(R.string.label_title));
            HashMap logConfig = AppConstants.LOG_CONFIG;
            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.t", "print:ResultMessage:" + message);

            result.message = message;
            result.enabled = false;
        } else {
            Editable editable = titleEdit.getText();
            String title = (editable == null) ? "" : editable.toString().trim();
            if (true != TextUtils.isEmpty(title)) {
                result.value = title;
            } else {

                String message = String.format(Locale.ENGLISH,
                        hostActivity.getString(R.string.message_error_enterValue),
                        hostActivity.getString(R.string.label_title));
                HashMap logConfig = AppConstants.LOG_CONFIG;
                Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.t", "print:ResultMessage:" + message);

                result.message = message;
                result.enabled = false;
            }
        }

        return result;
    }





    /**
     * Checks that no other record already has channelTitle and writes nothing. On success value is
     * the title; on failure the message is inputValueExisted. A pooled temporary ChannelObj
     * carries the id and title into the query and is released before the result is built. Only ADD
     * and EDIT are accepted; any other action is reported to analytics and throws
     * UnsupportedOperationException.
     */
    public static Result<String> validateAndCreateChannel(
            AppCompatActivity hostActivity, int action, ChannelObj channel, String channelTitle) {
        Result<String> result = new Result<>(true);


        ChannelObj temp = LabelChannelPool.acquire("");
        temp.channelType = 32;

        if (ChannelActions.ADD.intValue() != action) {
            if (ChannelActions.EDIT.intValue() != action) {
                String msg = "unknown action (" + action + ")";
                AnalyticsLogger.logError("", "UnsupportedOperation", "subscription", msg);
                throw new UnsupportedOperationException(msg.concat(""));
            }
            // Only EDIT copies the channel id, so the count below excludes the row being edited.
            // ADD leaves id null and compares against every row.
            temp.id = channel.id;
        }


        temp.itemTitle = channelTitle;

        // count other channels that already use this title
        int marker = ChannelStore.NONE;
        SQLiteDatabase readableDatabase = DatabaseHelper.getInstance().getReadableDatabase();
        ItemTableConfig config = ItemTable.config;
        QuerySpec querySpec = new QuerySpec();
        querySpec.setProjection(new String[]{"count(1)"});
        // Example: editing channel 7 titled "News" while channel 9 is also "News" counts 1 and
        // fails. If only channel 7 has that title, the count is 0 and it passes.
        Long channelId = temp.id;
        if (channelId != null) {
            querySpec.addIdSelection(" <> ", channelId);
        }
        String title = temp.itemTitle;
        querySpec.whereDirty = true;
        querySpec.whereClauses.add(QueryBuilder.likeClause(querySpec.tableAliases[0], "", " = ", title));
        Cursor cursor = SqliteOperations.query(readableDatabase, querySpec);
        boolean titleExist;
        if (cursor == null) {
            titleExist = false;
        } else {
            try {
                // A null cursor or an empty result counts as no clash.
                titleExist = true == cursor.moveToPosition(0) && cursor.getInt(0) > 0;
            } finally {
                cursor.close();
            }
        }


        // Returned to the pool before the result is built, so temp must not be used past this
        // point.
        LabelChannelPool.release(temp, "");
        if (true == titleExist) {

            String message = hostActivity.getString(R.string.message_error_inputValueExisted);
            HashMap logConfig = AppConstants.LOG_CONFIG;
            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.t", "print:ResultMessage:" + message);

            result.message = message;
            result.enabled = false;
        } else {

            result.value = channelTitle;
        }

        return result;
    }





    /**
     * Downloads and parses the page at channelUrl and returns the first channel it yields, or a
     * failed Result with the urlInvalidChannel message. The result starts disabled, so each
     * failure branch only sets the message and logs. On success the channel's items go back to
     * ChannelItemPool and itemCount is zeroed, so only the channel's own details travel on. Its id
     * is taken from a stored channel with the same URL, or left null. The fetch threads call this
     * from their background run.
     */
    public static Result fetchChannelDetails(SubscriptionActivity2 hostActivity, String channelUrl) {
        Result returnResultObj = new Result<>(false);

        OkHttpClient requestContext = WebResourceHelper.getClient(hostActivity);

        HashMap<String, String> httpHeaders = new HashMap<>(5);
        // These headers, passed to fetchChannels, ask for HTML or XML and accept cached responses
        // up to 300 seconds old.
        httpHeaders.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        httpHeaders.put("Cache-Control", "max-age=300");

        Result urlResolveResult = AppConstants.fetchChannels(
                requestContext, channelUrl, httpHeaders);
        StringBuilder builder;
        if (!urlResolveResult.enabled) {

            returnResultObj.message = hostActivity.getString(R.string.channelDetails_message_urlInvalidChannel);
            HashMap logConfig = AppConstants.LOG_CONFIG;
            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.t", "print:parserResultObj:false;it will be returned");
            builder = new StringBuilder("print:sMessage:");
        } else {
            List channelList = (List) urlResolveResult.value;
            // Only index 0 is used; a list of three channels returns the first and ignores the
            // other two.
            if (null != channelList && channelList.size() > 0) {
                BaseChannelItem freshLabelChannelObj = (ChannelObj) channelList.get(0);
                if (null != freshLabelChannelObj) {
                    // A parsed channel without its own URL takes the requested one, so the lookup
                    // below and later inserts have a key.
                    if (true == TextUtils.isEmpty(freshLabelChannelObj.url)) {
                        freshLabelChannelObj.url = channelUrl;
                    }
                    List<ChannelItem> itemList = freshLabelChannelObj.getItems();
                    freshLabelChannelObj.itemCount = 0;
                    ChannelItemPool.releaseList(itemList, "");
                    // The stored copy is read only for its id and then released to the pool.
                    ChannelObj dbObj = ChannelStore.findChannelByName(freshLabelChannelObj.url);
                    if (dbObj == null) {
                        freshLabelChannelObj.id = null;
                    } else {
                        freshLabelChannelObj.id = dbObj.id;
                        LabelChannelPool.release(dbObj, "");
                    }

                    returnResultObj.value = freshLabelChannelObj;
                    returnResultObj.enabled = true;
                    return returnResultObj;
                }

                returnResultObj.message = hostActivity.getString(R.string.channelDetails_message_urlInvalidChannel);
                HashMap logConfig = AppConstants.LOG_CONFIG;
                Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.t",
                        "print:freshLabelChannelObj:null;it will be returned");
                builder = new StringBuilder("print:ResultMessage:");
            } else {

                returnResultObj.message = hostActivity.getString(R.string.channelDetails_message_urlInvalidChannel);
                HashMap logConfig = AppConstants.LOG_CONFIG;
                Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.t",
                        "print:parserResultObj:it's labelChannelList is either null or empty;it will be returned");
                builder = new StringBuilder("print:ResultMessage:");
            }
        }

        // Reached by all three failure branches; the success path has already returned above.
        Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.t", builder.append(returnResultObj.message).toString());
        return returnResultObj;
    }





    /**
     * Handles a tap on a preset group's checkbox, whose tag is the PresetChannel. For an
     * unsubscribed group it inserts a channel for every preset row inside onClick, then starts
     * nextTask on a new thread to flag the rows and recheck the box. For a subscribed group it
     * collects the stored channels and asks for confirmation through showUnsubscribeDialog.
     * subscribing is written here and read by nextTask on its worker thread.
     */
    public static final class ToggleSubscriptionClickListener implements View.OnClickListener {

        /**
         * True while subscribing and false while unsubscribing; nextTask copies it into each row's
         * flags and into pendingArgs.
         */
        public boolean subscribing;

        public final SubscriptionActivity2 activity;

        public final ListView listView;


        public ToggleSubscriptionClickListener(SubscriptionActivity2 hostActivity, ListView listView) {
            activity = hostActivity;
            this.listView = listView;
        }


        @Override
        public final void onClick(View v) {

            // clear the selection highlight of every visible row
            ViewGroup parent = listView;
            int itemCount = parent.getChildCount();
            for (int itemIndex = itemCount - 1; itemIndex >= 0; --itemIndex) {
                View item = parent.getChildAt(itemIndex);
                TitleHolder holder = (TitleHolder) ((Object[]) item.getTag())[0];
                View releatedView = holder.getTitleView();
                if (true == releatedView.isSelected()) {
                    releatedView.setSelected(false);
                }
            }


            final PresetChannel topLevelChannel = (PresetChannel) v.getTag();


            final SubscriptionActivity2 hostActivity = activity;
            // Decides the direction: the click subscribes an unsubscribed group and unsubscribes a
            // subscribed one.
            boolean isSubscribed = SubscriptionHelper.isSubscribed(topLevelChannel, hostActivity.pendingArgs);


            // Used on both paths: it is started right after subscribing, or handed to the
            // unsubscribe dialog's confirm listener. setChannels must be called before it runs.
            final ResultCallback nextTask = new ResultCallback() {
                public List<PresetChannel> channels = null;


                @Override
                public final void setChannels(List<PresetChannel> channels) {
                    this.channels = channels;
                }


                @Override
                public final void run() {
                    // For every channel it sets flags to 1 or 0 and writes the status in its own
                    // write transaction, committed only when updateStatusById returns true. It
                    // also records the state in pendingArgs by feed URL. It then recomputes the
                    // group's state and posts setChecked to the UI thread, where views may be
                    // changed.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    LabelChannelHelper.selectedGroupPosition = -1;
                    LabelChannelHelper.selectedChildPosition = -1;

                    ToggleSubscriptionClickListener listener = ToggleSubscriptionClickListener.this;
                    HashMap subscriptionMap = listener.activity.pendingArgs;
                    for (PresetChannel channel : this.channels) {
                        boolean subscribe = listener.subscribing;
                        if (true == subscribe) {
                            channel.flags = 1;
                        } else {
                            channel.flags = 0;
                        }
                        // The row's timestamp serves as the record id for the status update.
                        Long recordId = channel.timestamp;
                        int marker = RecordQueries.DEFAULT_ID;
                        DatabaseTransaction db = new DatabaseHolder(2);
                        db.beginTransaction("");
                        try {
                            if (true == SiteTable.updateStatusById(db.writeDatabase, recordId, subscribe)) {
                                db.setTransactionSuccessful();
                            } else {
                                HashMap logConfig = AppConstants.LOG_CONFIG;
                                Log.e("", "error:manager:transaction rollbacked");
                            }
                        } finally {
                            db.endTransaction("");
                        }

                        subscriptionMap.put(channel.feedUrl, listener.subscribing);
                    }

                    // The recheck runs on this worker, so its database counts stay off the UI
                    // thread; v is the tapped checkbox.
                    final Boolean checked = SubscriptionHelper.isSubscribed(
                            topLevelChannel, subscriptionMap);

                    Runnable uiUpdateTask = new Runnable() {
                        @Override
                        public final void run() {
                            ((AppCompatCheckBox) v).setChecked(checked);
                        }
                    };

                    listener.activity.runOnUiThread(uiUpdateTask);
                }
            };

            if (true != isSubscribed) {

                // Set before nextTask starts, so its worker reads true.
                subscribing = true;


                // false loads the group's rows that are still at 0.
                List<PresetChannel> channels = loadPresetChannels(topLevelChannel, false);
                Integer labelIndex = 1;
                TransactionManager database = new TransactionManager(1);

                // One ChannelObj is reused for every row; resetState clears it first so fields and
                // extras of the previous row do not carry into the next insert.
                Date releaseDate = new Date(0L);
                ChannelObj channelObj = new ChannelObj();
                for (PresetChannel presetChannel : channels) {

                    channelObj.resetState();
                    channelObj.url = presetChannel.feedUrl;
                    channelObj.tag = presetChannel.siteUrl;
                    // Pipes are removed from the title, so "News|World" becomes "NewsWorld",
                    // before makeUniqueName adjusts it against stored names.
                    channelObj.itemTitle = presetChannel.title.replaceAll("\\|", "");

                    ChannelStore.makeUniqueName(database, channelObj);

                    channelObj.mode = -2;
                    // Extras are maps keyed by category number, then by key. Category 3 key 2 gets
                    // the epoch Date, category 2 key 257 gets the preset author, and category 256
                    // collects label ids with index 1. A missing category map is created before it
                    // is filled.
                    Map<Integer, Map<Long, Object>> attributeMap = channelObj.loadExtras(null);

                    Map<Long, Object> channelPropertyMap = attributeMap.get(3);
                    if (null == channelPropertyMap) {
                        channelPropertyMap = new HashMap<>();
                        attributeMap.put(3, channelPropertyMap);
                    }
                    channelPropertyMap.put(2L, releaseDate);

                    Map<Long, Object> locationMap = attributeMap.get(2);
                    if (null == locationMap) {
                        locationMap = new HashMap<>();
                        attributeMap.put(2, locationMap);
                    }
                    locationMap.put(257L, presetChannel.author);

                    // If the publisher label cannot be had, the channel is stored without it. A
                    // found label is released to LabelPool once its id is copied.
                    Result publisherResult = LabelStore.getOrCreateLabel(
                            "", presetChannel.siteName, presetChannel.siteName);
                    if (true == publisherResult.enabled) {
                        LabelRecord label = (LabelRecord) publisherResult.value;
                        channelObj.putExtra(null, 256, label.labelId, labelIndex);
                        LabelPool.release(label, "");
                    }

                    String label, value;
                    // contains tests the category as a substring of the pipe-joined platform list.
                    // Matching categories use the channel's display title as both label text and
                    // value; others use the category itself.
                    if (true == "Blog City|Blogger|Bloglovin|MySinaBlog|\u75de\u5ba2\u90a6|Tumblr|Twitter|Typepad|WordPress|YouTube"
                            .contains(presetChannel.category)) {
                        label = PresetChannel.displayTitle(presetChannel);
                        value = label;
                    } else {

                        value = presetChannel.category;
                        if (true == TextUtils.isEmpty(presetChannel.category)) {
                            label = presetChannel.category;
                        } else {
                            label = presetChannel.category;
                        }
                    }

                    // The label is looked up by its text and created when none exists. An existing
                    // label of the accepted type is renamed to value only if its name differs. A
                    // label of any other type makes this click throw
                    // UnsupportedOperationException.
                    LabelRecord labelRecord = LabelStore.findLabelByValue(new TransactionManager(1), label);
                    if (labelRecord == null) {
                        Result categoryResult = LabelStore.getOrCreateLabel("", value, label);
                        if (true == categoryResult.enabled) {
                            LabelRecord categoryLabel = (LabelRecord) categoryResult.value;
                            channelObj.putExtra(null, 256, categoryLabel.labelId, labelIndex);
                            LabelPool.release(categoryLabel, "");
                        }
                    } else {
                        String type = labelRecord.type;
                        boolean needsUpdate = true;
                        if (true == "".equals(type)) {
                            if (value.equals(labelRecord.name)) {
                                needsUpdate = false;
                            }
                        } else {
                            if (true != "".equals(type)) {
                                if (true == "".equals(type)) {
                                    String message = "unexpected channelOrItem (" + type + ")";
                                    AnalyticsLogger.logError("", "IllegalState", "LabelObj", message);
                                    throw new IllegalStateException(message.concat(""));
                                }
                                String message = "unknown channelOrItem (" + type + ")";
                                AnalyticsLogger.logError("", "UnsupportedOperation", "LabelObj", message);
                                throw new UnsupportedOperationException(message.concat(""));
                            }
                            labelRecord.type = "";
                        }

                        if (needsUpdate) {
                            labelRecord.name = value;
                            // The rename runs in its own write transaction, committed only when
                            // updateLabels reports success.
                            TransactionManager transaction = new TransactionManager(2);
                            transaction.beginTransaction("");
                            try {
                                if (true == LabelStore.updateLabels(transaction, labelRecord).enabled) {
                                    transaction.setTransactionSuccessful();
                                } else {
                                    HashMap logConfig = AppConstants.LOG_CONFIG;
                                    Log.e("", "error:manager:transaction rollbacked");
                                }
                            } finally {
                                transaction.endTransaction("");
                            }
                        }
                        channelObj.putExtra(null, 256, labelRecord.labelId, labelIndex);
                        LabelPool.release(labelRecord, "");
                    }

                    // The first failed insert stops adding the remaining rows.
                    if (!ChannelStore.insertChannel(channelObj).enabled) {
                        break;
                    }
                }

                nextTask.setChannels(channels);
                // nextTask runs on a fresh thread and the click returns at once; the checkbox is
                // updated later by the task that thread posts.
                new Thread(nextTask).start();
                LabelChannelHelper.selectedGroupPosition = -1;
                LabelChannelHelper.selectedChildPosition = -1;
                return;
            }

            // Handed to the dialog's cancel listener; it only recomputes the state and resets the
            // checkbox, leaving the rows untouched.
            Runnable refreshCheckTask = new Runnable() {
                @Override
                public final void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    ToggleSubscriptionClickListener listener = ToggleSubscriptionClickListener.this;
                    HashMap subscriptionMap = listener.activity.pendingArgs;
                    final Boolean checked = SubscriptionHelper.isSubscribed(topLevelChannel, subscriptionMap);
                    Runnable uiUpdateTask = new Runnable() {
                        @Override
                        public final void run() {
                            ((AppCompatCheckBox) v).setChecked(checked);
                        }
                    };
                    listener.activity.runOnUiThread(uiUpdateTask);
                }
            };

            subscribing = false;

            // true loads the group's rows already at 1.
            List<PresetChannel> channels = loadPresetChannels(topLevelChannel, true);

            ConcurrentLinkedQueue selectedChannels = new ConcurrentLinkedQueue<>();
            for (PresetChannel presetChannel : channels) {
                // Rows with no stored channel under their feed URL are skipped. Each kept pair is
                // the stored channel plus its preset row.
                ChannelObj channel = ChannelStore.findChannelByName(presetChannel.feedUrl);
                if (channel == null) {
                    continue;
                }

                selectedChannels.add(new KeyValue<>(channel, presetChannel));
            }

            // With nothing stored to remove, no dialog opens and the click changes nothing.
            if (selectedChannels.size() > 0) {
                showUnsubscribeDialog(hostActivity, selectedChannels, true, nextTask, refreshCheckTask);
            }
        }
    }


    /**
     * Saves an edited channel once four checks pass in order: title present, title not used by
     * another channel, publisher present and unique, notes field present. Each failure shows the
     * message, focuses and selects the failing field, logs it and returns, leaving values accepted
     * earlier in place. On success it updates the channel and its items and swaps in the new
     * publisher label if needed. It then refreshes the drawer list and dismisses the dialog.
     */
    public static final class EditChannelClickListener implements ChannelDialogCallbacks,
            View.OnClickListener {

        public static final String TAG;

        public AlertDialog dialog = null;

        public AlertDialogFragment dialogFragment = null;

        public AppCompatEditText titleEdit = null;

        public AppCompatEditText publisherEdit = null;

        public AppCompatEditText notesEdit = null;

        public ChannelObj channel = null;

        public final AppCompatActivity activity;

        static {
            int marker = SubscriptionHelper.MARKER;
            // Also read by the fetch threads as their log tag's sibling; it is the fixed prefix
            // plus this class's simple name.
            TAG = "com.daldebex.mobile.android.beeReader.ui.fragment.t." + EditChannelClickListener.class.getSimpleName();
        }


        public EditChannelClickListener(MainActivity2 hostActivity) {
            activity = hostActivity;
        }


        @Override
        public final void setChannel(ChannelObj channel) {
            this.channel = channel;
        }


        @Override
        public final void setFields(AppCompatEditText titleEdit, AppCompatEditText publisherEdit, AppCompatEditText notesEdit) {
            this.titleEdit = titleEdit;
            this.publisherEdit = publisherEdit;
            this.notesEdit = notesEdit;
        }


        @Override
        public final void setDialogFragment(AlertDialogFragment dialogFragment) {
            this.dialogFragment = dialogFragment;
        }


        @Override
        public final void onClick(View v) {
            String message;


            Result<String> titleCheckResult = validateTitle(activity, titleEdit);
            if (true != titleCheckResult.enabled) {

                Toast.makeText(activity, titleCheckResult.message, Toast.LENGTH_SHORT).show();
                if (null != titleEdit) {
                    titleEdit.requestFocus();
                    titleEdit.selectAll();
                }

                message = "print:ResultMessage:" + titleCheckResult.message;
                HashMap logConfig = AppConstants.LOG_CONFIG;
                Log.w(TAG, message);
                return;
            }

            String channelTitle = (String) titleCheckResult.value;
            // The field is rewritten with the trimmed value; a passing result means the field was
            // non-null.
            titleEdit.setText(channelTitle);


            // EDIT makes the uniqueness check skip this channel's own row.
            Result<String> validateChannelResult = validateAndCreateChannel(activity, ChannelActions.EDIT,
                    channel, channelTitle);
            if (true != validateChannelResult.enabled) {

                Toast.makeText(activity, validateChannelResult.message, Toast.LENGTH_SHORT).show();

                titleEdit.requestFocus();
                titleEdit.selectAll();

                message = "print:ResultMessage:" + validateChannelResult.message;
                HashMap logConfig = AppConstants.LOG_CONFIG;
                Log.w(TAG, message);
                return;
            }
            // The title is stored only after the uniqueness check, and stays on the channel even
            // if a later check fails.
            channel.itemTitle = channelTitle;


            Result<String> publisherCheckResult = validatePublisher(activity, publisherEdit);
            if (true != publisherCheckResult.enabled) {

                Toast.makeText(activity, publisherCheckResult.message, Toast.LENGTH_SHORT).show();

                if (null != publisherEdit) {
                    publisherEdit.requestFocus();
                    publisherEdit.selectAll();
                }

                message = "print:ResultMessage:" + publisherCheckResult.message;
                HashMap logConfig = AppConstants.LOG_CONFIG;
                Log.w(TAG, message);
                return;
            }
            String publisherValue = (String) publisherCheckResult.value;
            publisherEdit.setText(publisherValue);


            Result<String> noteCheckResult = validateNotes(activity, notesEdit);
            if (true != noteCheckResult.enabled) {

                Toast.makeText(activity, noteCheckResult.message, Toast.LENGTH_SHORT).show();
                if (null != notesEdit) {
                    notesEdit.requestFocus();
                    notesEdit.selectAll();
                }

                message = "print:ResultMessage:" + noteCheckResult.message;
                HashMap logConfig = AppConstants.LOG_CONFIG;
                Log.w(TAG, message);
                return;
            }
            String notePlainText = (String) noteCheckResult.value;
            notesEdit.setText(notePlainText);
            ChannelObj editedChannel = channel;
            // The trimmed notes are kept in the icon field, which ChannelStore.update writes
            // below.
            editedChannel.icon = notePlainText;


            int marker = ChannelStore.NONE;
            // The channel update and the item update each run in their own write transaction,
            // committed only when their call reports success, so one can commit while the other
            // rolls back.
            TransactionManager transaction = new TransactionManager(2);
            transaction.beginTransaction("");
            try {
                if (true == ChannelStore.update(transaction, editedChannel)) {
                    transaction.setTransactionSuccessful();
                } else {
                    HashMap logConfig = AppConstants.LOG_CONFIG;
                    Log.e("", "error:manager:transaction rollbacked");
                }
            } finally {
                transaction.endTransaction("");
            }


            ArrayList channelList = new ArrayList<>(1);
            channelList.add(channel);
            TransactionManager itemTransaction = new TransactionManager(2);
            itemTransaction.beginTransaction("");
            try {
                if (true == ItemTable.updateFields(itemTransaction.writeDatabase, channelList, new String[]{""})) {
                    itemTransaction.setTransactionSuccessful();
                } else {
                    HashMap logConfig = AppConstants.LOG_CONFIG;
                    Log.e("", "error:manager:transaction rollbacked");
                }
            } finally {
                itemTransaction.endTransaction("");
            }


            // Labels are swapped only when the channel does not yet carry this publisher, that is
            // when the extra is missing or 0. Labels of the checked type are removed from category
            // 256 through the iterator, which permits removal during the walk, and each looked-up
            // label goes back to LabelPool. The new label is then added with index 1 and the
            // category is saved.
            Result queryResult = LabelStore.getOrCreateLabel("", null, publisherValue);
            if (true == queryResult.enabled) {
                LabelRecord publisher = (LabelRecord) queryResult.value;
                Integer i = channel.getExtra(256, publisher.labelId);
                if (null == i || 0 == i.intValue()) {
                    // drop the previous publisher labels before attaching the new one
                    Map<Long, Object> sourceMap = (Map) channel.loadExtras(null).get(256);
                    if (null != sourceMap) {
                        Iterator<Long> childIdIterator = sourceMap.keySet().iterator();
                        while (childIdIterator.hasNext()) {
                            LabelRecord childLabel = LabelStore.findLabelById(childIdIterator.next());
                            if (true == "".equals(childLabel.type)) {
                                childIdIterator.remove();
                            }
                            LabelPool.release(childLabel, "");
                        }
                    }

                    channel.putExtra(null, 256, publisher.labelId, 1);

                    Map<Long, Object> map = (Map) channel.loadExtras(null).get(256);
                    ChannelStore.saveProperties(channel.id, map);
                }
                LabelPool.release(publisher, "");
            }


            // Sorting mode 0 rebuilds the whole list. Any other mode patches the title in the
            // adapter's label map, notifies the adapter and then dispatches retirer.
            if (PreferenceStore.NumericSettings.getChannelListSorting() == 0) {
                ChannelListHelper.populateChannelList(activity, new HashMap<>(0));
            } else {
                ChannelListFragment2 channelListFragment
                        = (ChannelListFragment2) activity.getSupportFragmentManager()
                        .findFragmentById(R.id.drawer_channelListFragment);
                if (null != channelListFragment) {
                    ChannelListAdapter adapter = (ChannelListAdapter) channelListFragment.mExpandableList.getExpandableListAdapter();
                    if (null != adapter) {
                        adapter.labelsByKey.put(String.format(Locale.ENGLISH, "", channel.subtitle2, channel.id),
                                channelTitle);
                        adapter.notifyDataSetChanged();
                    }
                }
                LabelChannelHelper.retirer.dispatch();
            }


            // The fragment is dismissed when present, with the plain dialog as the fallback; with
            // neither set nothing is closed.
            DialogFragment fragment = dialogFragment;
            if (null != fragment) {
                fragment.dismiss();
                return;
            }
            AlertDialog alertDialog = dialog;
            if (null != alertDialog) {
                alertDialog.dismiss();
            }
        }
    }


    /**
     * Reads a channel URL from the search fragment's field, normalizes it, writes it back and
     * starts ChannelFetchThread behind a progress dialog. A blank or missing field shows a toast
     * instead.
     */
    public static final class FetchChannelClickListener implements View.OnClickListener {

        public static final String TAG;

        public final SearchFragment host;

        static {
            int marker = SubscriptionHelper.MARKER;
            TAG = "com.daldebex.mobile.android.beeReader.ui.fragment.t." + FetchChannelClickListener.class.getSimpleName();
        }


        @Override
        public final void onClick(View v) {
            SearchFragment callback = host;
            // The host activity must be a SubscriptionActivity2. When the fragment is detached,
            // getActivity returns null and only a warning is reported.
            SubscriptionActivity2 activity = (SubscriptionActivity2) callback.getActivity();
            String message;
            if (null == activity) {

                AnalyticsLogger.logWarn("", "Subscription", "getActivity",
                        "hostActivity:null");
                HashMap logConfig = AppConstants.LOG_CONFIG;
                message = "";
            } else {

                AppCompatEditText channelUrlEdit = callback.searchField;
                int marker = SubscriptionHelper.MARKER;
                String channelUrl = null;
                String errorMessage = null;
                boolean valid = false;
                if (channelUrlEdit == null) {
                    errorMessage = String.format(Locale.ENGLISH, activity.getString(R.string.message_error_fieldMissing),
                            activity.getString(R.string.label_channelUrl));
                } else {
                    Editable editable = channelUrlEdit.getText();
                    String input = "";
                    if (editable != null) {
                        input = editable.toString().trim().replaceAll("", "");
                    }
                    if (true != TextUtils.isEmpty(input)) {
                        channelUrl = true == Pattern.compile("").matcher(input).matches()
                                ? AppConstants.normalizeUrl(input) : AppConstants.normalizeUrl("http://" + input);
                        valid = true;
                    } else {
                        errorMessage = String.format(Locale.ENGLISH, activity.getString(R.string.message_error_enterValue),
                                activity.getString(R.string.label_channelUrl));
                    }
                }
                if (!valid) {
                    HashMap logConfig = AppConstants.LOG_CONFIG;
                    Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.t", "print:ResultMessage:" + errorMessage);
                }

                if (valid) {
                    // The field shows the normalized URL, the same string used for the lookup and
                    // the fetch.
                    callback.searchField.setText(channelUrl);


                    BaseChannelItem dbObj = ChannelStore.findChannelByName(channelUrl);

                    Thread t;
                    // A URL with no stored channel, or with a stored channel whose status is 0, is
                    // fetched. A stored channel with any other status shows the already-existing
                    // toast and stops. The activity is passed both as host and as the progress
                    // dialog host that the thread cancels.
                    if (dbObj == null) {
                        UiHelper.showProgressDialog(activity, activity,
                                activity.getText(R.string.channelDetails_progressDialog_download_message));
                        t = new ChannelFetchThread(activity, channelUrl, activity);
                    } else {
                        if (dbObj.status != 0) {
                            Toast.makeText(activity, activity.getText(R.string.channelDetails_message_urlExisted),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        UiHelper.showProgressDialog(activity, activity,
                                activity.getText(R.string.channelDetails_progressDialog_download_message));
                        t = new ChannelFetchThread(activity, channelUrl, activity);
                    }
                    t.start();
                    return;
                }

                // Reached only when validation failed; the message is logged once more below.
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                message = "print:ResultMessage:" + errorMessage;
                HashMap logConfig = AppConstants.LOG_CONFIG;
            }
            Log.w(TAG, message);
        }


        public FetchChannelClickListener(SearchFragment callback) {
            host = callback;
        }
    }


    /**
     * Creates a new channel from the edit dialog opened after a fetch. It runs the same four
     * checks as the edit listener, but with ADD, so the title must be unused by every channel. It
     * then sets notes and the publisher label and fills default extras before inserting. Once the
     * checks pass, the dialog is dismissed whether or not the insert succeeds.
     */
    public static final class AddChannelClickListener implements ChannelDialogCallbacks,
            View.OnClickListener {

        public static final String TAG;

        public AlertDialog dialog = null;

        public AlertDialogFragment dialogFragment = null;

        public AppCompatEditText titleEdit = null;

        public AppCompatEditText publisherEdit = null;

        public AppCompatEditText notesEdit = null;

        public ChannelObj channel = null;

        public final SubscriptionActivity2 activity;

        static {
            int marker = SubscriptionHelper.MARKER;
            TAG = "com.daldebex.mobile.android.beeReader.ui.fragment.t." + AddChannelClickListener.class.getSimpleName();
        }


        @Override
        public final void setChannel(ChannelObj channel) {
            this.channel = channel;
        }


        @Override
        public final void setFields(AppCompatEditText titleEdit, AppCompatEditText publisherEdit, AppCompatEditText notesEdit) {
            this.titleEdit = titleEdit;
            this.publisherEdit = publisherEdit;
            this.notesEdit = notesEdit;
        }


        @Override
        public final void setDialogFragment(AlertDialogFragment dialogFragment) {
            this.dialogFragment = dialogFragment;
        }


        @Override
        public final void onClick(View v) {
            String message;


            Result<String> titleCheckResult = validateTitle(activity, titleEdit);
            if (true != titleCheckResult.enabled) {

                Toast.makeText(activity, titleCheckResult.message, Toast.LENGTH_SHORT).show();
                if (null != titleEdit) {
                    titleEdit.requestFocus();
                    titleEdit.selectAll();
                }

                message = "print:ResultMessage:" + titleCheckResult.message;
                HashMap logConfig = AppConstants.LOG_CONFIG;
                Log.w(TAG, message);
                return;
            }

            String channelTitle = (String) titleCheckResult.value;
            titleEdit.setText(channelTitle);


            Result<String> validateChannelResult = validateAndCreateChannel(activity, ChannelActions.ADD,
                    channel, channelTitle);
            if (true != validateChannelResult.enabled) {

                Toast.makeText(activity, validateChannelResult.message, Toast.LENGTH_SHORT).show();

                titleEdit.requestFocus();
                titleEdit.selectAll();

                message = "print:ResultMessage:" + validateChannelResult.message;
                HashMap logConfig = AppConstants.LOG_CONFIG;
                Log.w(TAG, message);
                return;
            }
            channel.itemTitle = channelTitle;


            Result<String> publisherCheckResult = validatePublisher(activity, publisherEdit);
            if (true != publisherCheckResult.enabled) {

                Toast.makeText(activity, publisherCheckResult.message, Toast.LENGTH_SHORT).show();
                if (null != publisherEdit) {
                    publisherEdit.requestFocus();
                    publisherEdit.selectAll();
                }

                message = "print:ResultMessage:" + publisherCheckResult.message;
                HashMap logConfig = AppConstants.LOG_CONFIG;
                Log.w(TAG, message);
                return;
            }

            String publisherValue = (String) publisherCheckResult.value;
            publisherEdit.setText(publisherValue);


            Result<String> noteCheckResult = validateNotes(activity, notesEdit);
            if (true != noteCheckResult.enabled) {

                Toast.makeText(activity, noteCheckResult.message, Toast.LENGTH_SHORT).show();
                if (null != notesEdit) {
                    notesEdit.requestFocus();
                    notesEdit.selectAll();
                }

                message = "print:ResultMessage:" + noteCheckResult.message;
                HashMap logConfig = AppConstants.LOG_CONFIG;
                Log.w(TAG, message);
                return;
            }
            String notesVale = (String) noteCheckResult.value;
            notesEdit.setText(notesVale);

            // The trimmed notes are kept in the icon field of the new channel.
            channel.icon = notesVale;

            Result queryResult = LabelStore.getOrCreateLabel("", null, publisherValue);
            if (true == queryResult.enabled) {
                LabelRecord publisher = (LabelRecord) queryResult.value;
                // A new channel has no earlier publisher labels, so the label is only added, with
                // index 1.
                channel.putExtra(null, 256, publisher.labelId, 1);
                LabelPool.release(publisher, "");
            }


            ChannelObj newChannel = channel;
            ChannelObj root = ChannelObj.getAllChannels(activity);
            Integer locationCategory = 2;
            // count comes from the show-items preference for category 2, read against the
            // all-channels root object.
            newChannel.count = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(2, root);
            Map<Integer, Map<Long, Object>> attributeMap = newChannel.loadExtras(null);

            Map<Long, Object> flagMap = attributeMap.get(1);
            if (flagMap == null) {
                flagMap = new HashMap<>();
                attributeMap.put(1, flagMap);
            }
            // Defaults: category 1 key 513 gets 1 and category 3 key 2 gets the epoch Date.
            // Category 2 key 257 gets the author only when the URL matches a preset row.
            flagMap.put(513L, 1);

            Map<Long, Object> propertyMap = attributeMap.get(3);
            if (propertyMap == null) {
                propertyMap = new HashMap<>();
                attributeMap.put(3, propertyMap);
            }
            propertyMap.put(2L, new Date(0L));

            PresetChannel presetChannel = RecordQueries.findByKey(newChannel.url);
            if (presetChannel != null) {
                Map<Long, Object> locationMap = attributeMap.get(locationCategory);
                if (locationMap == null) {
                    locationMap = new HashMap<>();
                    attributeMap.put(locationCategory, locationMap);
                }
                locationMap.put(257L, presetChannel.author);
            }


            // Only a successful insert is synchronized into the channel list; after a failed one
            // the dialog still closes.
            if (ChannelStore.insertChannel(newChannel).enabled) {
                ChannelListHelper.synchronizeChannel(activity, newChannel, 256);
            }


            DialogFragment fragment = dialogFragment;
            if (null != fragment) {
                fragment.dismiss();
                return;
            }
            AlertDialog alertDialog = dialog;
            if (null != alertDialog) {
                alertDialog.dismiss();
            }
        }


        public AddChannelClickListener(SubscriptionActivity2 hostActivity) {
            activity = hostActivity;
        }
    }
}
