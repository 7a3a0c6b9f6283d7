/*
 * Shows the channel list in a navigation pane: fixed starred and all rows with item counts, a
 * sorting spinner, a subscribe button, swipe-to-refresh and an expandable list built from a
 * cursor. A background thread runs ChannelListHelper.populateChannelList, and the resulting
 * CursorRow comes back through the shared holder LabelChannelHelper.retirer to onNotify, which
 * updates counts, reuses or rebuilds the adapter by cursor uid and reapplies the saved selection.
 * Clicks go through selectChannelObj or openChannelById, which record positions in
 * LabelChannelHelper and call MainActivity2.selectChannel. The fragment observes the holder from
 * onViewCreated until onDestroyView and sits in the activity's refreshListeners from attach to
 * detach.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daldebex.mobile.android.beeReader.BeeReader;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.AppHelper.AppContextHolder;
import com.daldebex.mobile.android.beeReader.AppHelper.ConnectionState;
import com.daldebex.mobile.android.beeReader.AppHelper.ServiceState;
import com.daldebex.mobile.android.beeReader.ui.activity.BackupRestoreHelper;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.activity.PreferenceActivity2;
import com.daldebex.mobile.android.beeReader.ui.activity.SubscriptionActivity2;
import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssForegroundServiceHelper;

import app.flow.RefreshListener;
import app.channel.ChannelCheckAdapter;
import app.channel.ChannelItemDeleteListener;
import app.channel.ChannelListClickListener;
import app.channel.ChannelListDismissListener;
import app.channel.CheckableChannelAdapter;
import app.channel.ClearSelectionDismissListener;
import app.channel.ClearSelectionNegativeListener;
import app.channel.NegativeButtonListener;
import app.channel.PositiveButtonListener;
import app.analytics.AnalyticsLogger;
import androidx.activity.result.contract.ActivityResultContracts;
import app.channel.ChannelListAdapter;
import app.channel.ChannelListClickListener2;
import app.channel.ChannelLoaderThread;
import app.channel.ChannelRefreshListener;
import app.channel.CheckItemClickListener;
import app.channel.DataLoadRunnable;
import app.channel.LabelDetailsDialogFragment;
import app.channel.LabelDetailsOpener;
import app.channel.LabelSaveClickListener;
import app.channel.OpenSubscriptionClickListener;
import app.channel.SortSpinnerListener;
import app.channel.SpinnerTextColorAdapter;
import app.database.JoinQuery;
import app.database.QuerySpec;
import app.db.tables.ItemTable;
import app.database.TransactionManager;
import app.database.QueryBuilder;
import app.database.JoinQuery2;
import app.analytics.ShareHelper;
import app.database.SqliteOperations;
import app.db.DatabaseHelper;
import app.channel3.BaseChannelItem;
import app.channel3.ChannelObj;
import app.channel3.KeyValue;
import app.channel3.LabelChannelHelper;
import app.channel3.LabelRecord;
import app.channel3.PrefDefaults;
import app.channel3.Result;
import app.channel3.SortableString;
import app.channel3.SpecialIds;
import app.channel3.StarredLabel;
import app.pool.CursorRow;
import app.pool.ObservableHolder;
import app.pool.ValueObserver;
import pool.LabelChannelPool;
import app.prefs.PreferenceStore;
import app.util.GzipSerializer;
import app.channel2.ChannelStore;
import app.db.tables.LabelTable;
import app.prefs.helpers.RequestActions;
import app.prefs.helpers.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Channel List fragment.
 */
