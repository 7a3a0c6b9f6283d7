/*
 * Shows the items of the currently bound channel in a RecyclerView, driven by cursor rows posted
 * on the shared ChannelHolders.cursorHolder. The fragment subscribes to that holder once its views
 * exist and unsubscribes in onDestroyView. Each notification reaches onNotify, which either
 * refreshes the current adapter or stops the old one's image executor, closes its cursor and
 * builds a new adapter, or shows an empty-state message. State is shared through static fields of
 * ChannelHolders (positions, adapter, adapter type, pending cursors) and LabelChannelHelper (bound
 * channel, current label), so values written here are what other components read. onStart starts a
 * LoaderThread when no cursor exists yet, or re-dispatches the existing one with a
 * restore-position flag; the menu, swipe-to-refresh and the new-items button end in a sync or a
 * reload.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.analytics.AnalyticsLogger;
import app.analytics.ShareHelper;
import app.dialoghost.ProgressDialogHost;
import app.flow.RefreshListener;
import app.channel.ChannelListAdapter;
import app.channel.ChannelSyncThread;
import app.channel.PagerCallback;
import app.database.QuerySpec;
import app.database.SqliteOperations;
import app.database.TransactionManager;
import app.prefs.PreferenceStore;
import app.prefs.helpers.UiHelper;
import app.channel3.BaseChannelItem;
import app.channel3.ChannelHolders;
import app.channel3.ChannelObj;
import app.channel3.LabelChannelHelper;
import app.channel3.PrefDefaults;
import app.channel3.SpecialIds;
import app.channel3.StarredLabel;
import app.pool.CursorRow;
import app.pool.ObservableHolder;
import app.pool.ValueObserver;
import app.ui.BouncyAdapter;
import app.ui.BouncyScrollListener;
import app.ui.CursorRecyclerViewAdapter;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.BeeReader;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.widget.BouncyConfig;
import com.daldebex.mobile.android.widget.BouncyRecyclerView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Serves three callback roles: it is a RefreshListener registered in the host's refreshListeners
 * list, a ValueObserver of cursor rows on ChannelHolders.cursorHolder, and the ItemClickCallback
 * assigned to whichever adapter onNotify builds.
 */