public class ChannelListFragment2 extends Fragment
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, ValueObserver, RefreshListener {

    /**
     * Key looked up in the Map that onNotify receives as thisObj. If the map or the key is absent,
     * the saved selection is restored. If the key maps to Boolean.FALSE, restoring is skipped for
     * that delivery. The class name prefix keeps the key distinct from other entries in the same
     * map.
     */
    public static final String shouldRestoreActivatedPositionKey = ChannelListFragment2.class.getName() + ".mShouldRestoreActivatedPosition";

    /**
     * Drawer fields are public and are only read here. isDrawerOpen, selectChannelObj and
     * openChannelById check them for null first, so a host without a drawer simply gets no drawer
     * handling.
     */
    public ActionBarDrawerToggle mDrawerToggle;
    public DrawerLayout mDrawerLayout;
    public View mDrawerView;

    public ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * Uid (the KEY_1 string of a CursorRow) of the cursor behind the current adapter. onNotify
     * compares each new row's uid with it: equal means the adapter is kept and notified, different
     * means a new adapter is built. It is saved and restored under "mChannelCursorUid" and set to
     * an empty string when the list is cleared.
     */
    public String mChannelCursorUid = null;

    /**
     * View references looked up in onViewCreated and set back to null in onDestroyView, so they
     * are only valid between those two calls.
     */
    public AppCompatSpinner mSortingSpinner = null;
    public AppCompatImageView mSubscribe = null;
    public ViewGroup mAllRow = null;
    public AppCompatTextView mAllRowTitle = null;
    public AppCompatTextView mAllRowRows = null;
    public ViewGroup mStarredRow = null;
    public AppCompatTextView mStarredRowTitle = null;
    public AppCompatTextView mStarredRowRows = null;
    public SwipeRefreshLayout mSwipeContainer = null;
    public ExpandableListView mExpandableList = null;
    /**
     * Adapter that onNotify last installed on mExpandableList. Its cursors are released in
     * onDestroyView and before it is replaced or dropped, so only one adapter holds cursors at a
     * time.
     */
    public ChannelListAdapter mChannelListAdapter = null;

    /**
     * Starts a background load of the channel list unless a usable one already exists. On a fresh
     * start it returns early when the shared holder's action is nonzero. On a restore it reuses
     * the holder's current row if that row has the saved uid and its cursor is still open. In
     * every other case it starts exactly one thread that calls populateChannelList.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this the framework would not call onPrepareOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);

        Thread refreshThread;
        if (null == savedInstanceState) {
            ObservableHolder channelListFragmentPool = LabelChannelHelper.retirer;
            int status;
            // action is read while holding the holder's own lock so the value is read consistently
            // with other threads that hold that lock.
            synchronized (channelListFragmentPool.lock) {
                status = channelListFragmentPool.action;
            }
            // A nonzero action makes this call return without starting a load, so a fresh start
            // does not queue a second populate while the holder reports one.
            if (0 != status) {
                return;
            }

            refreshThread = new Thread() {
                @Override
                public void run() {
                    // Runs the database work at background priority so it does not compete with
                    // the UI thread for CPU.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    // A fresh start resets the selection to the first group with no child; -1 in
                    // selectedChildPosition means no child is selected.
                    LabelChannelHelper.selectedGroupPosition = 0;
                    LabelChannelHelper.selectedChildPosition = -1;

                    HashMap labelChannelsHashMap = new HashMap<>(0);

                    // getActivity() is evaluated when the thread runs, not when it is created, and
                    // is cast to AppCompatActivity.
                    ChannelListHelper.populateChannelList((AppCompatActivity) getActivity(), labelChannelsHashMap);
                }
            };
        } else {
            // Uid written by onSaveInstanceState; it is null if none was saved.
            String channelCursorUid = savedInstanceState.getString("mChannelCursorUid");
            mChannelCursorUid = channelCursorUid;

            ObservableHolder channelListFragmentPool = LabelChannelHelper.retirer;
            CursorRow row = (CursorRow) channelListFragmentPool.getValue();
            if (null != row) {
                String rowUid = row.getString(CursorRow.KEY_1);
                // Reuse needs three things: a held row, a uid equal to the saved one, and a cursor
                // that is not null and not closed. For example, a saved uid "a" with a held row
                // whose uid is "a" and whose cursor is open is dispatched again; a held row with
                // uid "b" or with a closed cursor falls through to a new load.
                if ((null != rowUid) && (true == rowUid.equals(channelCursorUid))) {
                    Cursor rowCursor = (Cursor) row.source;
                    if ((null != rowCursor) && (false == rowCursor.isClosed())) {
                        // Delivers the existing row again instead of querying. This fragment
                        // registered as an observer in onViewCreated, which runs before
                        // onActivityCreated, so onNotify receives it.
                        channelListFragmentPool.dispatch();
                        return;
                    }
                }
            }

            // Unlike the fresh-start thread, this one leaves selectedGroupPosition and
            // selectedChildPosition untouched, so positions kept in LabelChannelHelper survive the
            // restore.
            refreshThread = new Thread() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    HashMap labelChannelsHashMap = new HashMap<>(0);

                    ChannelListHelper.populateChannelList((AppCompatActivity) getActivity(), labelChannelsHashMap);
                }
            };
        }
        // Reached only when neither early return fired; each call then starts exactly one loader
        // thread.
        refreshThread.start();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // The framework calls both onAttach overloads on attach. The complementary SDK checks here
        // and in onAttach(Context) let only one of them register, so the registration happens once
        // on every API level.
        if (23 > Build.VERSION.SDK_INT) {
            addToActivityCallbacks();
        }
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);

        // Counterpart of the check in onAttach(Activity): from API 23 on, registration happens
        // here instead.
        if (23 <= Build.VERSION.SDK_INT) {
            addToActivityCallbacks();
        }
    }

    /**
     * Resolves the long-pressed entry, chooses the object the item acts on, then runs the action
     * for the item id. The four delete items only set flags, and one shared confirmation dialog is
     * built after the switch. Returns true when the item was handled and false for an unknown id
     * or an empty position, so other handlers can still consume it.
     */
    @Override
    public final boolean onContextItemSelected(final MenuItem menuItem) {
        MainActivity2 activity = (MainActivity2) getActivity();
        ChannelListAdapter cursorTreeAdapter = (ChannelListAdapter) mExpandableList.getExpandableListAdapter();
        ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuItem.getMenuInfo();

        ChannelObj chosenLabelChannelObj;
        final ChannelObj groupLabelChannelObj;
        final int groupPosition;
        final ChannelObj childLabelChannelObj;
        final int position;

        // The packed position from the context menu info says whether a group or a child row was
        // long-pressed; onCreateContextMenu decoded it the same way when it built the menu.
        int packedPositionType = ExpandableListView.getPackedPositionType(menuInfo.packedPosition);
        if (packedPositionType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            groupPosition = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
            position = groupPosition;
            chosenLabelChannelObj = cursorTreeAdapter.getGroupChannel(groupPosition);
            ExpandableListView.getPackedPositionChild(menuInfo.packedPosition);

            childLabelChannelObj = null;
            groupLabelChannelObj = chosenLabelChannelObj;
        } else if (ExpandableListView.PACKED_POSITION_TYPE_CHILD == packedPositionType) {
            groupPosition = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
            groupLabelChannelObj = cursorTreeAdapter.getGroupChannel(groupPosition);
            position = ExpandableListView.getPackedPositionChild(menuInfo.packedPosition);
            chosenLabelChannelObj = cursorTreeAdapter.getChildChannel(groupPosition, position);
            childLabelChannelObj = chosenLabelChannelObj;
        } else {
            String errorMessage = "unknown packed position type (" + packedPositionType + ")";
            AnalyticsLogger.logError("4HMyNEkFJnxNcwQNH66tmE4u", "UnsupportedOperation", "LabelChannelObj", errorMessage);
            throw new UnsupportedOperationException(errorMessage + " at 4HMyNEkFJnxNcwQNH66tmE4u");
        }

        // Becomes the return value; it is cleared by the default case and when no object was found
        // at the pressed position.
        boolean isPrintableInfo = true;
        if (null != chosenLabelChannelObj) {
            ChannelObj labelChannelObj;
            // Only the settings item may act on a different object than the pressed one; every
            // other item uses the pressed entry itself.
            if (R.id.channelList_context_settings != menuItem.getItemId()) {
                labelChannelObj = chosenLabelChannelObj;
            } else {
                labelChannelObj = groupLabelChannelObj;
                // Settings are chosen by the group's type. The header titles in
                // onCreateContextMenu show 32 as a channel, 256 as a publisher and 1 as a
                // publisher or label depending on sorting. Types 1 and 256 go to the sorting
                // branch, type 32 is resolved below, and type 16 or any other type throws.
                final int type = groupLabelChannelObj.channelType;
                if (((1 != type)) &&
                        ((256 != type))) {
                    // Inside a type-32 group, settings apply to the pressed row: the group object
                    // for a group press, the child object for a child press.
                    if (32 == type) {
                        if (ExpandableListView.PACKED_POSITION_TYPE_GROUP == packedPositionType) {
                            labelChannelObj = groupLabelChannelObj;
                        } else if (ExpandableListView.PACKED_POSITION_TYPE_CHILD == packedPositionType) {
                            labelChannelObj = childLabelChannelObj;
                        } else {
                            String errorMessage = "unknown packed position type (" + packedPositionType + ")";
                            AnalyticsLogger.logError("xWXmKJKLRndzAwZqsBcQWsWV", "UnsupportedOperation", "LabelChannelObj", errorMessage);
                            throw new UnsupportedOperationException(errorMessage + " at xWXmKJKLRndzAwZqsBcQWsWV");
                        }
                    } else if (16 == type) {
                        String errorMessage = "unexpected channel type (" + type + ")";
                        AnalyticsLogger.logError("gjzSsrjJNCaffF7vaEQvWpLZ", "IllegalState", "LabelChannelObj", errorMessage);
                        throw new IllegalStateException(errorMessage + " at gjzSsrjJNCaffF7vaEQvWpLZ");
                    } else {
                        String errorMessage = "unknown channel type (" + type + ")";
                        AnalyticsLogger.logError("4HMyNEkFJnxNcwQNH66tmE4u", "UnsupportedOperation", "LabelChannelObj", errorMessage);
                        throw new UnsupportedOperationException(errorMessage + " at 4HMyNEkFJnxNcwQNH66tmE4u");
                    }
                } else {
                    // Under sorting 0, a pressed group is represented by its first child and a
                    // pressed child by itself. Under sorting 1, a group is likewise replaced by
                    // its first child, and the channel is then looked up by channelIds[0]. The clone
                    // is taken before the looked-up copy is released to the pool, so the object
                    // used below is not the pooled instance. Sorting 2 and unknown sortings throw.
                    final int listSorting = PreferenceStore.NumericSettings.getChannelListSorting();
                    if (0 == listSorting) {
                        if (ExpandableListView.PACKED_POSITION_TYPE_GROUP == packedPositionType) {
                            labelChannelObj = cursorTreeAdapter.getChildChannel(groupPosition, 0);
                        } else if (ExpandableListView.PACKED_POSITION_TYPE_CHILD == packedPositionType) {
                            labelChannelObj = chosenLabelChannelObj;
                        } else {
                            String errorMessage = "unknown packed position type (" + packedPositionType + ")";
                            AnalyticsLogger.logError("ybx2MN97teuavn6bMh6rb7vJ", "UnsupportedOperation", "LabelChannelObj", errorMessage);
                            throw new UnsupportedOperationException(errorMessage + " at ybx2MN97teuavn6bMh6rb7vJ");
                        }
                    } else if (1 == listSorting) {
                        if (ExpandableListView.PACKED_POSITION_TYPE_GROUP == packedPositionType) {
                            chosenLabelChannelObj = cursorTreeAdapter.getChildChannel(groupPosition, 0);
                        } else if (ExpandableListView.PACKED_POSITION_TYPE_CHILD != packedPositionType) {
                            String errorMessage = "unknown packed position type (" + packedPositionType + ")";
                            AnalyticsLogger.logError("Z5crsGDq2fjMQ3JcTcvNMTNQ", "UnsupportedOperation", "LabelChannelObj", errorMessage);
                            throw new UnsupportedOperationException(errorMessage + " at Z5crsGDq2fjMQ3JcTcvNMTNQ");
                        }

                        // channelIds[0] is read, so the chosen object must carry at least one
                        // channel id.
                        ChannelObj copy = ChannelStore.findChannelById(chosenLabelChannelObj.channelIds[0]);
                        labelChannelObj = copy.clone();
                        LabelChannelPool.release(copy, "g7uvCXQNuTv2ydSE2cN2SX4v");
                    } else if (2 == listSorting) {
                        String errorMessage = "unexpected channelListSorting (" + listSorting + ")";
                        AnalyticsLogger.logError("nvmeu4GcVfjrXSsajDUZGrsh", "IllegalState", "contextMenu", errorMessage);
                        throw new IllegalStateException(errorMessage + " at nvmeu4GcVfjrXSsajDUZGrsh");
                    } else {
                        String errorMessage = "unknown channelListSorting (" + listSorting + ")";
                        AnalyticsLogger.logError("WNsUPHXS7yD8TLARvXANrMrB", "UnsupportedOperation", "contextMenu", errorMessage);
                        throw new UnsupportedOperationException(errorMessage + " at WNsUPHXS7yD8TLARvXANrMrB");
                    }
                }
            }

            // Flags that the delete cases set; after the switch they pick the confirmation text
            // and configure ChannelItemDeleteListener.
            boolean isDeletion = false;
            boolean isDeletingChannels = false;
            boolean isPublisher = false;
            switch (menuItem.getItemId()) {
                // Lists every label with the ones already applied to the channel checked and moved
                // to the top. The dialog offers Save, Add label and Cancel, and labels and
                // checkedStates are shared by the adapter and all listeners so they work on the
                // same data.
                case R.id.channelList_context_applyLabels: {
                    // A null cursor gives an empty list. moveToPosition(0) is false for an empty
                    // cursor, which also gives an empty list. The cursor is closed in finally even
                    // if reading throws.
                    Cursor labelCursor = LabelTable.queryLabels(new TransactionManager(1).readDatabase, "CU");
                    ArrayList labels;
                    if (null == labelCursor) {
                        labels = new ArrayList<>(0);
                    } else {
                        try {
                            labels = true == labelCursor.moveToPosition(0) ? LabelTable.readLabels(labelCursor)
                                    : new ArrayList<>(0);
                        } finally {
                            labelCursor.close();
                        }
                    }
                    int size = labels.size();
                    ArrayList checkedStates = new ArrayList<>(size);
                    // Key 256 of the extras map holds the applied labels keyed by label id. A
                    // missing or null entry is replaced by an empty map that is put back, so
                    // appliedLabels is never null below.
                    Map<Integer, Map<Long, Object>> labelMap = labelChannelObj.loadExtras(null);
                    Map<Long, Object> appliedLabels;
                    if (true == labelMap.containsKey(Integer.valueOf(256))) {
                        appliedLabels = labelMap.get(256);
                        if (null == appliedLabels) {
                            appliedLabels = new HashMap<>(0);
                            labelMap.put(256, appliedLabels);
                        }
                    } else {
                        appliedLabels = new HashMap<>(0);
                        labelMap.put(256, appliedLabels);
                    }
                    // move the labels already applied to the channel to the top of the list, marked as checked
                    int checkedCount = 0;
                    while (true) {
                        int index = size - 1;
                        if (size <= checkedCount) {
                            break;
                        }
                        LabelRecord label = (LabelRecord) labels.get(index);
                        checkedStates.add(Boolean.FALSE);
                        if (!appliedLabels.containsKey(label.labelId)) {
                            size = index;
                            continue;
                        }
                        labels.remove(index);
                        labels.add(0, label);
                        checkedStates.set(checkedCount, Boolean.TRUE);
                        checkedCount++;
                        size = index + 1;
                    }
                    // The label list is passed twice, once as the data and once as the list the
                    // adapter works on.
                    CheckableChannelAdapter labelAdapter = new CheckableChannelAdapter(activity, labels, checkedStates, labels);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    Drawable icon = ChannelObj.getChannelDrawable(activity, labelChannelObj);
                    builder.setIcon(icon);
                    builder.setTitle(ChannelListHelper.getChannelName(labelChannelObj));
                    builder.setAdapter(labelAdapter, null);
                    AlertDialog dialog = builder.create();
                    ListView listView = dialog.getListView();
                    // The item click listener gets the same checkedStates list that the adapter
                    // and the save listener read, so a toggle is seen by both.
                    listView.setOnItemClickListener(new CheckItemClickListener(checkedStates));
                    StringBuilder saveText = new StringBuilder(activity.getText(R.string.button_save));
                    StringBuilder addLabelText = new StringBuilder(activity.getText(R.string.button_addLabel));
                    StringBuilder[] buttonTexts = {saveText, addLabelText};
                    // pad the shorter button text with en spaces on both sides to match the longer one
                    int maxLength = 0;
                    for (int i = 0; i < 2; i++) {
                        StringBuilder buttonText = buttonTexts[i];
                        if (maxLength < buttonText.length()) {
                            maxLength = buttonText.length();
                        }
                    }
                    for (int i = 0; i < 2; i++) {
                        StringBuilder buttonText = buttonTexts[i];
                        int length = buttonText.length();
                        if (maxLength > length) {
                            // Each side gets half the difference. Example: texts of 4 and 9
                            // characters give padding (9-4)/2 = 2, so the short one grows to 8; an
                            // odd difference leaves it one character shorter.
                            int padding = (maxLength - length) / 2;
                            for (int j = 0; j < padding; j++) {
                                buttonText.insert(0, "\u2002");
                                buttonText.append("\u2002");
                            }
                        }
                    }
                    PositiveButtonListener saveListener = new PositiveButtonListener(labelChannelObj, labels, checkedStates, activity);
                    NegativeButtonListener cancelListener = new NegativeButtonListener(labels);
                    ChannelListDismissListener dismissListener = new ChannelListDismissListener(labels);
                    // -1, -3 and -2 are the values of DialogInterface.BUTTON_POSITIVE,
                    // BUTTON_NEUTRAL and BUTTON_NEGATIVE. The neutral button is created here with
                    // no listener, and its real handler is attached after show().
                    dialog.setButton(-1, saveText, saveListener);
                    dialog.setButton(-3, addLabelText, (DialogInterface.OnClickListener) null);
                    dialog.setButton(-2, activity.getText(R.string.button_cancel), cancelListener);
                    dialog.setOnDismissListener(dismissListener);
                    dialog.show();
                    // getButton returns a button only after show(). A View.OnClickListener set
                    // directly on the button replaces the dialog's own handler, so pressing Add
                    // label does not dismiss the dialog.
                    dialog.getButton(-3)
                            .setOnClickListener(new LabelDetailsOpener(labels, checkedStates, listView, activity));
                    break;
                }
                // The four delete items differ only in two flags. Example:
                // deletePublisherAndChannels sets both isPublisher and isDeletingChannels, which
                // selects confirm2DeletePublisherAndChannels after the switch.
                case R.id.channelList_context_deleteLabel:
                    isDeletion = true;
                    break;
                case R.id.channelList_context_deleteLabelAndChannels:
                    isDeletion = true;
                    isDeletingChannels = true;
                    break;
                case R.id.channelList_context_deletePublisher:
                    isDeletion = true;
                    isPublisher = true;
                    break;
                case R.id.channelList_context_deletePublisherAndChannels:
                    isDeletion = true;
                    isDeletingChannels = true;
                    isPublisher = true;
                    break;
                case R.id.channelList_context_editChannel: {
                    // Opens the channel editor as a dialog fragment tagged "channelDetailsDialog";
                    // EditChannelClickListener receives the activity for when the edit is
                    // confirmed.
                    int editRequest = ChannelActions.EDIT;
                    SubscriptionHelper.EditChannelClickListener editChannelClickListener = new SubscriptionHelper.EditChannelClickListener(activity);
                    ChannelEditFragment channelEditFragment;
                    channelEditFragment = new ChannelEditFragment(editRequest, labelChannelObj, editChannelClickListener);
                    channelEditFragment.show(activity.getSupportFragmentManager(), "channelDetailsDialog");
                    break;
                }
                case R.id.channelList_context_editPublisher:
                case R.id.channelList_context_editLabel: {
                    // The listener wraps the adapter currently on the list. dialogType 3 is passed
                    // for a publisher and 2 for a label, and both open under the tag
                    // "labelDetailsDialog".
                    final ChannelListHelper.ChannelAdapterListener listener = new ChannelListHelper.ChannelAdapterListener((ChannelListAdapter) mExpandableList.getExpandableListAdapter());
                    LabelDetailsDialogFragment dialogFragment;
                    int dialogType;
                    if (R.id.channelList_context_editPublisher == menuItem.getItemId()) {
                        dialogType = 3;
                    } else {
                        dialogType = 2;
                    }
                    dialogFragment = new LabelDetailsDialogFragment(dialogType, labelChannelObj, listener);
                    dialogFragment.show(activity.getSupportFragmentManager(), "labelDetailsDialog");
                    break;
                }
                // Lists every channel with those already in the label checked and moved to the
                // top. initialStates and checkedStates start identical, but only checkedStates
                // goes to the click listener, so initialStates keeps the state at opening for
                // LabelSaveClickListener to compare.
                case R.id.channelList_context_manageChannels: {
                    ArrayList channels = ItemTable.queryAll(DatabaseHelper.getInstance().getReadableDatabase());
                    int size = channels.size();
                    ArrayList initialStates = new ArrayList<>(size);
                    ArrayList checkedStates = new ArrayList<>(size);
                    List labelChannels = ChannelStore.findItems(labelChannelObj);
                    // move the channels already in the label to the top of the list, marked as checked
                    int checkedCount = 0;
                    while (true) {
                        int index = size - 1;
                        if (size <= checkedCount) {
                            break;
                        }
                        ChannelObj channel = (ChannelObj) channels.get(index);
                        Boolean unchecked = Boolean.FALSE;
                        initialStates.add(unchecked);
                        checkedStates.add(unchecked);
                        int remaining = labelChannels.size();
                        while (true) {
                            int labelChannelIndex = remaining - 1;
                            if (remaining <= 0) {
                                break;
                            }
                            if (!channel.isSameChannel((ChannelObj) labelChannels.get(labelChannelIndex))) {
                                remaining = labelChannelIndex;
                                continue;
                            }
                            LabelChannelPool.release((ChannelObj) labelChannels.remove(labelChannelIndex), "Xhz8VJQky9jhQAx4YxSkkJbL");
                            channels.remove(index);
                            channels.add(0, channel);
                            Boolean checked = Boolean.TRUE;
                            initialStates.set(checkedCount, checked);
                            checkedStates.set(checkedCount, checked);
                            checkedCount++;
                            index++;
                            break;
                        }
                        size = index;
                    }
                    ChannelCheckAdapter channelAdapter = new ChannelCheckAdapter(activity, channels, checkedStates, channels);
                    LabelSaveClickListener saveListener = new LabelSaveClickListener(labelChannelObj, channels, initialStates, checkedStates, activity);
                    ClearSelectionNegativeListener cancelListener = new ClearSelectionNegativeListener(channels);
                    ClearSelectionDismissListener dismissListener = new ClearSelectionDismissListener(channels);
                    CheckItemClickListener itemClickListener = new CheckItemClickListener(checkedStates);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    Drawable icon = ChannelObj.getChannelDrawable(activity, labelChannelObj);
                    builder.setIcon(icon);
                    builder.setTitle(ChannelListHelper.getChannelName(labelChannelObj));
                    builder.setPositiveButton(activity.getText(R.string.button_save), saveListener);
                    builder.setNegativeButton(activity.getText(R.string.button_cancel), cancelListener);
                    builder.setOnDismissListener(dismissListener);
                    builder.setAdapter(channelAdapter, null);
                    AlertDialog dialog = builder.create();
                    AdapterView listView = dialog.getListView();
                    // An outside tap does not close the dialog, so a selection in progress cannot
                    // be dropped by accident; it ends only through Save, Cancel or dismissal.
                    dialog.setCanceledOnTouchOutside(false);
                    listView.setOnItemClickListener(itemClickListener);
                    dialog.show();
                    break;
                }
                case R.id.channelList_context_markItemsRead:
                    // ChannelItemUtils builds and shows the mark-as-read dialog for the chosen
                    // object.
                    ChannelItemUtils.showMarkItemsReadDialog(activity, labelChannelObj);
                    break;
                case R.id.channelList_context_settings: {
                    ChannelObj newsChannelWithSavedSettingsAsNews = ChannelObj.getAllChannels(activity);
                    // Before preferences open, the current font scale and night mode
                    // are saved under lastGeneralFontScale and lastNightMode, the keys getKeyList
                    // returns for an all channel.
                    final int numberOfRowsToBeLoadedInMainListAtIntegration = PreferenceStore.NumericSettings.getGeneralFontScale();
                    ChannelObj appChannel = ChannelObj.getAllChannels(AppContextHolder.appContext);
                    Object[] integrationDefaults = PrefDefaults.PrefTable.lastGeneralFontScale;
                    String[] savedSettings = PreferenceStore.getKeyList(appChannel, integrationDefaults);
                    ((Integer) integrationDefaults[2]).intValue();
                    PreferenceStore.setInt(savedSettings, numberOfRowsToBeLoadedInMainListAtIntegration);

                    final int numberOfRowsToBeLoadedInMainListAtBeginning = PreferenceStore.NumericSettings.getNightMode();
                    ChannelObj appChannel2 = ChannelObj.getAllChannels(AppContextHolder.appContext);
                    Object[] beginningDefaults = PrefDefaults.PrefTable.lastNightMode;
                    String[] savedSettings2 = PreferenceStore.getKeyList(appChannel2, beginningDefaults);
                    ((Integer) beginningDefaults[2]).intValue();
                    PreferenceStore.setInt(savedSettings2, numberOfRowsToBeLoadedInMainListAtBeginning);

                    // The caller key names this method to PreferenceActivity2. The target object
                    // and an all-channels object are gzip-serialized together as a two-element
                    // array under channelObjsKey.
                    final Intent preferenceIntent = new Intent(activity, PreferenceActivity2.class);
                    preferenceIntent.putExtra(PreferenceActivity2.callerKey, "ChannelListFragment2.customOnContextItemSelected");
                    final ChannelObj[] inputObjs = new ChannelObj[]{labelChannelObj, newsChannelWithSavedSettingsAsNews};
                    final byte[] compressedInputObjs = GzipSerializer.serialize(inputObjs);
                    preferenceIntent.putExtra(PreferenceActivity2.channelObjsKey, compressedInputObjs);

                    ActivityResultLauncher preferenceLauncher = activity.settingsLauncher;
                    // The activity owns the settings launcher; when it is null, a toast is shown
                    // instead of launching.
                    if (null == preferenceLauncher) {
                        Toast.makeText(activity, "Please close the App and try again!", Toast.LENGTH_SHORT).show();
                    } else {
                        preferenceLauncher.launch(preferenceIntent);
                    }
                    break;
                }
                case R.id.channelList_context_sync_start: {
                    // Passes 16 as the mode, the same value that the startSync options item passes
                    // for the bound channel.
                    ChannelListHelper.synchronizeChannel(activity, labelChannelObj, 16);
                    break;
                }
                case R.id.channelList_context_unsubscribe: {
                    // The unsubscribe dialog takes a queue of pairs; here it holds one pair of the
                    // chosen object and null. revertTransaction is passed as false.
                    final boolean revertTransaction = false;
                    DataLoadRunnable loadRunnable = new DataLoadRunnable(activity);
                    ConcurrentLinkedQueue<KeyValue<ChannelObj, ChannelObj>> input = new ConcurrentLinkedQueue<>();
                    KeyValue<ChannelObj, ChannelObj> inputItem = new KeyValue<>(labelChannelObj, null);
                    input.add(inputItem);
                    SubscriptionHelper.showUnsubscribeDialog(activity, input, revertTransaction, loadRunnable, null);
                    break;
                }
                // Item ids this fragment does not handle return false.
                default:
                    isPrintableInfo = false;
            }

            // The nested ternary picks one of four confirmation texts from isPublisher and
            // isDeletingChannels. Cancel has no listener and only closes the dialog; OK passes
            // both flags to ChannelItemDeleteListener.
            if (true == isDeletion) {
                CharSequence message = activity.getText(true == isPublisher
                        ? true == isDeletingChannels
                        ? R.string.channelList_message_confirm2DeletePublisherAndChannels
                        : R.string.channelList_message_confirm2DeletePublisher
                        : true == isDeletingChannels
                        ? R.string.channelList_message_confirm2DeleteLabelAndChannels
                        : R.string.channelList_message_confirm2DeleteLabel);
                ChannelItemDeleteListener confirmListener = new ChannelItemDeleteListener(activity, labelChannelObj, isDeletingChannels, isPublisher);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                Drawable icon = ChannelObj.getChannelDrawable(activity, labelChannelObj);
                builder.setIcon(icon);
                builder.setTitle(ChannelListHelper.getChannelName(labelChannelObj));
                builder.setMessage(message);
                builder.setPositiveButton(activity.getText(R.string.button_ok), confirmListener);
                builder.setNegativeButton(activity.getText(R.string.button_cancel), null);
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else {
            // position is the group index for a group press and the child index for a child press.
            String message = "print:" + LabelChannelHelper.logTag + ":no labelChannelObj found at the given position " + position;
            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
            isPrintableInfo = false;
        }
        return isPrintableInfo;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The document picker's result goes to DocumentPickResultCallback, which imports the
        // picked OPML file. Registration must happen before the fragment is created.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new DocumentPickResultCallback(this));
    }

    /**
     * attachToRoot is false because the framework adds the returned view to the container itself.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.channel_list2, container, false);
    }

    @Override
    public final void onDestroyView() {
        // The observer is removed first so no onNotify arrives while the views below are being
        // released.
        LabelChannelHelper.retirer.removeObserver(this);
        // Cursors held by the adapter are released here because the adapter reference is dropped a
        // few lines below.
        if (null != mChannelListAdapter) {
            mChannelListAdapter.releaseCursors();
        }
        // Views are dropped because the fragment instance can outlive its view, for example on the
        // back stack; every field is set again in onViewCreated.
        mDrawerView = null;
        mDrawerLayout = null;
        mDrawerToggle = null;
        mSwipeContainer = null;
        mSortingSpinner = null;
        mSubscribe = null;
        mAllRow = null;
        mAllRowRows = null;
        mAllRowTitle = null;
        mStarredRow = null;
        mStarredRowRows = null;
        mStarredRowTitle = null;
        mChannelListAdapter = null;
        mExpandableList = null;

        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        // Undoes addToActivityCallbacks. A missing activity or listener list is only logged, and
        // super.onDetach still runs.
        MainActivity2 activity = (MainActivity2) getActivity();
        if (null == activity) {
            AnalyticsLogger.logWarn("7BGRfHEs5zM9QUkfqNa2EukA", "ChannelList", "getActivity", "hostActivity:null");
            String message = "print:hostActivity:null:7BGRfHEs5zM9QUkfqNa2EukA";
            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
        } else {
            ArrayList layoutHandlerCallbackList = activity.refreshListeners;
            if (null != layoutHandlerCallbackList) {
                layoutHandlerCallbackList.remove(this);
            } else {
                AnalyticsLogger.logWarn("mAfhs6RynpujZMR7b6xTdG6s", "ChannelList", "OnAttach", "layoutHandlerCallbackList:null");
                String message = "print:layoutHandlerCallbackList:null:mAfhs6RynpujZMR7b6xTdG6s";
                Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
            }
        }

        super.onDetach();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The drawer toggle gets the item first and consumes the home press when its indicator is
        // enabled; the switch below never sees such a press.
        final ActionBarDrawerToggle drawerToggle = mDrawerToggle;
        if (null != drawerToggle) {
            // A home press counts as consumed only when the toggle exists and its drawer indicator
            // is enabled. Every other item falls through to the switch.
            boolean isToggled = drawerToggle.onOptionsItemSelected(menuItem);
            if (true == isToggled) {
                return true;
            }
        }

        boolean isConsumableMenuItem = false;
        MainActivity2 activity = (MainActivity2) getActivity();
        if (null == activity) {
            AnalyticsLogger.logWarn("gddufXMHpx5atE7TMng8PM4j", "ChannelList", "getActivity", "hostActivity:null");
            String message = "print:hostActivity:null:gddufXMHpx5atE7TMng8PM4j";
            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
        } else {
            switch (menuItem.getItemId()) {
                case R.id.channelList_menu_import: {
                    // On API levels below M and from TIRAMISU on, the picker opens without a
                    // permission request. In between, it opens only when
                    // requestPermissionWithRationale returns true. The item counts as consumed in
                    // every case.
                    if ((Build.VERSION_CODES.M > Build.VERSION.SDK_INT) ||
                            (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) ||
                            (true == ShareHelper.requestPermissionWithRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 11, 12, R.string.menu_opmlImport, R.string.message_info_requestStoragePermissionForImport))) {
                        BackupRestoreHelper.launchTextPicker(this);
                    }
                }
                isConsumableMenuItem = true;
                break;
                case R.id.channelList_menu_manageSubscriptions: {
                    // Opens subscription management through the activity's channelRefreshLauncher;
                    // when that launcher is null, a toast is shown instead.
                    final Intent subscriptionIntent = new Intent(activity, SubscriptionActivity2.class);
                    subscriptionIntent.putExtra(SubscriptionActivity2.requestActionKey, RequestActions.DEFAULT_ACTION);
                    ActivityResultLauncher subscriptionLauncher = activity.channelRefreshLauncher;
                    if (null == subscriptionLauncher) {
                        Toast.makeText(activity, "Please close the App and try again!", Toast.LENGTH_SHORT).show();
                    } else {
                        subscriptionLauncher.launch(subscriptionIntent);
                    }
                }
                isConsumableMenuItem = true;
                break;
                case R.id.channelList_menu_cancelSync: {
                    // Only a state of 2, which onPrepareOptionsMenu treats as synchronizing, is
                    // moved to 6; any other service or connection state is left as it is.
                    if (2 == ServiceState.getState()) {
                        ServiceState.setState(6);
                    }
                    int connectionState;
                    // ConnectionState.state is read while holding the class lock, the same way
                    // onPrepareOptionsMenu reads it.
                    synchronized (ConnectionState.class) {
                        connectionState = ConnectionState.state;
                    }
                    if (2 == connectionState) {
                        ConnectionState.setState(6);
                    }
                }
                isConsumableMenuItem = true;
                break;
                case R.id.channelList_menu_startSync: {
                    // Synchronizes whatever channel LabelChannelHelper currently has bound, with
                    // the same mode 16 as the context menu's sync item.
                    final ChannelObj inputChannelObj = LabelChannelHelper.getBoundedChannel();
                    ChannelListHelper.synchronizeChannel(activity, inputChannelObj, 16);
                }
                isConsumableMenuItem = true;
                break;
                case R.id.channelList_menu_startSyncAll: {
                    // Syncs one all-channels object through the foreground service helper, with
                    // the current run count as the mode and the start-service flag set to true.
                    final int synchronizationMode = PreferenceStore.SyncState.getRunCount();
                    final boolean defaultIsCalledFromStartService = true;
                    final ChannelObj all = ChannelObj.getAllChannels(activity);
                    final ArrayList<ChannelObj> rssFeedList = new ArrayList<>(1);
                    rssFeedList.add(all);
                    SynchronizeRssForegroundServiceHelper.syncChannelsManually(activity, synchronizationMode, rssFeedList, defaultIsCalledFromStartService);
                }
                isConsumableMenuItem = true;
                break;
                default:
            }
        }
        return isConsumableMenuItem;
    }

    @Override
    public final void onPrepareOptionsMenu(final Menu menu) {
        // Either item can be missing from the menu, so each is null-checked before it is shown or
        // hidden.
        final MenuItem cancelSyncMenuItem = menu.findItem(R.id.channelList_menu_cancelSync);
        final MenuItem startSyncAllMenuItem = menu.findItem(R.id.channelList_menu_startSyncAll);
        // Synchronizing means a service state of 2 or a connection state of 2. Only then is Cancel
        // sync shown and Sync all hidden; otherwise it is the reverse.
        boolean isSynchronizing = (2 == ServiceState.getState());
        if (false == isSynchronizing) {
            int connectionState;
            synchronized (ConnectionState.class) {
                connectionState = ConnectionState.state;
            }
            isSynchronizing = (2 == connectionState);
        }
        if (true == isSynchronizing) {
            if (null != cancelSyncMenuItem) {
                cancelSyncMenuItem.setVisible(true);
            }
            if (null != startSyncAllMenuItem) {
                startSyncAllMenuItem.setVisible(false);
            }
        } else {
            if (null != cancelSyncMenuItem) {
                cancelSyncMenuItem.setVisible(false);
            }
            if (null != startSyncAllMenuItem) {
                startSyncAllMenuItem.setVisible(true);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        MainActivity2 activity = (MainActivity2) getActivity();
        if (null == activity) {
            AnalyticsLogger.logWarn("fST29zQC2983kW5Z46rTuJN8", "ChannelList", "getActivity", "hostActivity:null");
            String message = "print:hostActivity:null:fST29zQC2983kW5Z46rTuJN8";
            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
        } else {
            // Logs the screen view and sets the action bar title to the app name for the channel
            // list drawer entry, with an empty subtitle.
            AnalyticsLogger.logScreenView(activity, "ChannelListFragment");

            activity.updateActionBarTitle(activity.getString(R.string.application_name), R.id.drawer_channelListFragment, "");

            ObservableHolder loaderObservable = LabelChannelHelper.retirer;
            // When the holder reports isDone, dispatch runs so the held value is delivered again
            // on every resume.
            boolean hasPendingValue = loaderObservable.isDone();
            if (true == hasPendingValue) {
                loaderObservable.dispatch();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // Read back under the same key in onViewCreated and onActivityCreated.
        savedInstanceState.putString("mChannelCursorUid", mChannelCursorUid);
    }

    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
        // On a restore, the app context holder is initialised again and the uid is read here as
        // well, so refresh and onNotify see it before onActivityCreated runs.
        if (null != savedInstanceState) {
            AppContextHolder.init(BeeReader.instance);
            mChannelCursorUid = savedInstanceState.getString("mChannelCursorUid");
        }

        final AppCompatSpinner sp_ChannelListSorting;
        final AppCompatImageView btn_subscribe;
        final SwipeRefreshLayout swipeContainer_;
        final ExpandableListView expandableList_;

        // getView returns the view from onCreateView; if it is null, no view field is set and only
        // the refresh and observer steps below run.
        final View fragmentLayout = getView();
        if (null == fragmentLayout) {
            String message = "print:layoutView:null;it will be returned";
            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.e", message);
        } else {
            sp_ChannelListSorting = (AppCompatSpinner) fragmentLayout.findViewById(R.id.spChannelListSorting);
            if (null != sp_ChannelListSorting) {
                mSortingSpinner = sp_ChannelListSorting;

                AppCompatActivity activity2 = (AppCompatActivity) getActivity();
                if (null == activity2) {
                    AnalyticsLogger.logWarn("wCttB5pja3BkW5NHnpzSzpJX", "ChannelList", "getActivity", "hostActivity:null");
                    String message = "print:hostActivity:null:wCttB5pja3BkW5NHnpzSzpJX";
                    Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
                } else {
                    final Resources resources = activity2.getResources();
                    final Resources.Theme theme = activity2.getTheme();

                    String[] channelListSortingOptions = resources.getStringArray(R.array.channelList_sortingOptions);

                    ArrayList<SortableString<Integer>> channelListSortingOptionMapList = new ArrayList<>(channelListSortingOptions.length);

                    // each option is stored as "<sorting id>;<label>"
                    for (String rawOption : channelListSortingOptions) {
                        String[] split = rawOption.split(";");
                        // "2;Name", for example, becomes SortableString(2, "Name"). An entry
                        // without ";" fails at split[1] and a non-numeric id fails in
                        // Integer.valueOf, so every array entry must follow the format.
                        final SortableString<Integer> sortableRawOption = new SortableString<>(Integer.valueOf(split[0]), split[1]);
                        channelListSortingOptionMapList.add(sortableRawOption);
                    }
                    ArrayAdapter<SortableString<Integer>> adaptor = new SpinnerTextColorAdapter(activity2, channelListSortingOptionMapList, resources, theme);

                    // Drop-down rows use the platform single-choice layout, so the current sorting
                    // is shown with a radio mark.
                    adaptor.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    final SortSpinnerListener onItemSelectedListener = new SortSpinnerListener(activity2);
                    final AppCompatSpinner spinner = mSortingSpinner;

                    spinner.setAdapter(adaptor);
                    spinner.setOnItemSelectedListener(onItemSelectedListener);
                }
            }

            btn_subscribe = (AppCompatImageView) fragmentLayout.findViewById(R.id.btnSubscribe);
            if (null != btn_subscribe) {
                mSubscribe = btn_subscribe;

                MainActivity2 activity = (MainActivity2) getActivity();
                if (null == activity) {
                    AnalyticsLogger.logWarn("2x4CXDEREBs5p4fUHnnd8bwf", "ChannelList", "getActivity", "hostActivity:null");
                    String message = "print:hostActivity:null:2x4CXDEREBs5p4fUHnnd8bwf";
                    Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
                } else {
                    final AppCompatImageView subscribeButton = mSubscribe;

                    subscribeButton.setOnClickListener(new OpenSubscriptionClickListener(activity));
                }
            }

            mStarredRow = (ViewGroup) fragmentLayout.findViewById(R.id.starredRow);
            if (null != mStarredRow) {
                // The starred and all rows get a selector background from ShareHelper so that
                // setActivated and setSelected in onNotify are visible.
                mStarredRow.setBackground(ShareHelper.createSelectorDrawable(getContext()));
            }

            mStarredRowTitle = (AppCompatTextView) fragmentLayout.findViewById(R.id.starredRow_title);
            mStarredRowRows = (AppCompatTextView) fragmentLayout.findViewById(R.id.starredRow_rows);

            mAllRow = (ViewGroup) fragmentLayout.findViewById(R.id.allRow);
            if (null != mAllRow) {
                mAllRow.setBackground(ShareHelper.createSelectorDrawable(getContext()));
            }

            mAllRowTitle = (AppCompatTextView) fragmentLayout.findViewById(R.id.allRow_title);
            mAllRowRows = (AppCompatTextView) fragmentLayout.findViewById(R.id.allRow_rows);

            swipeContainer_ = (SwipeRefreshLayout) fragmentLayout.findViewById(R.id.swipe_container);
            if (null != swipeContainer_) {
                mSwipeContainer = swipeContainer_;

                SwipeRefreshLayout availableSwipeContainer = mSwipeContainer;

                // The refresh indicator cycles through these four colours. ChannelRefreshListener
                // gets this fragment and the container.
                availableSwipeContainer.setColorSchemeResources(R.color.android_HoloBlueBright, R.color.android_HoloGreenLight, R.color.android_HoloOrangeLight, R.color.android_HoloRedLight);
                availableSwipeContainer.setOnRefreshListener(new ChannelRefreshListener(this, availableSwipeContainer));
            }

            expandableList_ = (ExpandableListView) fragmentLayout.findViewById(R.id.expandableList);
            if (null != expandableList_) {
                mExpandableList = expandableList_;

                ExpandableListView expandableList = mExpandableList;
                // A null group indicator hides the default expand arrow. Registering this fragment
                // as the context menu listener makes long presses on list rows call
                // onCreateContextMenu.
                expandableList.setGroupIndicator(null);
                expandableList.setOnGroupClickListener(this);
                expandableList.setOnChildClickListener(this);
                expandableList.setOnCreateContextMenuListener(this);
            }
        }

        AppCompatActivity activity2 = (AppCompatActivity) getActivity();
        if (null == activity2) {
            AnalyticsLogger.logWarn("amnMFCdcxnTxPUXjfdF2rLgW", "ChannelList", "getActivity", "hostActivity:null");
            String message = "print:hostActivity:null:amnMFCdcxnTxPUXjfdF2rLgW";
            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
        } else {
            LabelChannelHelper.getBoundedChannel();
            // refresh runs only when there is a host activity; it syncs the spinner and wires the
            // fixed rows before any onNotify arrives.
            refresh();
        }

        // Registered last, after the views are set up; onDestroyView removes it again.
        LabelChannelHelper.retirer.addObserver(this);
    }

    @Override
    public final void refresh() {
        final AppCompatSpinner sortingSpinner;
        if (null != mSortingSpinner) {
            sortingSpinner = mSortingSpinner;

            // The sorting value is used directly as the spinner position, so option i in the
            // sorting array must stand for sorting i. The listener is detached around setSelection
            // so that this sync does not count as a user choice.
            final int sorting = PreferenceStore.NumericSettings.getChannelListSorting();
            final AdapterView.OnItemSelectedListener currentSelectedListener = sortingSpinner.getOnItemSelectedListener();
            sortingSpinner.setOnItemSelectedListener(null);
            sortingSpinner.setSelection(sorting, false);
            sortingSpinner.setOnItemSelectedListener(currentSelectedListener);
        }

        final View starredRow;
        if (null != mStarredRow) {
            starredRow = mStarredRow;

            // Tapping the starred row is handled by ChannelListClickListener and the all row by
            // ChannelListClickListener2, and both get this fragment. New listeners are set on each
            // refresh.
            starredRow.setOnClickListener(new ChannelListClickListener(this));
        }

        final AppCompatTextView starredRowTitle;
        if (null != mStarredRowTitle) {
            starredRowTitle = mStarredRowTitle;

            starredRowTitle.setText(starredRowTitle.getText());
        }

        final AppCompatTextView starredRowRows;
        if (null != mStarredRowRows) {
            starredRowRows = mStarredRowRows;

            // The count column width is set to what measureMaxTextWidth computes for that view;
            // the all row's count gets the same treatment below.
            starredRowRows.setWidth(ChannelListHelper.measureMaxTextWidth(starredRowRows));
        }

        final View allRow;
        if (null != mAllRow) {
            allRow = mAllRow;

            allRow.setOnClickListener(new ChannelListClickListener2(this));
        }

        final AppCompatTextView allRowTitle;
        if (null != mAllRowTitle) {
            allRowTitle = mAllRowTitle;

            allRowTitle.setText(allRowTitle.getText());
        }

        final AppCompatTextView allRowRows;
        if (null != mAllRowRows) {
            allRowRows = mAllRowRows;

            allRowRows.setWidth(ChannelListHelper.measureMaxTextWidth(allRowRows));
        }

        ExpandableListView expandableList = mExpandableList;
        // Single choice mode lets one list row show as activated at a time.
        expandableList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Called with the loaded CursorRow and an optional metadata Map. A count of zero or less
     * clears the list, marks the fixed starred or all row that matches the bound channel, and may
     * prompt to subscribe. A positive count reuses or rebuilds the adapter and may restore the
     * saved selection. The starred and all counts are recomputed in both cases. The body runs
     * synchronized on this fragment, so two deliveries are handled one after the other.
     */
    @Override
    public final void onNotify(final Object value, final Object thisObj) {
        final CursorRow newCursorRow = (CursorRow) value;
        synchronized (this) {
            MainActivity2 activity = (MainActivity2) getActivity();
            if (null == activity) {
                AnalyticsLogger.logWarn("GHMTmwTvGuJPU4WAGtGR4v6D", "ChannelList", "getActivity", "hostActivity:null;nothing will be updated to screen");
                String message = "print:hostActivity:null;nothing will be updated to screen:GHMTmwTvGuJPU4WAGtGR4v6D";
                Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
                // cancelProgressDialog below still runs in this case, then with null.
                activity = null;
            } else {
                final AppCompatSpinner spChannelListSorting = mSortingSpinner;
                if (null != spChannelListSorting) {
                    final int sorting = PreferenceStore.NumericSettings.getChannelListSorting();
                    // setSelection is called only when the position differs from the preference;
                    // passing false turns off the selection animation.
                    if (sorting != spChannelListSorting.getSelectedItemPosition()) {
                        spChannelListSorting.setSelection(sorting, false);
                    }
                }

                final Cursor newCursor;

                final int newCursorCount;
                if (null == newCursorRow) {
                    newCursor = null;
                } else {
                    newCursor = (Cursor) newCursorRow.source;
                }
                // A null row or a null cursor gives -1, so the same "<= 0" branch handles a
                // missing result and an empty one alike.
                if (null == newCursor) {
                    newCursorCount = -1;
                } else {
                    newCursorCount = newCursor.getCount();
                }

                if (0 >= newCursorCount) {
                    final ChannelObj inputLabelChannelObj = LabelChannelHelper.getBoundedChannel();

                    final View starredRow = mStarredRow;
                    if (null != starredRow) {
                        View starredMainListItem = starredRow;

                        // The starred row is marked only when the bound channel has type 1 and the
                        // starred label id. The all row below is marked only when the bound id
                        // equals ZERO_ID. The other row is cleared, so at most one fixed row is
                        // marked.
                        if ((1 == inputLabelChannelObj.channelType) && (true == StarredLabel.getStarredLabelId().equals(inputLabelChannelObj.id))) {
                            starredMainListItem.setActivated(true);
                            starredMainListItem.setSelected(true);
                        } else {
                            starredMainListItem.setActivated(false);
                            starredMainListItem.setSelected(false);
                        }

                        final TextView starredRowRows = mStarredRowRows;
                        if (null != starredRowRows) {
                            final BaseChannelItem starredLabelChannelObj = ChannelObj.getStarredChannel(activity);
                            // Counts rows matching one integer clause on the first alias of a
                            // JoinQuery(4); the count is written both to the row text and to the
                            // starred object's itemCount.
                            SQLiteDatabase starredDb = new app.database.DatabaseHelper(activity).readDatabase;
                            JoinQuery starredQuery = new JoinQuery(4);
                            starredQuery.whereDirty = true;
                            starredQuery.whereClauses.add(QueryBuilder.intClause(starredQuery.tableAliases[0], "t1010_c00b0", " = ", 0));
                            // "%,d" groups digits by the default locale, so 12345 shows as
                            // "12,345" in English locales. The same count is also stored in
                            // itemCount.
                            starredRowRows.setText(String.format(Locale.getDefault(), "%,d",
                                    starredLabelChannelObj.itemCount = SqliteOperations.count2(starredDb, starredQuery)));
                        }
                    }

                    final View allRow = mAllRow;
                    if (null != allRow) {
                        View allMainListItem = allRow;

                        if (true == SpecialIds.ZERO_ID.equals(inputLabelChannelObj.id)) {
                            allMainListItem.setActivated(true);
                            allMainListItem.setSelected(true);
                        } else {
                            allMainListItem.setActivated(false);
                            allMainListItem.setSelected(false);
                        }

                        final TextView allRowRows = mAllRowRows;
                        if (null != allRowRows) {
                            // A fresh all-channels object is initialised for each count. The query
                            // comes from JoinQuery2.of with the current run count and no extra
                            // ids, and the result is also stored in itemCount.
                            final ChannelObj allLabelChannelObj = new ChannelObj();
                            ChannelObj.initAllChannels(activity, allLabelChannelObj);
                            SQLiteDatabase allDb = new TransactionManager(1).readDatabase;
                            allRowRows.setText(String.format(Locale.getDefault(), "%,d",
                                    allLabelChannelObj.itemCount = SqliteOperations.count2(allDb,
                                            JoinQuery2.of(PreferenceStore.SyncState.getRunCount(), allLabelChannelObj, new long[0]))));
                        }
                    }

                } else {
                    final View starredRow = mStarredRow;
                    if (null != starredRow) {
                        View starredMainListItem = starredRow;

                        // With a non-empty list, the selection belongs to a list row, so both
                        // fixed rows are cleared; their counts are still recomputed.
                        starredMainListItem.setActivated(false);
                        starredMainListItem.setSelected(false);

                        final TextView starredRowRows = mStarredRowRows;
                        if (null != starredRowRows) {
                            final BaseChannelItem starredLabelChannelObj = ChannelObj.getStarredChannel(activity);
                            SQLiteDatabase starredDb = new app.database.DatabaseHelper(activity).readDatabase;
                            JoinQuery starredQuery = new JoinQuery(4);
                            starredQuery.whereDirty = true;
                            starredQuery.whereClauses.add(QueryBuilder.intClause(starredQuery.tableAliases[0], "t1010_c00b0", " = ", 0));
                            starredRowRows.setText(String.format(Locale.getDefault(), "%,d",
                                    starredLabelChannelObj.itemCount = SqliteOperations.count2(starredDb, starredQuery)));
                        }
                    }

                    final View allRow = mAllRow;
                    if (null != allRow) {
                        View allMainListItem = allRow;

                        allMainListItem.setActivated(false);
                        allMainListItem.setSelected(false);

                        final TextView allRowRows = mAllRowRows;
                        if (null != allRowRows) {
                            final ChannelObj allLabelChannelObj = new ChannelObj();
                            ChannelObj.initAllChannels(activity, allLabelChannelObj);
                            SQLiteDatabase allDb = new TransactionManager(1).readDatabase;
                            allRowRows.setText(String.format(Locale.getDefault(), "%,d",
                                    allLabelChannelObj.itemCount = SqliteOperations.count2(allDb,
                                            JoinQuery2.of(PreferenceStore.SyncState.getRunCount(), allLabelChannelObj, new long[0]))));
                        }
                    }
                }

                if (0 >= newCursorCount) {
                    ExpandableListView expandableList = mExpandableList;

                    // The old adapter's cursors are released before it is detached, the uid is
                    // reset to an empty string and both positions are set to -1, so nothing refers
                    // to the dropped cursor.
                    ChannelListAdapter adapter = (ChannelListAdapter) expandableList.getExpandableListAdapter();
                    if (null != adapter) {
                        adapter.releaseCursors();
                    }
                    expandableList.setAdapter((ExpandableListAdapter) null);
                    mChannelListAdapter = null;
                    mChannelCursorUid = "";

                    LabelChannelHelper.selectedGroupPosition = -1;
                    LabelChannelHelper.selectedChildPosition = -1;

                    // The subscribe prompt appears only while the drawer is open and the
                    // subscribed-channel count from QuerySpec(4) with ids {1, -1} is zero or less.
                    // The activity is then asked to open subscriptions, and a warning toast is
                    // shown as well.
                    boolean isDrawerOpen = isDrawerOpen();
                    if (true == isDrawerOpen) {
                        SQLiteDatabase channelDb = new TransactionManager(1).readDatabase;
                        QuerySpec subscribedQuery = new QuerySpec(4, null);
                        subscribedQuery.ids = new int[] { 1, -1 };
                        if (SqliteOperations.count2(channelDb, subscribedQuery) <= 0) {
                            Intent subscribeIntent = new Intent(activity, SubscriptionActivity2.class);
                            subscribeIntent.putExtra(SubscriptionActivity2.requestActionKey, RequestActions.DEFAULT_ACTION);
                            ActivityResultLauncher subscriptionLauncher = activity.channelRefreshLauncher;
                            if (null == subscriptionLauncher) {
                                Toast.makeText(activity, "Please close the App and try again!", Toast.LENGTH_SHORT).show();
                            } else {
                                subscriptionLauncher.launch(subscribeIntent);
                            }

                            Toast.makeText(activity, R.string.message_warning_noChannelSubscribed, Toast.LENGTH_LONG).show();
                        }
                    }

                } else {
                    ExpandableListView expandableList = mExpandableList;

                    // Same uid with an existing adapter means the same cursor, so only a redraw is
                    // requested. Otherwise the old adapter's cursors are released and a new
                    // adapter is built from this row with the current sorting.
                    String newCursorUid = newCursorRow.getString(CursorRow.KEY_1);
                    ChannelListAdapter adapter = mChannelListAdapter;
                    if ((null != adapter) &&
                            (true == newCursorUid.equals(mChannelCursorUid))) {
                        adapter.notifyDataSetChanged();
                    } else {
                        if (null != adapter) {
                            adapter.releaseCursors();
                        }

                        // KEY_13 of the row is set to 0 before the row is handed to the new
                        // adapter.
                        newCursorRow.put(CursorRow.KEY_13, 0);
                        final int channelListSorting = PreferenceStore.NumericSettings.getChannelListSorting();

                        adapter = new ChannelListAdapter(activity, expandableList, channelListSorting, newCursorRow);
                        expandableList.setAdapter(adapter);

                        mChannelListAdapter = adapter;
                        mChannelCursorUid = newCursorUid;
                    }

                    final boolean shouldRestoreActivatedPosition;
                    // Restoring is the default. Only a metadata Map whose
                    // shouldRestoreActivatedPositionKey entry is Boolean.FALSE turns it off, and a
                    // non-Boolean value there would fail the cast.
                    if (null != thisObj) {
                        Map metadata = (Map) thisObj;
                        final Object loaderBinderIsRequestedToKeepAnyActivatedPositionObj = metadata.get(shouldRestoreActivatedPositionKey);
                        if (null == loaderBinderIsRequestedToKeepAnyActivatedPositionObj) {
                            shouldRestoreActivatedPosition = true;
                        } else {
                            shouldRestoreActivatedPosition = (Boolean) loaderBinderIsRequestedToKeepAnyActivatedPositionObj;
                        }

                    } else {
                        shouldRestoreActivatedPosition = true;
                    }

                    if (true == shouldRestoreActivatedPosition) {
                        // The saved selection array is [mode, first object, second object], and
                        // the object compared is the second one, or the first when the second is
                        // null. If the mode or the channel differs from the current binding, the
                        // saved one is rebound: mode 3 binds the first object alone, while modes 1
                        // and 2 bind both. These are the modes passed by openChannelById,
                        // onChildClick and onGroupClick. Any other mode throws.
                        int selectionMode_ = LabelChannelHelper.boundedType;
                        final ChannelObj inputLabelChannelObj_ = LabelChannelHelper.getBoundedChannel();
                        Result result = ChannelListHelper.loadSelectionState(activity);
                        if (true == result.enabled) {
                            Object[] labelChannelObjArray = (Object[]) result.value;
                            final int selectionMode = (Integer) labelChannelObjArray[0];
                            final Object labelChannelObjObj = labelChannelObjArray[2];
                            final ChannelObj labelChannelObj = (ChannelObj) ((null == labelChannelObjObj) ? labelChannelObjArray[1] : labelChannelObjObj);
                            if ((selectionMode_ != selectionMode) ||
                                    (!inputLabelChannelObj_.isSameChannel(labelChannelObj))) {
                                final ChannelObj throwObj;
                                final ChannelObj targetObj;
                                if (3 == selectionMode) {
                                    throwObj = (ChannelObj) labelChannelObjArray[1];
                                    targetObj = null;
                                } else if ((2 == selectionMode) || (1 == selectionMode)) {
                                    throwObj = (ChannelObj) labelChannelObjArray[1];
                                    targetObj = (ChannelObj) labelChannelObjArray[2];
                                } else {
                                    String errorMessage = "unknown bounded type (" + selectionMode + ")";
                                    AnalyticsLogger.logError("eaJ4EjjSEDbkDyFMMzCALkdW", "UnsupportedOperation", "channelListFragment", errorMessage);
                                    throw new UnsupportedOperationException(errorMessage + " at eaJ4EjjSEDbkDyFMMzCALkdW");
                                }
                                // After rebinding, the label cursor is loaded for the newly bound
                                // channel and a ChannelLoaderThread is started for it; this
                                // happens only on a mismatch.
                                LabelChannelHelper.setBoundedChannels(selectionMode, throwObj, targetObj, false);

                                LabelChannelHelper.loadLabelCursor(LabelChannelHelper.getBoundedChannel());

                                new ChannelLoaderThread(activity).start();
                            }
                        }
                        // This runs whether or not the saved selection was reapplied. A true
                        // result starts a ChannelLoaderThread for the channel to be opened.
                        boolean isRequestedToOpenChannel = ChannelListHelper.restoreSelection(this, expandableList, adapter);
                        if (true == isRequestedToOpenChannel) {
                            new ChannelLoaderThread(activity).start();
                        }
                    }

                }
            }

            // Runs on every delivery, with a null activity when there is no host.
            UiHelper.cancelProgressDialog(activity);
        }
    }

    /**
     * Adds this fragment to the activity's refreshListeners once. An entry with the same hashCode
     * counts as already present, so repeated attaches do not add duplicates. A null activity or a
     * null list is only logged.
     */
    public final void addToActivityCallbacks() {
        final MainActivity2 activity = (MainActivity2) getActivity();
        if (null == activity) {
            AnalyticsLogger.logWarn("xQvKSrwuyY83Db9wGxZbCyqu", "ChannelList", "getActivity", "hostActivity:null");
            String message = "print:hostActivity:null:xQvKSrwuyY83Db9wGxZbCyqu";
            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
        } else {
            ArrayList layoutHandlerCallbackList = activity.refreshListeners;
            if (null != layoutHandlerCallbackList) {
                final int i = this.hashCode();
                boolean isAdded = false;
                for (Object callback : layoutHandlerCallbackList) {
                    if (i == callback.hashCode()) {
                        isAdded = true;
                        break;
                    }
                }
                if (false == isAdded) {
                    layoutHandlerCallbackList.add(this);
                }
            } else {
                AnalyticsLogger.logWarn("C5A2vvba8zy4rxxghCRp8jAz", "Import", "OnAttach", "layoutHandlerCallbackList:null");
                String message = "print:layoutHandlerCallbackList:null:C5A2vvba8zy4rxxghCRp8jAz";
                Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
            }
        }
    }

    /**
     * Returns false when there is no drawer layout; otherwise it asks the layout about
     * mDrawerView.
     */
    public final boolean isDrawerOpen() {
        return ((null != mDrawerLayout) &&
                (true == mDrawerLayout.isDrawerOpen(mDrawerView)));
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final ActionBarDrawerToggle drawerToggle = mDrawerToggle;
        if (null != drawerToggle) {
            // Forwarded so the toggle can update its indicator after a configuration change.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Inflates the context menu for the long-pressed entry, sets the header icon and a title by
     * type, and shows the items that fit. Type 1 shows publisher items under sorting 0 and label
     * items under sorting 1. Type 256 shows only Edit publisher, and type 32 shows the channel
     * items. Sorting 2, type 16 and any unknown type throw. The pressed positions are stored in
     * LabelChannelHelper; a group press stores -1 as the child.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        final MainActivity2 activity = (MainActivity2) getActivity();
        if (null != activity) {
            ChannelListAdapter cursorTreeAdapter = (ChannelListAdapter) mExpandableList.getExpandableListAdapter();
            ExpandableListView.ExpandableListContextMenuInfo expandableListContextMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

            int groupPosition = -1;
            int childPosition = -1;
            ChannelObj chosenLabelChannelObj = null;

            int packedPositionType = ExpandableListView.getPackedPositionType(expandableListContextMenuInfo.packedPosition);
            if (packedPositionType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                groupPosition = ExpandableListView.getPackedPositionGroup(expandableListContextMenuInfo.packedPosition);
                chosenLabelChannelObj = cursorTreeAdapter.getGroupChannel(groupPosition);

            } else if (ExpandableListView.PACKED_POSITION_TYPE_CHILD == packedPositionType) {
                groupPosition = ExpandableListView.getPackedPositionGroup(expandableListContextMenuInfo.packedPosition);
                childPosition = ExpandableListView.getPackedPositionChild(expandableListContextMenuInfo.packedPosition);
                chosenLabelChannelObj = cursorTreeAdapter.getChildChannel(groupPosition, childPosition);
            } else {
                String errorMessage = "unknown packed position type (" + packedPositionType + ")";
                AnalyticsLogger.logError("TNcC4umkGaCPRvmHRJfDdTMr", "UnsupportedOperation", "LabelChannelObj", errorMessage);
                throw new UnsupportedOperationException(errorMessage + " at TNcC4umkGaCPRvmHRJfDdTMr");
            }

            // With no object at the position, no menu items are inflated and the stored positions
            // are left unchanged.
            if (null == chosenLabelChannelObj) {
                String message = "print:chosenLabelChannelObj:null;it will be returned";
                Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
            } else {
                activity.getMenuInflater().inflate(R.menu.channel_list_context, menu);

                Drawable drawable = ChannelObj.getChannelDrawable(activity, chosenLabelChannelObj);
                menu.setHeaderIcon(drawable);

                MenuItem menuItem;
                final int type = chosenLabelChannelObj.channelType;
                if (1 == type) {
                    final int listSorting = PreferenceStore.NumericSettings.getChannelListSorting();
                    if (0 == listSorting) {
                        menu.setHeaderTitle(activity.getString(R.string.label_publisher) + ": " + chosenLabelChannelObj.name);

                        menuItem = menu.findItem(R.id.channelList_context_editPublisher);
                        if (null != menuItem) {
                            menuItem.setVisible(true);
                        }
                        menuItem = menu.findItem(R.id.channelList_context_deletePublisher);
                        if (null != menuItem) {
                            menuItem.setVisible(true);
                        }
                        menuItem = menu.findItem(R.id.channelList_context_deletePublisherAndChannels);
                        if (null != menuItem) {
                            menuItem.setVisible(true);
                        }
                    } else if (1 == listSorting) {
                        menu.setHeaderTitle(activity.getString(R.string.label_label) + ": " + chosenLabelChannelObj.name);

                        menuItem = menu.findItem(R.id.channelList_context_manageChannels);
                        if (null != menuItem) {
                            menuItem.setVisible(true);
                        }
                        menuItem = menu.findItem(R.id.channelList_context_editLabel);
                        if (null != menuItem) {
                            menuItem.setVisible(true);
                        }
                        menuItem = menu.findItem(R.id.channelList_context_deleteLabel);
                        if (null != menuItem) {
                            menuItem.setVisible(true);
                        }
                        menuItem = menu.findItem(R.id.channelList_context_deleteLabelAndChannels);
                        if (null != menuItem) {
                            menuItem.setVisible(true);
                        }
                    } else if (2 == listSorting) {
                        String errorMessage = "unexpected channelListSorting (" + listSorting + ")";
                        AnalyticsLogger.logError("hpvedAAn3QvZXypmsabLS33S", "IllegalState", "PreferenceObj", errorMessage);
                        throw new IllegalStateException(errorMessage + " at hpvedAAn3QvZXypmsabLS33S");
                    } else {
                        String errorMessage = "unknown channelListSorting (" + listSorting + ")";
                        AnalyticsLogger.logError("sM52VcxKHg9gXXp5ZFw2fyR4", "UnsupportedOperation", "PreferenceObj", errorMessage);
                        throw new UnsupportedOperationException(errorMessage + " at sM52VcxKHg9gXXp5ZFw2fyR4");
                    }
                } else if (256 == type) {
                    menu.setHeaderTitle(activity.getString(R.string.label_publisher) + ": " + chosenLabelChannelObj.name);

                    menuItem = menu.findItem(R.id.channelList_context_editPublisher);
                    if (null != menuItem) {
                        menuItem.setVisible(true);
                    }
                } else if (32 == type) {
                    // Channels are titled by itemTitle; publishers and labels use name.
                    menu.setHeaderTitle(activity.getString(R.string.label_channel) + ": " + chosenLabelChannelObj.itemTitle);

                    menuItem = menu.findItem(R.id.channelList_context_applyLabels);
                    if (null != menuItem) {
                        menuItem.setVisible(true);
                    }
                    menuItem = menu.findItem(R.id.channelList_context_editChannel);
                    if (null != menuItem) {
                        menuItem.setVisible(true);
                    }
                    menuItem = menu.findItem(R.id.channelList_context_unsubscribe);
                    if (null != menuItem) {
                        menuItem.setVisible(true);
                    }
                } else if (16 == type) {
                    String errorMessage = "unexpected channel type (" + type + ")";
                    AnalyticsLogger.logError("xwpP2TeXCLSZKgp3Hezr7Kpr", "IllegalState", "LabelChannelObj", errorMessage);
                    throw new IllegalStateException(errorMessage + " at xwpP2TeXCLSZKgp3Hezr7Kpr");
                } else {
                    String errorMessage = "unknown channel type (" + type + ")";
                    AnalyticsLogger.logError("RcSSqDgkN2sPHUbneFkKb92x", "UnsupportedOperation", "LabelChannelObj", errorMessage);
                    throw new UnsupportedOperationException(errorMessage + " at RcSSqDgkN2sPHUbneFkKb92x");
                }

                // Stored only after a menu was built, so onContextItemSelected and the rest of the
                // app see the position that was pressed.
                LabelChannelHelper.selectedGroupPosition = groupPosition;
                LabelChannelHelper.selectedChildPosition = childPosition;
            }
        } else {
            AnalyticsLogger.logWarn("kRy9fhnx2sPXj3B5rRhE8kCT", "ChannelList", "getActivity", "hostActivity:null");
            String message = "print:hostActivity:null:kRy9fhnx2sPXj3B5rRhE8kCT";
            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
        }
    }

    /**
     * Validates the position, looks up the group or child object, stores the positions, closes the
     * drawer and passes the selection to MainActivity2.selectChannel. childPosition -1 means a
     * group selection. Returns true only when the selection reached the activity; out-of-range
     * positions, missing objects and a missing host activity return false.
     */
    public final boolean selectChannelObj(
            final ChannelListAdapter cursorTreeAdapter,
            final int selectionMode,
            final int groupPosition,
            final int childPosition) {
        final ChannelObj groupLabelChannelObj;
        final ChannelObj childLabelChannelObj;

        if (-1 == childPosition) {
            // Example: with 3 groups, groupPosition 3 or -1 is rejected here before the adapter is
            // asked for the group.
            if ((0 > groupPosition) || (groupPosition >= cursorTreeAdapter.getGroupCount())) {
                String message = "print:" + LabelChannelHelper.logTag + ":found no labelChannelObj at the given position " + groupPosition;
                Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
                return false;
            }
            groupLabelChannelObj = cursorTreeAdapter.getGroupChannel(groupPosition);
            if (null == groupLabelChannelObj) {
                String message = "print:groupLabelChannelObj:null;it will be returned";
                Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
                return false;
            }
            childLabelChannelObj = null;
        } else {
            if ((0 > childPosition) || (childPosition >= cursorTreeAdapter.getChildrenCount(groupPosition))) {
                String message = "print:cursorTreeAdapter:found no childLabelChannelObj at the given position " + childPosition + ", " + childPosition;
                Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
                return false;
            }
            groupLabelChannelObj = cursorTreeAdapter.getGroupChannel(groupPosition);

            // The child is copied into a new ChannelObj supplied by this method, so the object
            // passed on is not one the adapter keeps for reuse.
            childLabelChannelObj = cursorTreeAdapter.fillChannelAt(groupLabelChannelObj, childPosition, new ChannelObj());
            if (null == childLabelChannelObj) {
                String message = "print:childLabelChannelObj:null;it will be returned";
                Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
                return false;
            }
        }

        // Positions are stored before the host activity is checked, so they are kept even when
        // this method returns false at the activity check.
        LabelChannelHelper.selectedGroupPosition = groupPosition;
        LabelChannelHelper.selectedChildPosition = childPosition;

        // closeDrawer is called whenever both drawer fields are set, open or not.
        boolean isDrawerOpened = ((null != mDrawerLayout) && (null != mDrawerView));
        if (false != isDrawerOpened) {
            mDrawerLayout.closeDrawer(mDrawerView);
        }

        final MainActivity2 activity = (MainActivity2) getActivity();
        if (null == activity) {
            AnalyticsLogger.logWarn("LUpusJuejdPrAA6vDdstxqLe", "ChannelList", "getActivity", "hostActivity:null");
            String message = "print:hostActivity:null:LUpusJuejdPrAA6vDdstxqLe";
            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);
            return false;
        }
        activity.selectChannel(selectionMode, groupLabelChannelObj, childLabelChannelObj);
        return true;
    }

    /**
     * Opens one of the fixed rows. Only the all-channels id and the starred label id are accepted,
     * and any other id throws. List positions are reset to -1 because the fixed rows are not list
     * entries, and selection mode 3 is passed with no second object.
     */
    public final void openChannelById(Long channelId) {
        LabelChannelHelper.selectedGroupPosition = -1;
        LabelChannelHelper.selectedChildPosition = -1;

        boolean isDrawerOpened = ((null != mDrawerLayout) && (null != mDrawerView));
        if (false != isDrawerOpened) {
            mDrawerLayout.closeDrawer(mDrawerView);
        }

        final MainActivity2 activity;
        activity = (MainActivity2) getActivity();
        if (null == activity) {
            AnalyticsLogger.logWarn("eYEc5SddbDH2sxSFpkEypYN9", "ChannelList", "getActivity", "hostActivity:null");
            String message = "print:hostActivity:null:eYEc5SddbDH2sxSFpkEypYN9";
            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2", message);

            return;
        }

        final ChannelObj labelChannelObj;
        if (true == SpecialIds.ZERO_ID.equals(channelId)) {
            labelChannelObj = ChannelObj.getAllChannels(activity);
        } else if (true == StarredLabel.getStarredLabelId().equals(channelId)) {
            labelChannelObj = ChannelObj.getStarredChannel(activity);
        } else {
            String errorMessage = "unknown channel ID (" + channelId + ")";
            AnalyticsLogger.logError("7rd3NxhcvHKgKauv3gjz2mES", "UnsupportedOperation", "LabelChannelObj", errorMessage);
            throw new UnsupportedOperationException(errorMessage + " at 7rd3NxhcvHKgKauv3gjz2mES");
        }
        activity.selectChannel(3, labelChannelObj, null);
    }

    @Override
    public final boolean onChildClick(
            ExpandableListView parent,
            View view,
            int groupPosition, int childPosition,
            long id) {
        final ChannelListAdapter cursorTreeAdapter = (ChannelListAdapter) parent.getExpandableListAdapter();
        // Mode 1 marks a child selection; the return value tells the list whether the click was
        // consumed.
        return selectChannelObj(cursorTreeAdapter, 1, groupPosition, childPosition);
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        final ChannelListAdapter cursorTreeAdapter = (ChannelListAdapter) parent.getExpandableListAdapter();

        // Mode 2 marks a group selection. When this returns true, the list treats the click as
        // handled and does not expand or collapse the group; a false result lets the default
        // toggle run.
        return selectChannelObj(cursorTreeAdapter, 2, groupPosition, -1);
    }
}