public class ChannelItemListFragment3 extends Fragment implements RefreshListener, ValueObserver<CursorRow<Cursor>>,
        CursorRecyclerViewAdapter.ItemClickCallback {

    private static final String TAG = "com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListFragment3";

    /**
     * Key in the extra map sent with a cursor notification. When it maps to TRUE, onNotify
     * restores ChannelHolders.cursorPosition: it activates that row in two-pane mode or scrolls to
     * it in one-pane mode. When it maps to FALSE or is absent, two-pane mode activates row 0. The
     * value must be a Boolean, because onNotify casts it straight to boolean.
     */
    public static final String RESTORE_POSITION_KEY   = ChannelItemListFragment3.class.getName() + ".mShouldRestoreLastVisitedPosition";
    /**
     * Key in the extra map that, when TRUE and the delivered cursor is empty, makes onNotify
     * restore the channel list selection and reload items. It puts the same key back as TRUE, so
     * the lookup repeats until a non-empty cursor arrives or a stop condition in onNotify is met.
     */
    public static final String LOOKUP_NEXT_KEY        = ChannelItemListFragment3.class.getName() + ".mShouldLookupNextWhenEmpty";
    /**
     * KEY_1 string of the cursor row last turned into an adapter. onNotify compares it with the
     * incoming row's key to choose between notifyDataSetChanged and a full rebuild. While it is
     * null, the first non-empty cursor always causes a rebuild. It is saved under "mItemCursorUid"
     * and read back in onViewCreated.
     */
    public              String itemCursorUid          = null;
    /**
     * -1 until the first notification; afterwards 0 for a null row or a row without a source
     * cursor, otherwise the row's KEY_5 integer, which bounds the position clamp in onNotify.
     */
    public              int    cursorCount            = -1;

    /**
     * The helper is detached from the list before every adapter rebuild and recreated only while
     * the swipe-to-delete setting is on, so at most one helper created here is attached at a time.
     */
    public ItemTouchHelper              swipeTouchHelper = null;
    /**
     * Holds the empty-state message. onNotify gives it height 0 when items exist and MATCH_PARENT
     * height with a message when the cursor is empty.
     */
    public AppCompatTextView            emptyView        = null;
    /**
     * Extended FAB showing the count of newly added items. Both showNewItemsCount and onNotify set
     * its text to the form "+N" and show it, or hide it with text "0".
     */
    public ExtendedFloatingActionButton informUserButton = null;
    public RecyclerView                 recyclerView     = null;
    public SwipeRefreshLayout           swipeRefresh     = null;
    /**
     * Captured in onPrepareOptionsMenu and cleared in onDestroyView. The swipe-refresh and
     * new-items listeners read it to check whether the search action view is expanded; while it is
     * null, those checks are skipped.
     */
    public MenuItem                     searchMenuItem   = null;
    /**
     * Captured together with searchMenuItem so the filter item's checked state can be kept; it is
     * null before the menu is prepared and after the view is destroyed.
     */
    public MenuItem                     showItemsMenuItem = null;

    // Lifecycle methods

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the fragment would not receive onPrepareOptionsMenu or
        // onOptionsItemSelected, and the sync, filter and mark-read items would stay unmanaged.
        setHasOptionsMenu(true);

        // restore a previous state
        if(savedInstanceState != null) {
            // onViewCreated reads the same key with getInt, which yields 0 when the key is absent;
            // here the static position is changed only when the Bundle actually holds the key,
            // otherwise it keeps its current value.
            String positionKey = ChannelHolders.lastVisitedPositionKey;
            if(true == savedInstanceState.containsKey(positionKey))
                ChannelHolders.cursorPosition = savedInstanceState.getInt(positionKey);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The two onAttach overloads use complementary SDK checks, so each attach registers
        // through one overload only; addToActivityCallbacks also skips adding a listener that is
        // already present.
        if(23 > Build.VERSION.SDK_INT) {
            addToActivityCallbacks();
        }
    }

    @Override
    public final void onAttach(Context p_homSecurityCtx) {
        super.onAttach(p_homSecurityCtx);
        if(23 <= Build.VERSION.SDK_INT) {
            addToActivityCallbacks();
        }
    }

    /**
     * attachToRoot is false so the inflated view is returned detached and the FragmentManager adds
     * it to the container itself.
     */
    @Override
    public final View onCreateView(LayoutInflater p_niInflater, ViewGroup p_oerContainer, Bundle p_sipProperties) {
        // create a layout view
        return p_niInflater.inflate(R.layout.channel_item_list3, p_oerContainer, false);
    }

    /**
     * Both branches call initViews before subscribing to cursorHolder, so recyclerView, emptyView
     * and the FAB are looked up before any notification can reach onNotify. With no host activity
     * neither happens, and the fragment gets no cursor notifications from this view.
     */
    @Override
    public final void onViewCreated(View p_qorTextNode, Bundle p_sipProperties) {
        // host activity
        Context hostActivity = (AppCompatActivity)getActivity();
        if(hostActivity != null) {
            // bounded channel object
            ChannelObj channelObj = LabelChannelHelper.getBoundedChannel();

            // A null Bundle means a fresh view. The restored branch below instead takes
            // itemCursorUid and the position from the saved state.
            if(p_sipProperties == null) {
                initViews();
                // When the activity holder is not ready, a position left in the static holder by
                // an earlier view is dropped, so the first notification starts at the top.
                if (false == AppHelper.ActivityHolder.ready) {
                    ChannelHolders.cursorPosition = 0;
                }

                // subscribe to the holder on which the created cursor is posted
                ChannelHolders.cursorHolder.addObserver(this);

                if (channelObj == null) {
                    if (emptyView != null) {
                        // Html.fromHtml(String) is used below API 24; from API 24
                        // HtmlCompat.fromHtml is given flags 0, the legacy mode, so the message is
                        // parsed as HTML on every API level.
                        int sdk = Build.VERSION.SDK_INT;
                        final String noMsg = hostActivity.getString(R.string.channelItemList_message_itemNotFound1);

                        if (24 > sdk) {
                            emptyView.setText(Html.fromHtml(noMsg));
                        } else {
                            emptyView.setText(HtmlCompat.fromHtml(noMsg, 0));
                        }
                    }
                }
            }else {
                // make the application context available again
                AppHelper.AppContextHolder.init(BeeReader.instance);

                // set state
                itemCursorUid = p_sipProperties.getString("mItemCursorUid");
                // getInt returns 0 when the key is missing, so a saved state without a position
                // resets the shared position to the first item.
                ChannelHolders.cursorPosition = p_sipProperties.getInt(ChannelHolders.lastVisitedPositionKey);

                // Views are set up after the saved state is applied, so the first notification
                // after subscribing sees the restored uid and position.
                initViews();
                ChannelHolders.cursorHolder.addObserver(this);
            }
        }else {
            // No views are set up and no observer is added in this case, so this view never
            // receives cursor rows.
            AnalyticsLogger.logWarn("4QzKfPafTRpWAK5BFYvbDDMB", "ChannelItemList", "getActivity",
                    "hostActivity:null");
            Log.w(TAG, "print:hostActivity:null:4QzKfPafTRpWAK5BFYvbDDMB");
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The host must be a MainActivity2, since the cast fails for any other activity;
        // resultHandled and the refresh list are read from it.
        MainActivity2 hostActivity = (MainActivity2)getActivity();
        if(hostActivity != null) {
            // cancel if has invoked by onActivityResult
            if(true == hostActivity.resultHandled) {
                Log.w(TAG, "print:hasInvokedByOnActivityResult:true;it will be returned");
            }else {
                ObservableHolder cursorHolder = ChannelHolders.cursorHolder;
                CursorRow<Cursor> cursor = (CursorRow<Cursor>) cursorHolder.getValue();

                // A null value means no cursor has been posted yet, so loading runs on a
                // LoaderThread. Otherwise the existing row is posted again with a restore flag and
                // the position read from the preferences.
                if (cursor == null) {
                    // no cursor yet: load the channel items in the background
                    new LoaderThread(hostActivity).start();
                } else {
                    // init extra with user requested to restore position
                    HashMap<String, Boolean> extraRestore = new HashMap<String, Boolean>(1);
                    // TRUE tells onNotify to restore ChannelHolders.cursorPosition instead of
                    // starting at row 0.
                    extraRestore.put(ChannelItemListFragment3.RESTORE_POSITION_KEY, Boolean.TRUE);

                    // read the last visited position from the preferences
                    String[] keys = new String[2];
                    // entry[0] supplies the preference key, filled into both slots of keys, and
                    // entry[2] is the Integer default passed to getInt; entry[1] is not read here.
                    Object[] entry = PrefDefaults.PrefTable.lastVisitedPosition;
                    keys[1] = keys[0] = (String) entry[0];
                    // This reads back the value onSaveInstanceState stored under the same key, so
                    // a position survives even when no Bundle is delivered.
                    ChannelHolders.cursorPosition = PreferenceStore.getInt((Integer) entry[2], keys);

                    synchronized(cursorHolder.extra) {
                        // The extra map is replaced before dispatch, so the notification that
                        // dispatch triggers can carry the restore flag.
                        cursorHolder.extra = extraRestore;
                    }
                    cursorHolder.dispatch();
                }
            }
        }else {
            AnalyticsLogger.logWarn("6GnJyyMMCmsJpEbfNZAken3j", "ChannelItemList",
                    "getActivity", "hostActivity:null");
            Log.w(TAG, "print:hostActivity:null:6GnJyyMMCmsJpEbfNZAken3j");
        }
    }

    @Override
    public final void onDetach() {
        // unsubscribe from the layout callbacks of the host
        MainActivity2 hostActivity = (MainActivity2)getActivity();
        if(hostActivity == null) {
            AnalyticsLogger.logWarn("6QUJ9F4hyLAHfHWBAQ4KMrDM", "ChannelItemList", "getActivity",
                    "hostActivity:null");
            Log.w(TAG, "print:hostActivity:null:6QUJ9F4hyLAHfHWBAQ4KMrDM");
        }else {
            // ArrayList.remove uses equals, which for a Fragment is object identity; a list that
            // never held this fragment is left unchanged.
            ArrayList callbackList = hostActivity.refreshListeners;
            if(callbackList != null) {
                callbackList.remove(this);
            }else {
                AnalyticsLogger.logWarn("pyjtUKZ7Eugmkw2kQqENDj7v", "ChannelItemList",
                        "layoutHandlerCallbackList", "layoutHandlerCallbackList:null");
                Log.w(TAG, "print:layoutHandlerCallbackList:null:pyjtUKZ7Eugmkw2kQqENDj7v");
            }
        }
        // The fragment leaves the host's layout callback list before super.onDetach(). A missing list is
        // only logged.
        super.onDetach();
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        MainActivity2 hostActivity = (MainActivity2)getActivity();

        // The menu is adjusted only while the channel list is hidden, and only when there is no
        // pager or it shows page 0; otherwise the item states set by an earlier call stay as they
        // were.
        if(hostActivity != null && false == hostActivity.isChannelListVisible()) {
            // only for the first page of the pager
            if(hostActivity.itemPager == null || 0 == hostActivity.itemPager.getCurrentItem()) {
                boolean checked = false, visible = false;
                ChannelObj channelObj = LabelChannelHelper.getBoundedChannel();
                // The run count selects how the bound channel is read: 2 uses the bound channel's
                // own type, 1 switches to the all-channels object unless the starred label is
                // bound, and any other value throws after logging.
                int settingsMode = PreferenceStore.SyncState.getRunCount();
                switch(settingsMode) {
                    case 2: {
                        // The bound channel's fields are read directly, so getBoundedChannel must
                        // return a channel whenever this branch runs.
                        switch(channelObj.channelType) {
                            // For type 1 the per-channel items are shown for every channel except
                            // the starred label.
                            case 1: {
                                // the starred label hides the item menus
                                visible = false == StarredLabel.getStarredLabelId().equals(channelObj.id);
                                break;
                            }
                            // Types 256 and 32 always show the per-channel items.
                            case 256:
                            case 32: {
                                visible = true;
                                break;
                            }
                            // Type 16 is accepted only together with SpecialIds.ZERO_ID; any other
                            // id is logged and throws, so the menu is never built for that
                            // combination.
                            case 16: {
                                if(false == SpecialIds.ZERO_ID.equals(channelObj.id)) {
                                    String msg = "unknown channel ID (" + (channelObj.id == null ? "null" : channelObj.toString())
                                            + ") with preset on";
                                    AnalyticsLogger.logError("Z4nALMyDc9Mdrk5kLUnPhVPP", "UnsupportedOperation",
                                            "LabelChannelObj", msg);
                                    throw new UnsupportedOperationException(msg + " at Z4nALMyDc9Mdrk5kLUnPhVPP");
                                }
                                visible = true;
                                break;
                            }
                            // Any channel type not listed above is logged and throws
                            // UnsupportedOperationException.
                            default: {
                                String msg = "unknown channel type (" + channelObj.channelType + ")";
                                AnalyticsLogger.logError("EZPQPCJAN3ygtBwEcMy9KbY8", "UnsupportedOperation",
                                        "LabelChannelObj", msg);
                                throw new UnsupportedOperationException(msg + " at EZPQPCJAN3ygtBwEcMy9KbY8");
                            }
                        }
                        break;
                    }
                    case 1: {
                        // Example: with the starred label bound (type 1 and the starred id), the
                        // condition is false, so visible stays false and channelObj is unchanged.
                        // Any other channel replaces channelObj with the all-channels object, so
                        // the filter state below is read from the all-channels setting.
                        if(1 != channelObj.channelType || false == StarredLabel.getStarredLabelId().equals(channelObj.id)) {
                            channelObj = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
                            visible = true;
                        }
                        break;
                    }
                    default: {
                        String msg = "unknown settings mode (" + settingsMode + ")";
                        AnalyticsLogger.logError("ruyMqpe3jMh9tAfNTVYEvemu", "UnsupportedOperation",
                                "PreferenceObj", msg);
                        throw new UnsupportedOperationException(msg + " at ruyMqpe3jMh9tAfNTVYEvemu");
                    }
                }

                // checked stays false whenever the per-channel items are hidden; otherwise it
                // reflects whether the show-items setting of channelObj counts as the unread
                // status.
                if(true == visible) {
                    checked = ChannelItemUtils.isUnreadStatus(
                            PreferenceStore.ChannelSettings.getShowItemsMarkedAs(
                                    settingsMode, channelObj));
                }

                // findItem returns null when the inflated menu lacks that id, so every item below
                // is null-checked before use; the search and filter items are also kept in fields
                // for the listeners.
                searchMenuItem = menu.findItem(R.id.channelItemList_menu_search);
                MenuItem cancelSyncItem = menu.findItem(R.id.channelList_menu_cancelSync);
                MenuItem startSyncItem = menu.findItem(R.id.channelList_menu_startSync);
                MenuItem startSyncAll = menu.findItem(R.id.channelList_menu_startSyncAll);
                showItemsMenuItem = menu.findItem(R.id.channelItemList_menu_showItems);
                MenuItem menuItem = menu.findItem(R.id.channelItemList_menu_markItemsRead);

                // A sync counts as running when the service state is 2 or, failing that, the
                // connection state is 2; the connection state is read while holding the
                // ConnectionState class monitor.
                boolean syncInProgress = 2 == AppHelper.ServiceState.getState();
                if(false == syncInProgress) {
                    int connectionState;
                    synchronized(AppHelper.ConnectionState.class) {
                        connectionState = AppHelper.ConnectionState.state;
                    }
                    syncInProgress = 2 == connectionState;
                }

                // While syncing, only cancel is offered; otherwise single-channel sync follows
                // visible and sync-all is always shown.
                if(true == syncInProgress) {
                    // a sync is in progress, only allow to cancel it
                    if(cancelSyncItem != null)
                    cancelSyncItem.setVisible(true);

                    if(startSyncItem != null)
                    startSyncItem.setVisible(false);

                    if(startSyncAll != null)
                    startSyncAll.setVisible(false);
                }else {
                    if(cancelSyncItem != null)
                    cancelSyncItem.setVisible(false);

                    if(startSyncItem != null)
                    startSyncItem.setVisible(visible);

                    if(startSyncAll != null)
                    startSyncAll.setVisible(true);
                }

                // The filter item follows visible, and its checked look is applied through
                // ChannelItemUtils so title and check mark change together.
                if(showItemsMenuItem != null) {
                    showItemsMenuItem.setVisible(visible);
                    if (true == checked) {
                        ChannelItemUtils.setFilterMenuChecked(hostActivity, showItemsMenuItem);
                    } else {
                        ChannelItemUtils.setFilterMenuUnchecked(hostActivity, showItemsMenuItem);
                    }
                }

                // Mark-items-read is shown under the same condition as the other per-channel
                // items.
                if(menuItem != null)
                    menuItem.setVisible(visible);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // track screen view
        AppCompatActivity hostActivity = (AppCompatActivity)getActivity();
        if(hostActivity != null) {
            AnalyticsLogger.logScreenView(hostActivity, "ItemListFragment");
        }
        // inform user about these new items are yet to show
        int newElements = PreferenceStore.SyncState.getCounter();
        if(0 < newElements){
            showNewItemsCount(newElements);
        }

        ObservableHolder cursorHolder = ChannelHolders.cursorHolder;

        // When the holder reports done, dispatch re-sends the current row so onNotify refreshes or
        // rebuilds the list. Otherwise only the scroll listeners of an existing recycler adapter
        // are re-attached.
        boolean cursorReady = cursorHolder.isDone();
        if(cursorReady == true) {
            cursorHolder.dispatch();
        }else {
            // initialize the scroll callback whenever the recycler view adapter is active
            ChannelItemAdapter cursorAdapter = ChannelHolders.cursorAdapter;
            // Only ChannelItemRecyclerViewAdapter carries a scrollListener, and onNotify sets it
            // only when the mark-as-read-on-scroll setting was on when the adapter was built.
            if(cursorAdapter instanceof ChannelItemRecyclerViewAdapter) {
                final ChannelItemRecyclerViewAdapter.ItemScrollListener ScrollListener = ((ChannelItemRecyclerViewAdapter)cursorAdapter).scrollListener;
                if(ScrollListener != null) {
                    if(recyclerView != null) {
                        // clear any previous scroll listener
                        recyclerView.clearOnScrollListeners();

                        RecyclerView.Adapter adp = recyclerView.getAdapter();
                        if(adp == null) {
                            AnalyticsLogger.logWarn("2ZD6tAV5qP26WJXPqEkbSuK5", "ChannelItemList",
                                    "BouncyAdapterDecorator", "BouncyAdapterDecorator cannot be added into RecyclerView");
                            Log.w(TAG, "print:BouncyAdapterDecorator cannot be added into RecyclerView:2ZD6tAV5qP26WJXPqEkbSuK5");
                        }else {
                            // scroll listener for the recycler view
                            final BouncyAdapter bouncyAdapter = (BouncyAdapter)adp;
                            final BouncyScrollListener listener = new BouncyScrollListener(bouncyAdapter);

                            bouncyAdapter.recyclerView.addOnScrollListener(listener);
                        }

                        // The item scroll listener is added to the fragment's list after the
                        // bouncy listener.
                        recyclerView.addOnScrollListener(ScrollListener);
                    }
                }
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // save the current list selection
        outState.putString("mItemCursorUid", itemCursorUid);
        // The position goes both into the Bundle, read back in onViewCreated and
        // onActivityCreated, and into the preferences below.
        outState.putInt(ChannelHolders.lastVisitedPositionKey, ChannelHolders.cursorPosition);

        // store the position in the preferences as well
        int position = ChannelHolders.cursorPosition;
        String[] keys = new String[2];
        Object[] entry = PrefDefaults.PrefTable.lastVisitedPosition;
        keys[1] = keys[0] = (String) entry[0];
        ((Integer) entry[2]).intValue();
        // onStart reads this value with PreferenceStore.getInt under the same key, so the last
        // position is available even after the process restarts without saved state.
        PreferenceStore.setInt(keys, position);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        AppCompatActivity hostActivity = (AppCompatActivity)getActivity();
        if(hostActivity != null) {
            // Invalidating the menu makes onPrepareOptionsMenu run again, so the item states match
            // the new configuration.
            hostActivity.getDelegate().invalidateOptionsMenu();

            // forget the activated position on portrait orientation
            if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
                // With archivePosition at -1, findViewByPosition in the next activateItem finds no
                // view, so no old highlight is cleared.
                ChannelHolders.archivePosition = -1;
            }
        }else {
            AnalyticsLogger.logWarn("GwfDYspz9gUFHnkV3ssR74ah", "ChannelItemList", "getActivity",
                    "hostActivity:null");
            Log.w(TAG, "print:hostActivity:null:GwfDYspz9gUFHnkV3ssR74ah");
        }
    }

    @Override
    public final void onDestroyView() {
        // detach from the holder on which the created cursor is posted
        ObservableHolder cursorHolder = ChannelHolders.cursorHolder;
        // The observer is removed first, so no notification can reach onNotify while the views are
        // being torn down.
        cursorHolder.removeObserver(this);

        // recycle resources and clean up
        ChannelItemAdapter cursorAdapter = ChannelHolders.cursorAdapter;
        if(cursorAdapter != null) {
            ThreadPoolExecutor imageExecutor = cursorAdapter.imageExecutor;
            if(imageExecutor != null && false == imageExecutor.isShutdown()) {
                // shutdownNow interrupts image tasks still running for the adapter and discards
                // the queued ones; an executor already shut down is skipped.
                imageExecutor.shutdownNow();
            }
        }

        // The FAB and menu references are dropped; recyclerView and emptyView are reassigned by
        // the next initViews.
        informUserButton = null;
        swipeRefresh = null;
        searchMenuItem = null;
        showItemsMenuItem = null;

        // detach the cursor adapter
        ChannelHolders.cursorAdapter = null;
        // Type -1 marks that no adapter is attached; onNotify sets it to 1 for the starred-label
        // list adapter and 2 for the recycler adapter.
        ChannelHolders.cursorAdapterType = -1;
        AnalyticsLogger.logDebug("wKRNWT2kV5G9utsQL4GJ9xzj", "ChannelItemList", "onDestroyView",
                ChannelHolders.cursorAdapterKey + "=-1");

        // The cursor is closed and pending cursors dropped only after super.onDestroyView(), and only while
        // ActivityHolder.ready is false. Otherwise they stay for the next view.
        super.onDestroyView();

        // required to release resources
        if (false == AppHelper.ActivityHolder.ready) {
            if(cursorAdapter != null) {
                // The cursor is closed through the adapter that still references it, which is why
                // the local copy was taken before the static field was cleared.
                ShareHelper.closeFragmentCursor(cursorAdapter);
            }
            ChannelHolders.pendingCursors.clear();
            cursorHolder.postNotification(null, 1, null);
        }
    }

    /**
     * Returns true only for the mark-read and show-items items, even when the filter change is not
     * applied; other items return false.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem p_hntMenuItem) {
        boolean changed = false;
        // obtain a reference to the parent host
        AppCompatActivity hostActivity = (AppCompatActivity)getActivity();

        if(hostActivity != null) {
            // The host must also implement ProgressDialogHost, since the loading dialog is shown
            // through it.
            ProgressDialogHost hostCallback = (ProgressDialogHost) hostActivity;

            int menuId = p_hntMenuItem.getItemId();
            if(menuId == R.id.channelItemList_menu_markItemsRead) {
                ChannelItemUtils.showMarkItemsReadDialog(hostActivity, LabelChannelHelper.getBoundedChannel());

                changed = true;
            }else if(menuId == R.id.channelItemList_menu_showItems) {
                int summaryRes;
                int displayMode;
                // isChecked holds the state before the toggle. Example: a checked item gives
                // displayMode 7 with the all-items summary and is then unchecked; an unchecked
                // item gives displayMode 4 with the unread summary and is then checked.
                if(true == p_hntMenuItem.isChecked()) {
                    displayMode = 7;
                    summaryRes = R.string.menu_channel_showItemsAll;
                }else {
                    displayMode = 4;
                    summaryRes = R.string.menu_channel_showItemsUnread;
                }

                boolean applyChanges;
                // boundedType 3 applies the mode according to the bound channel's type, 1 and 2
                // apply it to the all-channels object or the secondary channel, and any other
                // value throws after logging.
                int settingsMode = PreferenceStore.SyncState.getRunCount();
                int boundedType = LabelChannelHelper.boundedType;
                switch(boundedType) {
                    case 3: {
                        ChannelObj boundedChannel = LabelChannelHelper.getBoundedChannel();
                        switch(boundedChannel.channelType) {
                            // For type 1 nothing is applied, so no toast, dialog, menu flip or
                            // sync follows.
                            case 1: {
                                applyChanges = false;
                                break;
                            }
                            // Type 16 is applied only for ZERO_ID; any other id is logged and
                            // throws.
                            case 16: {
                                if(false == SpecialIds.ZERO_ID.equals(boundedChannel.id)) {
                                    String msg = "unknown channel ID (" + (boundedChannel.id == null ? "null" : boundedChannel.toString())
                                            + ") with preset on";
                                    AnalyticsLogger.logError("mxsRTrGNHMeDm96XdqeLdt5w", "UnsupportedOperation",
                                            "LabelChannelObj", msg);
                                    throw new UnsupportedOperationException(msg + " at mxsRTrGNHMeDm96XdqeLdt5w");
                                }
                                PreferenceStore.ChannelSettings.applyMode(hostActivity, settingsMode, boundedChannel, displayMode);
                                applyChanges = true;
                                break;
                            }
                            // Types 256 and 32 are not expected under bounded type 3 and raise
                            // IllegalStateException after logging.
                            case 256:
                            case 32: {
                                String msg = "unexpected channel type (" + boundedChannel.channelType + ")";
                                AnalyticsLogger.logError("jg7kxhzGxGDygLdK9dszqgEP", "IllegalState",
                                        "LabelChannelObj", msg);
                                throw new IllegalStateException(msg + " at jg7kxhzGxGDygLdK9dszqgEP");
                            }
                            // Any other channel type is logged and throws
                            // UnsupportedOperationException.
                            default: {
                                String msg = "unknown channel type (" + boundedChannel.channelType + ")";
                                AnalyticsLogger.logError("LmvtLRebf9W2wKD8HdHPHDFt", "UnsupportedOperation",
                                        "LabelChannelObj", msg);
                                throw new UnsupportedOperationException(msg + " at LmvtLRebf9W2wKD8HdHPHDFt");
                            }
                        }
                        break;
                    }
                    case 2:
                    case 1: {
                        // Outside run count 2 the mode goes to the all-channels object, with the
                        // run count read again at the call; with run count 2 it goes to
                        // LabelChannelHelper.secondaryChannel.
                        if(2 != settingsMode) {
                            ChannelObj allChannels = ChannelObj.getAllChannels(hostActivity);
                            PreferenceStore.ChannelSettings.applyMode(hostActivity, PreferenceStore.SyncState.getRunCount(),
                                    allChannels, displayMode);
                        }else {
                            PreferenceStore.ChannelSettings.applyMode(hostActivity, settingsMode,
                                    LabelChannelHelper.secondaryChannel, displayMode);
                        }
                        applyChanges = true;
                        break;
                    }
                    default: {
                        String msg = "unknown bounded type (" + boundedType + ")";
                        AnalyticsLogger.logError("b6Hjj7s3skFM3YndL4vBWXWu",
                                "UnsupportedOperation", "itemListFragment",
                                msg);
                        throw new UnsupportedOperationException(msg + " at b6Hjj7s3skFM3YndL4vBWXWu");
                    }
                }

                // Runs only after a mode was stored: toast, loading dialog, menu flip, then a
                // ChannelSyncThread. onNotify cancels the progress dialog at its end each time it
                // runs with a host.
                if(true == applyChanges) {
                    // informs a user about state changes
                    Toast.makeText(hostActivity, summaryRes, Toast.LENGTH_SHORT)
                            .show();

                    UiHelper.showLoadingDialog(hostActivity, hostCallback);

                    // update the menu item title and bits
                    if (true == p_hntMenuItem.isChecked()) {
                        ChannelItemUtils.setFilterMenuUnchecked(hostActivity, p_hntMenuItem);
                    } else {
                        ChannelItemUtils.setFilterMenuChecked(hostActivity, p_hntMenuItem);
                    }

                    // synchronize items
                    ChannelSyncThread syncThread = new ChannelSyncThread(hostActivity);
                    syncThread.start();
                }
                changed = true;
            }
        } else {
            AnalyticsLogger.logWarn("ATGAFFtnRn77aChej4pNV8KC", "ChannelItemList",
                    "getActivity", "hostActivity:null");
            Log.w(TAG, "print:hostActivity:null:ATGAFFtnRn77aChej4pNV8KC");
        }

        return changed;
    }

    @Override
    public final void refresh() { }

    // Extra methods

    public final void addToActivityCallbacks() {
        // subscribe as callback for updating list view
        MainActivity2 hostActivity = (MainActivity2)getActivity();

        // Called from onAttach after super, when getActivity already returns the host.
        if(hostActivity != null) {
            ArrayList callbackList = hostActivity.refreshListeners;

            if (callbackList != null) {
                // add this only once, compared by hash code
                boolean exists = false;
                // Fragment's hashCode is identity-based, so the loop looks for an element with the
                // same identity hash before adding this fragment.
                int identity = hashCode();

                for (Iterator it = callbackList.iterator(); it.hasNext(); ) {
                    if (identity == it.next().hashCode()) {
                        exists = true;
                        break;
                    }
                }

                if (false == exists) {
                    callbackList.add(this);
                }
            }else {
                AnalyticsLogger.logWarn("mPNKjkrnEzT3F4DmEHMwAcah", "ChannelItemList",
                        "layoutHandlerCallbackList", "layoutHandlerCallbackList:null");
                Log.w(TAG, "print:layoutHandlerCallbackList:null:mPNKjkrnEzT3F4DmEHMwAcah");
            }
        }else {
            AnalyticsLogger.logWarn("uLsRHxstndv3L7GQd7MBvmrH", "ChannelItemList",
                    "getActivity", "hostActivity:null");
            Log.w(TAG, "print:hostActivity:null:uLsRHxstndv3L7GQd7MBvmrH");
        }
    }

    /**
     * The views must exist, so this runs from onViewCreated; with no view it only logs.
     */
    public final void initViews() {
        if(null != getView()) {
            recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
            if(null != recyclerView) {
                // onNotify later casts the layout manager back to CustomLinearLayoutManager to set
                // anchorPosition, so this type must stay in place.
                final LinearLayoutManager layoutManager = new ChannelItemRecyclerViewAdapter.CustomLinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
            }

            // set up swipe to refresh widget
            final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
            // The field keeps the layout even when findViewById found none, in which case no
            // refresh listener is set.
            swipeRefresh = swipeLayout;
            if(null != swipeLayout) {
                swipeLayout.setColorSchemeResources(
                        R.color.android_HoloBlueBright,
                        R.color.android_HoloGreenLight,
                        R.color.android_HoloOrangeLight,
                        R.color.android_HoloRedLight);
                // A pull starts a sync only when search is closed and the adapter is absent or a
                // ChannelItemRecyclerViewAdapter. The starred-label list adapter stops the spinner
                // instead, and with no activity the spinner is left as is.
                swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public final void onRefresh() {
                        AppCompatActivity hostActivity = (AppCompatActivity) getActivity();
                        Context activity = hostActivity;
                        MenuItem searchItem = ChannelItemListFragment3.this.searchMenuItem;

                        if(searchItem != null && true == searchItem.isActionViewExpanded()) {
                            // disallow synchronize while the search widget is open
                            swipeLayout.setRefreshing(false);

                            // Once the fragment has lost its activity, the application context is
                            // used for the toast.
                            Toast.makeText(activity == null ? AppHelper.AppContextHolder.appContext : activity,
                                    R.string.message_warning_syncDisallowed_searchWidgetOpened,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // allow synchronize items from cursor-recycler-view-adapter widget
                            if (ChannelHolders.cursorAdapter == null || (ChannelHolders.cursorAdapter instanceof ChannelItemRecyclerViewAdapter)) {
                                // the fragment is partially loaded without its activity
                                if (activity != null) {
                                    // The currently bound channel is passed to synchronizeChannel
                                    // together with the flag 16.
                                    ChannelObj currentChannel = LabelChannelHelper.getBoundedChannel();

                                    ChannelListHelper.synchronizeChannel(hostActivity,
                                            currentChannel, 16);
                                }
                            } else {
                                swipeLayout.setRefreshing(false);
                            }
                        }
                    }
                });
            }

            emptyView = (AppCompatTextView) getView().findViewById(R.id.empty_view);
            if(emptyView != null) {
                // A ScrollingMovementMethod lets a message longer than the view scroll inside it.
                emptyView.setMovementMethod(new ScrollingMovementMethod());
            }

            informUserButton = (ExtendedFloatingActionButton) getView().findViewById(R.id.channelItemList_informUser);
            if(informUserButton != null) {
                informUserButton.setOnClickListener(new View.OnClickListener() {
                    final String logTag = "com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListFragment3.mShowItemsAddedEFAB";

                    @Override
                    public final void onClick(View view) {
                        // Hiding the FAB also zeroes the stored added-items count.
                        if(informUserButton != null) {
                            informUserButton.setVisibility(View.GONE);
                            PreferenceStore.SyncState.setChannelItemCountAdded(0);
                        }

                        if(null != searchMenuItem) {
                            // The search widget is closed first so the reload below shows the
                            // whole channel, not search results.
                            if(true == searchMenuItem.isActionViewExpanded())
                                // close the search widget
                                searchMenuItem.collapseActionView();
                        }

                        // move to top and fetch the first page
                        ChannelHolders.cursorPosition = 0;

                        AppCompatActivity hostActivity = (AppCompatActivity)getActivity();
                        if(hostActivity != null) {
                            // The label is reset before selectedId is read, so selectedId is
                            // always -1 and selection is always an empty array, which means no
                            // label filter.
                            LabelChannelHelper.currentLabelId = -1L;
                            LabelChannelHelper.currentLabelName = "";

                            long selectedId = LabelChannelHelper.currentLabelId;
                            long[] selection = -1L == selectedId ? new long[0] : new long[]{selectedId};

                            HashMap extra = new HashMap(1);
                            // FALSE makes onNotify start at row 0 instead of restoring a position.
                            extra.put(ChannelItemListFragment3.RESTORE_POSITION_KEY, Boolean.FALSE);

                            // it will dispatch notification to observers (including this class)
                            ChannelHolders.cursorPosition = 0;
                            ChannelItemUtils.loadChannelItems(hostActivity, LabelChannelHelper.getBoundedChannel(), selection,
                                    LabelChannelHelper.currentLabelName, extra);
                        } else {
                            AnalyticsLogger.logWarn("CmNssKepwHyy7fM44xJvX7Tk", "ChannelItemList", "getActivity",
                                    "hostActivity:null");
                            Log.w(this.logTag, "print:hostActivity:null:CmNssKepwHyy7fM44xJvX7Tk");
                        }
                    }
                });
            }
        }else {
            Log.w(TAG, "print:layoutView:null;it will be returned");
        }
    }

    /**
     * synchronized on the fragment, the same monitor as onNotify, so the FAB is never updated from
     * both at once.
     */
    public final synchronized void showNewItemsCount(int counter) {
        if(informUserButton != null) {
            // informs user new messages are yet to view
            if (0 < counter) {
                // The count is formatted with grouping separators for the default locale, for
                // example 1234 becomes "+1,234" in an English locale.
                informUserButton.setText(String.format(Locale.getDefault(), "+%,d", counter));
                informUserButton.extend();

                informUserButton.setVisibility(View.VISIBLE);
            } else {
                // hide the button
                informUserButton.setVisibility(View.GONE);
                // reset notifier text
                informUserButton.setText("0");
            }
        }
    }

    /**
     * recyclerView must be set and be a BouncyRecyclerView; the previous highlight is at
     * ChannelHolders.archivePosition and the new position becomes the next archivePosition.
     */
    public final void activateItem(Cursor cursor, int p_niPosition, long itemId) {
        // unset the old item from being active
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // findViewByPosition returns null for rows not laid out, so an off-screen old row is not
        // touched.
        View oldView = layoutManager == null ? null : layoutManager.findViewByPosition(
                ChannelHolders.archivePosition);
        if (null != oldView) {
            oldView.setActivated(false);
        }

        // A -1 position skips scrolling and activation but still opens details for itemId.
        if (-1 == p_niPosition) {
            Log.w(TAG, "print:p_niPosition:UNKNOWN;no itemView will be activated");
        } else {
            ((BouncyRecyclerView)recyclerView).scrollNearEdge(cursor, p_niPosition);

            // obtain the channel item position and set it as activated
            View itemView  = layoutManager == null ? null : layoutManager.findViewByPosition(p_niPosition);

            if (null != itemView) {
                itemView.setActivated(true);
            }

            // remember where we were
            ChannelHolders.archivePosition = p_niPosition;
        }

        MainActivity2 mainActivity = (MainActivity2)getActivity();

        if(mainActivity != null) {
            // Details are shown for the given id on every call; onNotify passes -1L.
            mainActivity.showItemDetails(itemId);
        }else {
            AnalyticsLogger.logWarn("sCDbXSYpYWSz3JBFba2xEtJn", "ChannelItemList",
                    "getActivity", "hostActivity:null");
            Log.w(TAG, "print:hostActivity:null:sCDbXSYpYWSz3JBFba2xEtJn");
        }
    }

    @Override
    public final synchronized void onNotify(final CursorRow<Cursor> cursorRow, final Object argument) {
        boolean cursorOK = true;
        MainActivity2 hostActivity = (MainActivity2)getActivity();
        if(hostActivity != null) {
            // put the number of available items on the FAB
            if (informUserButton != null) {
                // Same FAB logic as showNewItemsCount, applied on every notification so the count
                // stays current.
                int counter = PreferenceStore.SyncState.getCounter();
                if (0 < counter) {
                    informUserButton.setText(String.format(Locale.getDefault(), "+%,d", counter));
                    informUserButton.extend();

                    informUserButton.setVisibility(View.VISIBLE);
                }else {
                    informUserButton.setVisibility(View.GONE);
                    informUserButton.setText("0");
                }
            }

            Cursor cursor = null;
            boolean mShouldLookupNextWhenEmpty = false;
            boolean mShouldRestoreLastVisitedPosition = false;

            // A null row or a row without a source cursor counts as empty; otherwise KEY_5 gives
            // the item count.
            if (null == cursorRow) {
                cursorCount = 0;
            } else {
                cursor = cursorRow.source;
                if (null == cursor) {
                    cursorCount = 0;
                }else {
                    cursorCount = cursorRow.getInt(CursorRow.KEY_5);
                }
            }

            // A flag absent from the map, or an argument that is not a Map, leaves both flags
            // false.
            if(argument instanceof Map) {
                Map extraLookup = (Map) argument;

                if(extraLookup.get(ChannelItemListFragment3.LOOKUP_NEXT_KEY) != null) {
                    mShouldLookupNextWhenEmpty = (boolean) extraLookup.get(ChannelItemListFragment3.LOOKUP_NEXT_KEY);
                }

                if(extraLookup.get((RESTORE_POSITION_KEY)) != null) {
                    mShouldRestoreLastVisitedPosition = (boolean) extraLookup.get(ChannelItemListFragment3.RESTORE_POSITION_KEY);
                }
            }

            // Both a source cursor and a positive count are required; otherwise the empty branch
            // runs.
            if (cursor != null && cursorCount > 0) {
                ChannelItemAdapter cursorAdapter = ChannelHolders.cursorAdapter;
                // KEY_1 must be present, since equals is called on it directly.
                String key = cursorRow.getString(CursorRow.KEY_1);

                // Example: onStart re-dispatching the row already shown, with the adapter still
                // attached, only triggers notifyDataSetChanged and keeps the adapter.
                if (cursorAdapter != null && key.equals(itemCursorUid)) {
                    // same cursor: just refresh the current adapter
                    cursorAdapter.notifyDataSetChanged();
                } else {
                    // set, re-set or create a new cursor adapter
                    itemCursorUid = key;
                    // Before replacement, the old adapter's image tasks are interrupted and its
                    // cursor is closed, so nothing keeps using the previous cursor.
                    if (cursorAdapter != null) {
                        ThreadPoolExecutor imageExecutor = cursorAdapter.imageExecutor;
                        if(imageExecutor != null && false == imageExecutor.isShutdown()) {
                            imageExecutor.shutdownNow();
                        }

                        // required to close the closable resources
                        ShareHelper.closeFragmentCursor(cursorAdapter);
                    }

                    final ChannelObj channel = LabelChannelHelper.getBoundedChannel();
                    // The starred label gets a ChannelItemListAdapter, type 1; every other channel
                    // gets a ChannelItemRecyclerViewAdapter, type 2.
                    boolean isStarredLabel = 1 == channel.channelType && true == StarredLabel.getStarredLabelId().equals(channel.id);
                    if (isStarredLabel) {
                        cursorAdapter = new ChannelItemListAdapter(this, cursor, cursorCount);
                        cursorAdapter.callback = this;
                        ChannelHolders.cursorAdapter = cursorAdapter;
                        ChannelHolders.cursorAdapterType = 1;
                        // Pending cursors are cleared once a new adapter owns the current cursor.
                        ChannelHolders.pendingCursors.clear();

                        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                        // clear any previous scroll listener
                        recyclerView.clearOnScrollListeners();

                        // configure the adapter with correct config
                        BouncyRecyclerView bouncyRecyclerView = (BouncyRecyclerView)recyclerView;
                        BouncyConfig overriddenConfig = bouncyRecyclerView.getBouncyConfig();

                        BouncyConfig.Builder configBuilder = BouncyConfig.Builder.from(overriddenConfig);

                        // limit excluding the padding, once the view has been measured
                        if(0 != recyclerView.getHeight()) {
                            // Example: height 1000 with paddings 16 and 24 gives a gapLimit of
                            // 960; before the first measure the height is 0 and the gapLimit
                            // copied from the existing config is kept.
                            configBuilder.gapLimit = recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
                        }

                        // A new config is built from the builder fields, so only gapLimit can
                        // differ from the previous config.
                        bouncyRecyclerView.setBouncyConfig(new BouncyConfig(configBuilder.gapLimit,
                                configBuilder.speedFactor,
                                configBuilder.viewCountEstimateSize,
                                configBuilder.maxAdapterSizeToEstimate,
                                configBuilder.friction,
                                configBuilder.tension,
                                configBuilder.hasBouncyHeader,
                                configBuilder.hasBouncyFooter));

                        bouncyRecyclerView.setAdapter(cursorAdapter);
                    } else {
                        // The mark-as-read-on-scroll setting decides whether an ItemScrollListener
                        // is attached below.
                        boolean vibrateOnOverScroll = PreferenceStore.ChannelSettings.isMarkAsReadOnScroll(LabelChannelHelper.getBoundedChannel());
                        // The adapter receives the application context; the activity and fragment
                        // are assigned right after.
                        ChannelItemRecyclerViewAdapter itemAdapter = new ChannelItemRecyclerViewAdapter(AppHelper.AppContextHolder.appContext, cursor,
                                cursorCount, PreferenceStore.NumericSettings.getChannelListSorting(), PreferenceStore.ChannelSettings.isHideItemsDuplicate(channel));
                        itemAdapter.fragment = this;
                        itemAdapter.activity = getActivity();
                        itemAdapter.callback = this;
                        // save the adapter and its type
                        ChannelHolders.cursorAdapter = itemAdapter;
                        ChannelHolders.cursorAdapterType = 2;
                        ChannelHolders.pendingCursors.clear();

                        ChannelItemRecyclerViewAdapter.CustomLinearLayoutManager layoutManager = (ChannelItemRecyclerViewAdapter.CustomLinearLayoutManager)recyclerView.getLayoutManager();
                        if(layoutManager == null) {
                            AnalyticsLogger.logWarn("E7qT9n66dvk2yrb3WMvSf6Tk", "ChannelItemList",
                                    "getLayoutManager", "layoutManager:null");
                            Log.w(TAG, "print:layoutManager:null:E7qT9n66dvk2yrb3WMvSf6Tk");
                        }else {
                            // anchorPosition is set to the new adapter's item count.
                            layoutManager.anchorPosition = itemAdapter.getItemCount();
                        }

                        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                        // clear any previous scroll listener
                        recyclerView.clearOnScrollListeners();

                        // configure the adapter with correct config
                        BouncyRecyclerView bouncyRecyclerView = (BouncyRecyclerView) recyclerView;
                        BouncyConfig overriddenConfig = bouncyRecyclerView.getBouncyConfig();

                        BouncyConfig.Builder configBuilder = BouncyConfig.Builder.from(overriddenConfig);

                        // limit excluding the padding, once the view has been measured
                        if (0 != recyclerView.getHeight()) {
                            configBuilder.gapLimit = recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom();
                        }

                        bouncyRecyclerView.setBouncyConfig(new BouncyConfig(configBuilder.gapLimit,
                                configBuilder.speedFactor,
                                configBuilder.viewCountEstimateSize,
                                configBuilder.maxAdapterSizeToEstimate,
                                configBuilder.friction,
                                configBuilder.tension,
                                configBuilder.hasBouncyHeader,
                                configBuilder.hasBouncyFooter));

                        bouncyRecyclerView.setAdapter(itemAdapter);


                        if (true == vibrateOnOverScroll) {
                            // scroll listener which vibrates when the scroll reaches its boundaries
                            final ChannelItemRecyclerViewAdapter.ItemScrollListener itemScrollListener = itemAdapter.new ItemScrollListener();
                            itemAdapter.scrollListener = itemScrollListener;

                            recyclerView.addOnScrollListener(itemScrollListener);
                        }

                        // cursorAdapter now points at the new adapter, so the swipe helper and the
                        // checks below use it.
                        cursorAdapter = itemAdapter;
                    }

                    if (null != swipeTouchHelper) {
                        // The old helper is detached even when no new one is created, so swipes on
                        // the new adapter do nothing while the setting is off.
                        swipeTouchHelper.attachToRecyclerView(null);
                    }

                    // The swipe callback wraps the new adapter, so a new helper is created with
                    // every rebuilt adapter.
                    if (true == PreferenceStore.ChannelSettings.isSwipeToDelete()) {
                        // Swipe to (read/unread)
                        ItemTouchHelper.Callback callback = new ChannelItemAdapter.SwipeDeleteCallback(cursorAdapter);
                        swipeTouchHelper = new ItemTouchHelper(callback);
                        swipeTouchHelper.attachToRecyclerView(recyclerView);
                    }
                }

                // keep the position within the cursor
                if(ChannelHolders.cursorPosition < 0 || cursorCount <= ChannelHolders.cursorPosition) {
                    ChannelHolders.cursorPosition = 0;
                }

                // check if we have a two panes interface or not
                if(true == hostActivity.hasTwoPanes()) {
                    if (true == mShouldRestoreLastVisitedPosition) {
                        activateItem(cursor, ChannelHolders.cursorPosition, -1L);
                    } else {
                        activateItem(cursor, 0, -1L);
                    }
                } else {
                    if (true == mShouldRestoreLastVisitedPosition) {
                        BouncyRecyclerView bouncyRecyclerView = (BouncyRecyclerView)recyclerView;
                        bouncyRecyclerView.scrollNearEdge(cursor, ChannelHolders.cursorPosition);
                    }
                }

                if(cursorAdapter instanceof ChannelItemRecyclerViewAdapter) {
                    // restore itemViews marks
                    final ChannelItemRecyclerViewAdapter.ItemScrollListener itemScrollListener = ((ChannelItemRecyclerViewAdapter)cursorAdapter).scrollListener;
                    if(itemScrollListener != null) {
                        // The scroll listener's marker is set to the restored position.
                        itemScrollListener.markedPosition = ChannelHolders.cursorPosition;
                    }
                }

                // hide the empty view
                if (emptyView != null) {
                    // Height 0 collapses the empty view while the list has items.
                    emptyView.setLayoutParams(
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                    emptyView.setText("");
                }
            } else {
                // With no items, two panes tell the details observer there is nothing to show; one
                // pane goes back to page 0 and hides details when the pager has more than one
                // page.
                ChannelItemDetailsFragment itemDetailsFragment = hostActivity.getItemDetailsFragment();

                if(itemDetailsFragment != null) {
                    // inform that no more items are yet to view
                    if(true == hostActivity.hasTwoPanes()) {
                        itemDetailsFragment.dataObserver.onNotify(null, null);
                    } else {
                        // reset the current page
                        ViewPager viewPager = hostActivity.itemPager;
                        if(viewPager != null) {
                            viewPager.setCurrentItem(0);
                        }

                        PagerCallback pageAdapter = hostActivity.pagerAdapter;
                        if(pageAdapter != null && 1 < pageAdapter.getCount()) {
                            pageAdapter.hideDetails();
                        }
                    }
                }

                // The lookup runs only when requested, only when the channel list fragment exists
                // and only for a bound channel other than ZERO_ID.
                if(true == mShouldLookupNextWhenEmpty) {
                    // find the ChannelListFragment in the layout
                    final ChannelListFragment2 channelListFragment = hostActivity.getChannelListFragment();
                    if(channelListFragment != null) {
                        BaseChannelItem channelLabelObj = LabelChannelHelper.getBoundedChannel();
                        if(false == SpecialIds.ZERO_ID.equals(channelLabelObj.id)) {
                            ExpandableListView expandableListView = channelListFragment.mExpandableList;
                            ChannelListAdapter channelListAdapter = expandableListView == null ? null : (ChannelListAdapter) expandableListView.getExpandableListAdapter();

                            // When restoreSelection succeeds, the label cursor is reloaded, labels
                            // are reset and items are loaded with LOOKUP_NEXT_KEY TRUE, which can
                            // bring another empty result back here.
                            if (true == ChannelListHelper.restoreSelection(channelListFragment,
                                        expandableListView,
                                        channelListAdapter)) {
                                LabelChannelHelper.loadLabelCursor(LabelChannelHelper.getBoundedChannel());

                                // reset labels states
                                LabelChannelHelper.currentLabelId = -1L;
                                LabelChannelHelper.currentLabelName = "";

                                long[] selectedLabels = new long[0];

                                HashMap extra = new HashMap(1);
                                extra.put(ChannelItemListFragment3.LOOKUP_NEXT_KEY, Boolean.TRUE);

                                ChannelItemUtils.loadChannelItems(hostActivity, LabelChannelHelper.getBoundedChannel(), selectedLabels, LabelChannelHelper.currentLabelName,
                                        extra);
                            }
                        }
                    }else {
                        AnalyticsLogger.logWarn("KLpjxfMvUwhcFEw2Qc3a4bG6", "ChannelList",
                                "findFragmentById", "channelListFragment:null");
                        Log.w(TAG, "print:channelListFragment:null:KLpjxfMvUwhcFEw2Qc3a4bG6");
                    }
                }

                // The shared state is cleared before the views. An empty result always leaves no
                // adapter, type -1 and position -1. The old adapter's image executor is stopped and
                // its cursor closed before the reference is dropped.
                ChannelItemAdapter oldAdapter = ChannelHolders.cursorAdapter;
                if (oldAdapter != null) {
                    ThreadPoolExecutor imageExecutor = oldAdapter.imageExecutor;
                    if(imageExecutor != null && false == imageExecutor.isShutdown()) {
                        imageExecutor.shutdownNow();
                    }

                    // required to close the closable resources
                    ShareHelper.closeFragmentCursor(oldAdapter);
                }
                ChannelHolders.cursorAdapter = null;
                ChannelHolders.cursorAdapterType = -1;
                AnalyticsLogger.logDebug("vFbtzjeySEH6qfcUdL4mVQLZ", "ChannelItemList",
                        "update", ChannelHolders.cursorAdapterKey + "=-1");
                // -1 marks that no position applies; the clamp in the non-empty branch turns it
                // back into 0 on the next cursor.
                ChannelHolders.cursorPosition = -1;

                // recyclerView must be set here, since it is used without a null check.
                recyclerView.setAdapter(null);

                // clear any previous scroll listener
                recyclerView.clearOnScrollListeners();

                // clear out the current view
                recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

                SQLiteDatabase database = new TransactionManager(1).readDatabase;
                QuerySpec query = new QuerySpec(4, null);
                query.addC0220Selection(1);

                // A count of zero or less shows the not-subscribed message and sets cursorOK to
                // false, so the title below falls back to the application name.
                if (SqliteOperations.count2(database, query) <= 0) {
                    // nothing found: tell the user to subscribe to a channel
                    if (emptyView != null) {
                        emptyView.setLayoutParams(
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        emptyView.setText(R.string.channelList_message_channelNotSubscribed);
                    }
                    cursorOK = false;
                } else if (emptyView != null) {
                    emptyView.setLayoutParams(
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    ChannelObj channelObj = LabelChannelHelper.getBoundedChannel();
                    String msg;
                    // For the starred label, itemNotFound3 is shown without a current label name
                    // and itemNotFound4 with one, both as plain text.
                    if (1 == channelObj.channelType
                            && true == StarredLabel.getStarredLabelId().equals(channelObj.id)) {
                        String labelName = LabelChannelHelper.currentLabelName;
                        if (labelName == null || 0 >= labelName.length()) {
                            msg = hostActivity.getString(R.string.channelItemList_message_itemNotFound3);
                        } else {
                            msg = hostActivity.getString(R.string.channelItemList_message_itemNotFound4);
                        }
                        emptyView.setText(msg);
                    } else {
                        String labelName = LabelChannelHelper.currentLabelName;
                        if (labelName == null || 0 >= labelName.length()) {
                            // Without a label name, show-items mode 4 selects itemNotFound2 and
                            // any other mode itemNotFound1, both parsed as HTML; with a label name
                            // itemNotFound4 is shown as plain text.
                            if (4 == PreferenceStore.ChannelSettings.getShowItemsMarkedAs(channelObj)) {
                                msg = hostActivity.getString(R.string.channelItemList_message_itemNotFound2);
                            } else {
                                msg = hostActivity.getString(R.string.channelItemList_message_itemNotFound1);
                            }

                            if (24 <= Build.VERSION.SDK_INT) {
                                emptyView.setText(HtmlCompat.fromHtml(msg, 0));
                            } else {
                                emptyView.setText(Html.fromHtml(msg));
                            }

                        } else {
                            msg = hostActivity.getString(R.string.channelItemList_message_itemNotFound4);
                            emptyView.setText(msg);
                        }
                    }
                }
            }
        } else {
            AnalyticsLogger.logWarn("rCr6EQCBtW5fLfK79CEdv9dE", "ChannelItemList", "getActivity",
                    "hostActivity:null");
            Log.w(TAG, "print:hostActivity:null:rCr6EQCBtW5fLfK79CEdv9dE");
        }

        // Focus is requested whenever the view exists, even when there is no host.
        if(getView() != null) {
            // dispatch current focus
            getView().requestFocus();
        }

        // update the action bar title
        if (hostActivity != null) {
            String channelTitle[] = null;

            // On success the titles come from the row, which may be null for an empty cursor;
            // otherwise the application name with an empty subtitle is used.
            if (true == cursorOK) {
                channelTitle = ChannelItemUtils.buildChannelTitles(hostActivity, cursorRow);
            } else {
                channelTitle = new String[]{hostActivity.getString(R.string.application_name), ""};
            }

            // channelTitle must hold at least two entries: the title and the subtitle.
            hostActivity.updateActionBarTitle(channelTitle[0], R.id.drawer_flow_channelItemListFragment, channelTitle[1]);
            // The progress dialog shown by onOptionsItemSelected is cancelled each time a
            // notification is handled with a host.
            UiHelper.cancelProgressDialog(hostActivity);
        } else {
            AnalyticsLogger.logWarn("K66bZ54Nh3dcGw6kCkhPjEjr", "ChannelItemList", "getActivity",
                    "hostActivity:null");
            Log.w(TAG, "print:hostActivity:null:K66bZ54Nh3dcGw6kCkhPjEjr");
        }
    }

    /**
     * Static, so the thread keeps a reference to the activity only, not to the fragment.
     */
    public static final class LoaderThread extends Thread {

        public final MainActivity2 activity;

        public LoaderThread(MainActivity2 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void run() {
            // change thread priority
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // reset labels states
            LabelChannelHelper.currentLabelId          = -1L;
            LabelChannelHelper.currentLabelName        = "";
            // The label state is reset on every run, but items are loaded only while the activity
            // holder is not ready.
            if (AppHelper.ActivityHolder.ready != true) {
                long selectedId = LabelChannelHelper.currentLabelId;
                // currentLabelId was just set to -1, so selection is always empty here.
                long[] selection = -1L == selectedId ? new long[0] : new long[]{selectedId};

                HashMap<String, Boolean> extraLookup = new HashMap<String, Boolean>(1);
                // FALSE makes onNotify start at row 0 rather than restoring a saved position.
                extraLookup.put(ChannelItemListFragment3.RESTORE_POSITION_KEY, Boolean.FALSE);

                ChannelHolders.cursorPosition = 0;
                ChannelItemUtils.loadChannelItems(activity,
                        LabelChannelHelper.getBoundedChannel(), selection, LabelChannelHelper.currentLabelName, extraLookup);
            }
        }
    }
}
