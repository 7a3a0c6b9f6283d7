/*
 * Runs the reader's main screen. A drawer holds the channel list, and the item area is one of two
 * layouts: two panes side by side, detected by the drawer_flow_container view, or a two-page
 * ViewPager whose details page ItemListDetailsPagerAdapter adds and removes on demand. Channel
 * selection, search, results from the settings screen and permission answers each show a progress
 * dialog and then hand the work to a background thread such as InitialLoadThread, ReloadThread or
 * SearchLoadThread. Those threads and this class share static state in LabelChannelHelper and
 * ChannelHolders, which is also where this class finds the active item. Back presses, volume keys
 * and assistant requests are routed by the same pane and page checks. The lifecycle callbacks keep
 * AppHelper.ActivityHolder, the label cursors and the saved flow title consistent across
 * recreation.
 */
package com.daldebex.mobile.android.beeReader.ui.activity;

import android.app.SearchManager;
import android.app.assist.AssistContent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.SearchRecentSuggestions;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.analytics.AnalyticsLogger;
import app.analytics.ShareHelper;
import app.channel.ChannelDrawerToggle;
import app.channel.ChannelUpdateRunnable;
import app.channel.PagerCallback;
import app.channel2.ChannelStore;
import app.channel3.BaseItem;
import app.channel3.ChannelHolders;
import app.channel3.ChannelObj;
import app.channel3.LabelChannelHelper;
import app.channel3.PrefDefaults;
import app.channel3.SpecialIds;
import app.channel3.StarredLabel;
import app.db.tables.RowMapper;
import app.util.AppConstants;
import app.dialog.LoadingDialog;
import app.dialoghost.ProgressDialogHost;
import app.flow.RefreshListener;
import app.io.IoUtils;
import app.pool.CursorRow;
import app.prefs.PreferenceStore;
import app.prefs.helpers.ActivityResultHandler;
import app.prefs.helpers.DeliverResultRunnable;
import app.prefs.helpers.EmailFeedbackListener;
import app.prefs.helpers.InitialLoadThread;
import app.prefs.helpers.LoadCursorThread;
import app.prefs.helpers.OpenMarketListener;
import app.prefs.helpers.PageChangeListener;
import app.prefs.helpers.ReloadThread;
import app.prefs.helpers.SearchCloseListener;
import app.prefs.helpers.SearchExpandListener;
import app.prefs.helpers.SearchLoadThread;
import app.prefs.helpers.SetPagerPositionRunnable;
import app.prefs.helpers.UiHelper;
import app.ui.BouncyAdapter;
import app.util.GzipSerializer;
import app.util.ResourceUtils;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.BeeReader;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemAdapter;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemDetailsFragment;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListFragment3;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemRecyclerViewAdapter;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemUtils;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;
import com.daldebex.mobile.android.widget.BouncyRecyclerView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity can be used on both non-tablet and tablet
 * {@link android.content.res.Configuration#screenLayout}s. Depending on the
 * configuration of the screen, it will show one or two panes at a time: a
 * channel label list and item links.
 * <p/>
 * If the current screen is a non-tablet, display only either a wrapper
 * fragment containing single channel label list or a wrapper fragment containing
 * single item/detail fragment will be displayed.<br/>
 * If the current screen is a tablet, display both a channel label list
 * wrapper fragment and a item/detail wrapper fragment
 * all at once.
 */
public class MainActivity2 extends AppCompatActivity
        implements SearchView.OnQueryTextListener, ProgressDialogHost {
    public static final String RESTART_RETRIES_KEY = MainActivity2.class.getName() + ".restartRetries";
    /**
     * Launchers for the two document pickers. onCreate registers them with request codes 6 and 7,
     * and for those codes handleActivityResult starts BackupToZipCallback or
     * RestoreFromZipCallback on a new thread with the picked document.
     */
    public ActivityResultLauncher<Intent> importLauncher, exportLauncher;
    /**
     * Registered with request code 15. The settings menu item first saves the current font scale
     * and night mode, then launches PreferenceActivity2 through it, so handleActivityResult can
     * compare those values when the screen returns.
     */
    public ActivityResultLauncher<Intent> settingsLauncher;
    /**
     * Registered with request code 5. For that code handleActivityResult only starts a
     * ReloadThread and leaves the show-items filter menu alone.
     */
    public ActivityResultLauncher<Intent> channelRefreshLauncher;
    /**
     * Title and subtitle last posted for the item-list pane by updateActionBarTitle.
     * onSaveInstanceState writes them, and onCreate and onRestoreInstanceState read them back
     * after recreation.
     */
    public String mFlowTitle = "", mFlowSutitle = "";
    /**
     * Every listener is told to refresh when the settings screen returns with neither night mode
     * nor font scale changed. The initial capacity is two.
     */
    public final ArrayList<RefreshListener> refreshListeners = new ArrayList<>(2);
    /**
     * Current loading dialog, read and replaced through the ProgressDialogHost accessors that
     * UiHelper receives this activity as.
     */
    public LoadingDialog progressDialog = null;
    /**
     * Set by onCreateOptionsMenu only when the item-list menu with a usable search action was
     * inflated, and null otherwise. performSearch and onNewIntent touch it only when it is
     * non-null.
     */
    public SearchView searchView = null;
    /**
     * The item/details pager. It stays null when the inflated layout has no itemViewPager view,
     * and most one-pane logic checks it before use.
     */
    public ViewPager itemPager = null;
    /**
     * Adapter of itemPager, kept so the details page can be shown, hidden or cleared and so the
     * live fragments can be looked up by page index.
     */
    public PagerCallback pagerAdapter = null;
    public boolean resultHandled = false;
    /**
     * Time of the last back press that showed the exit toast. Starting at -1 makes the first press
     * of a session always show the toast instead of exiting.
     */
    public long lastBackPressTime = -1L;

    /**
     * Handles the results of the launchers built by registerActivityLauncher; the request codes
     * are the ones onCreate assigns. A loading dialog is shown first, and every path ends either
     * by starting a ReloadThread or by cancelling that dialog. Any new request code must set one
     * of the two flags, or the dialog closes at once. For codes 6 and 7 both flags stay false, so
     * the dialog is cancelled right after the worker thread is started.
     */
    public final void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        UiHelper.showLoadingDialog(this, this);
        // set up a flag to prevent "IllegalStateException"
        this.resultHandled = true;

        // These two flags decide the tail of the method. shouldLoadFeeds alone only reloads.
        // shouldRefreshChannel also syncs the check state of the show-items menu and is passed on
        // to ReloadThread.
        boolean shouldLoadFeeds = false;
        boolean shouldRefreshChannel = false;
        switch (requestCode) {
            // Code 5 sets only the load flag, so the reload runs without the menu sync.
            case 5: {
                shouldLoadFeeds = true;
            }
            break;

            case 6: {
                // Only a successful pick carries a document Uri. A cancelled pick leaves both
                // flags false, and the method just closes the dialog.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    Uri importUri = data.getData();
                    new Thread(new BackupRestoreHelper.BackupToZipCallback(MainActivity2.this, DocumentFile.fromSingleUri(MainActivity2.this, importUri))).start();
                }
            }
            break;

            case 7: {
                if (resultCode == android.app.Activity.RESULT_OK) {
                    Uri exportUri = data.getData();
                    new Thread(new BackupRestoreHelper.RestoreFromZipCallback(MainActivity2.this, DocumentFile.fromSingleUri(MainActivity2.this, exportUri)))
                            .start();
                }
            }
            break;

            case 15: {
                // MainActivity2 called PreferenceActivity2, and the result arrived

                // check UI related properties changed
                int nightMode = PreferenceStore.NumericSettings.getNightMode();
                // The value stored under lastNightMode was written when the settings screen was
                // opened. Its keys come from the all-channels object and the pref entry, and index
                // 2 of the entry is the default. A difference means night mode changed, so the
                // WebView setup is run again and the activity is recreated.
                ChannelObj nightModeChannels = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
                Object[] nightModePref = PrefDefaults.PrefTable.lastNightMode;
                String[] nightModeKeys = PreferenceStore.getKeyList(nightModeChannels, nightModePref);
                // Even after recreate() the method keeps running. The flags are set after this
                // if-else, so the reload below still starts.
                if (nightMode != PreferenceStore.getInt(((Integer) nightModePref[2]).intValue(), nightModeKeys)) {
                    // reload application's appearance
                    ShareHelper.initWebViewAndNightMode(MainActivity2.this.getApplicationContext(), nightMode);

                    // restart activity to apply new mode
                    MainActivity2.this.recreate();
                } else {
                    // The font scale is an integer percent; attachBaseContext divides it by 100.
                    // Widening it to float keeps the comparison exact. Example: a stored 110
                    // against a current 120 differs, so the viewport script is rebuilt and the
                    // activity recreated.
                    float newFontScale = PreferenceStore.NumericSettings.getGeneralFontScale();
                    ChannelObj fontScaleChannels = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
                    Object[] fontScalePref = PrefDefaults.PrefTable.lastGeneralFontScale;
                    String[] fontScaleKeys = PreferenceStore.getKeyList(fontScaleChannels, fontScalePref);
                    int previousFontScale = PreferenceStore.getInt(((Integer) fontScalePref[2]).intValue(), fontScaleKeys);

                    if (newFontScale != previousFontScale) {
                        // the chosen font scale was changed, so re-load content page
                        ChannelItemDetailsFragment.buildViewportScript(true);

                        // restart activity to apply new font scale
                        MainActivity2.this.recreate();
                    } else {
                        LabelChannelHelper.getBoundedChannel();

                        // refresh list and preview pane
                        for (RefreshListener refreshListener : refreshListeners) {
                            refreshListener.refresh();
                        }

                        // In two-pane mode the details fragment is on screen next to the list, so
                        // the active item is delivered to it again on the UI thread. In one-pane
                        // mode nothing is delivered here.
                        if (true == hasTwoPanes()) {
                            // content pane is on the right
                            ChannelItemDetailsFragment itemDetailsFragment = getItemDetailsFragment();
                            if (itemDetailsFragment != null) {
                                BaseItem mValueObj;
                                String mKeyObj;
                                // Finds the active item. Adapter type 1 reads channelHolder and
                                // type 2 reads archiveHolder. Any other type throws
                                // UnsupportedOperationException after logging while a
                                // cursorAdapter exists; with no adapter the empty key is used and
                                // the item is null. The same selection appears again in
                                // updateItemDetails, showItemDetails and onProvideAssistContent.
                                switch (ChannelHolders.cursorAdapterType) {
                                    case 1: {
                                        mValueObj = ChannelHolders.channelHolder.getValue();
                                        mKeyObj = ChannelHolders.channelItemKey;
                                    }
                                    break;

                                    case 2: {
                                        mValueObj = ChannelHolders.archiveHolder.getValue();
                                        mKeyObj = ChannelHolders.archiveItemKey;
                                    }
                                    break;

                                    default: {
                                        if (ChannelHolders.cursorAdapter != null) {
                                            String m_ExceptionMessage_str = "unknown cursor adapter type (" + ChannelHolders.cursorAdapterType + ")";
                                            // output a debug log to the file.
                                            AnalyticsLogger.logError("LPHrHQYCszHHjvENmZbdPUr4", "UnsupportedOperation", "itemCursor", m_ExceptionMessage_str);
                                            throw new UnsupportedOperationException(m_ExceptionMessage_str + " at LPHrHQYCszHHjvENmZbdPUr4");
                                        }
                                        mKeyObj = ChannelHolders.emptyItemKey;
                                        mValueObj = null;
                                    }
                                }
                                // A null active item is only logged, and nothing is delivered to
                                // the details pane.
                                if (mValueObj == null) {
                                    final String pNullCursorValueMessage = mKeyObj + "'s value null";
                                    // output debug log to the file.
                                    AnalyticsLogger.logWarn("qQRrHNnWuDQVyFPnAyH6cUKZ", "ChannelItemDetails", mKeyObj, pNullCursorValueMessage);
                                    Log.w(MainActivity2.class.getName(), "print:" + pNullCursorValueMessage + ":qQRrHNnWuDQVyFPnAyH6cUKZ");
                                } else {
                                    // DeliverResultRunnable receives the details fragment and the
                                    // active item, and runs on the UI thread.
                                    super.runOnUiThread(new DeliverResultRunnable(itemDetailsFragment, mValueObj));
                                }
                            }
                        }
                    }
                }

                // reload list and refresh the channel
                shouldRefreshChannel = true;
                shouldLoadFeeds = true;
            }
            break;
        }

        // Runs after a return from settings. The bound channel's show-items setting is looked up
        // with the current run count. When isUnreadStatus returns true for it, the list fragment's
        // filter menu item is checked; otherwise it is unchecked.
        if (true == shouldRefreshChannel) {
            boolean isStatusRead = ChannelItemUtils.isUnreadStatus(
                    PreferenceStore.ChannelSettings.getShowItemsMarkedAs(
                            PreferenceStore.SyncState.getRunCount(),
                            LabelChannelHelper.getBoundedChannel()
                    )
            );
            ChannelItemListFragment3 channelItemListFragment = getItemListFragment();
            // In one-pane mode the list fragment stays null until the pager has created page 0.
            // The menu sync is then skipped with a warning, and the reload still runs.
            if (channelItemListFragment == null) {
                AnalyticsLogger.logWarn("J5zTG6vzqtEcMN5r6xmJge9S", "ChannelItemList", "itemListFragment", "itemListFragment:null");
                Log.w(MainActivity2.class.getName(), "print:itemListFragment:null:J5zTG6vzqtEcMN5r6xmJge9S");
            } else {
                MenuItem filterMenuItem = channelItemListFragment.showItemsMenuItem;
                if (filterMenuItem != null) {
                    if (true == isStatusRead) {
                        ChannelItemUtils.setFilterMenuChecked(MainActivity2.this, filterMenuItem);
                    } else {
                        ChannelItemUtils.setFilterMenuUnchecked(MainActivity2.this, filterMenuItem);
                    }
                }
            }
        }

        // Code 5 reloads without the channel refresh and code 15 does both. Codes 6 and 7, and any
        // unlisted code, reach the else branch and only dismiss the dialog.
        if (true == shouldLoadFeeds || true == shouldRefreshChannel) {
            // load feeds, then initialize feed item list
            new ReloadThread(MainActivity2.this, shouldRefreshChannel).start();
        } else {
            // dismiss the progress dialog
            UiHelper.cancelProgressDialog(MainActivity2.this);
        }
    }

    // It returns the instance of {@link ChannelListFragment2}
    public final ChannelListFragment2 getChannelListFragment() {
        // Looks up the drawer fragment by its container id. The result is null while no fragment
        // is attached under that id, and several callers dereference it without a check.
        return (ChannelListFragment2) getSupportFragmentManager().findFragmentById(R.id.drawer_channelListFragment);
    }

    // It returns the instance of {@link ChannelItemDetailsFragment}
    public final ChannelItemDetailsFragment getItemDetailsFragment() {
        // In two-pane layouts the details fragment lives in drawer_flow_container. In one-pane
        // layouts it is slot 1 of the pager adapter, which is null until instantiateItem fills it
        // and null again after destroyItem, so every caller must handle null.
        Fragment fragment;
        if (true == hasTwoPanes()) {
            // handles the case where two panes appeared.
            fragment = getSupportFragmentManager().findFragmentById(R.id.drawer_flow_container);
        } else {
            if (pagerAdapter == null) {
                return null;
            }
            // Index 1 is the details page in ItemListDetailsPagerAdapter.getItem.
            fragment = pagerAdapter.getFragments()[1];
        }

        return (ChannelItemDetailsFragment) fragment;
    }

    // It returns the instance of {@link ChannelItemListFragment3}
    public final ChannelItemListFragment3 getItemListFragment() {
        // Same lookup for the item list, using drawer_flow_channelItemListFragment in two-pane
        // layouts or pager slot 0 otherwise.
        Fragment fragment;
        if (true == hasTwoPanes()) {
            // handles the case where two panes appeared.
            fragment = getSupportFragmentManager().findFragmentById(R.id.drawer_flow_channelItemListFragment);
        } else {
            if (pagerAdapter == null) {
                return null;
            }
            fragment = pagerAdapter.getFragments()[0];
        }

        return (ChannelItemListFragment3) fragment;
    }

    /**
     * Two panes are detected by whether drawer_flow_container exists in the current layout. A
     * NullPointerException during the lookup is caught and reported as one pane (false). The log
     * then tells apart three cases: a finishing or destroyed activity, a configuration change, and
     * an otherwise normal state.
     */
    public final boolean hasTwoPanes() {
        boolean isTwoPaneLayout = false;
        try {
            isTwoPaneLayout = (super.findViewById(R.id.drawer_flow_container) != null ? true : false);
        } catch (NullPointerException p_NPE) {
            // True when the activity is finishing or already destroyed. Either state alone is
            // enough.
            boolean isClosing = (
                    (!super.isFinishing() && !super.isDestroyed() ? false : true)
            );
            String s_4 = "hasTwoPanes:isFinishing(" + super.isFinishing() + "),isDestoryed(" + super.isDestroyed() + ")";
            if (true == isClosing) {
                AnalyticsLogger.logWarn("PRdLEnUWck975NN6PHVxFFPd", "SystemResource", "hasTwoPanes", s_4);
                Log.w(MainActivity2.class.getName(), "print:" + s_4 + ":PRdLEnUWck975NN6PHVxFFPd");
            } else if (true != super.isChangingConfigurations()) {
                String pNormalMessage = "hasTwoPanes:everything is normal";
                AnalyticsLogger.logWarn("pp46rUemTMas96AQ22Qz4aJ5", "SystemResource", "hasTwoPanes", pNormalMessage);
                Log.w(MainActivity2.class.getName(), "print:" + pNormalMessage + ":pp46rUemTMas96AQ22Qz4aJ5");
            } else {
                s_4 = "hasTwoPanes:isChangingConfigurations(" + super.isChangingConfigurations() + ")";
                AnalyticsLogger.logWarn("SY4e7NCASDsKBEV6FLr2Hezh", "SystemResource", "hasTwoPanes", s_4);
                Log.w(MainActivity2.class.getName(), "print:" + s_4 + ":SY4e7NCASDsKBEV6FLr2Hezh");
            }
        }
        return isTwoPaneLayout;
    }

    /**
     * Returns a launcher whose result is handled by an ActivityResultHandler carrying requestCode.
     */
    public final ActivityResultLauncher<Intent> registerActivityLauncher(int requestCode) {
        // registerForActivityResult must run before the activity reaches STARTED. That is why
        // onCreate calls this method for all four launchers on every creation. Each call builds
        // its own contract and an ActivityResultHandler that carries the given request code.
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        ActivityResultHandler resultHandler = new ActivityResultHandler(this, requestCode);
        return registerForActivityResult(
                contract,
                resultHandler
        );
    }

    // It returns the flag about whether channel list is visible or not.
    public final boolean isChannelListVisible() {
        // Visible means the drawer is open, as the channel list fragment reports it. The result is
        // false when that fragment is absent.
        boolean isChannelListVisible = false;
        ChannelListFragment2 channelListFragment = getChannelListFragment();
        if (channelListFragment != null) {
            isChannelListVisible = channelListFragment.isDrawerOpen();
        }
        return isChannelListVisible;
    }

    public final void refreshItemList() {
        // The update is posted through runOnUiThread, so worker threads may call this method.
        // Nothing happens when no list fragment exists.
        ChannelItemListFragment3 itemListFragment = getItemListFragment();
        if (itemListFragment != null) {
            super.runOnUiThread(new UpdateItemListRunnable(itemListFragment));
        }
    }

    /**
     * Refreshes the details pane only when p_itemObj is the active item in ChannelHolders,
     * compared by id. Example: with active id A and an incoming id B, the method only logs and
     * returns. A null active item or a missing details fragment is also just logged.
     */
    public final void updateItemDetails(BaseItem p_itemObj) {
        // find the active item and refresh the itemDetails fragment
        BaseItem mValueObj;
        String mKeyObj;
        switch (ChannelHolders.cursorAdapterType) {
            case 1: {
                mValueObj = ChannelHolders.channelHolder.getValue();
                mKeyObj = ChannelHolders.channelItemKey;
            }
            break;

            case 2: {
                mValueObj = ChannelHolders.archiveHolder.getValue();
                mKeyObj = ChannelHolders.archiveItemKey;
            }
            break;

            default: {
                if (ChannelHolders.cursorAdapter != null) {
                    String m_ExceptionMessage_str = "unknown cursor adapter type (" + ChannelHolders.cursorAdapterType + ")";
                    // output a debug log to the file.
                    AnalyticsLogger.logError("5LSqa7aTxmHYTAAPpj76cBVB", "UnsupportedOperation", "itemCursor", m_ExceptionMessage_str);
                    throw new UnsupportedOperationException(m_ExceptionMessage_str + " at 5LSqa7aTxmHYTAAPpj76cBVB");
                }
                mKeyObj = ChannelHolders.emptyItemKey;
                mValueObj = null;
            }
        }
        if (mValueObj == null) {
            Log.w(MainActivity2.class.getName(), "print:" + mKeyObj + ":it's value is found null;it will be returned");
        } else if (!mValueObj.id.equals(p_itemObj.id)) {
            Log.w(MainActivity2.class.getName(), "print:p_itemObj:not activated now and no update required;it will be returned");
        } else {
            ChannelItemDetailsFragment itemDetailsFragment = getItemDetailsFragment();
            if (itemDetailsFragment == null) {
                Log.w(MainActivity2.class.getName(), "print:itemDetailsFragment:null;it will be returned");
            } else {
                // SelectItemRunnable receives both the incoming object and the held active object,
                // together with the fragment, and runs on the UI thread.
                super.runOnUiThread(new SelectItemRunnable(p_itemObj, mValueObj, itemDetailsFragment));
            }
        }
    }

    /**
     * Stores p_labelId in LabelChannelHelper.currentLabelId in both layouts. It then makes sure a
     * details fragment exists and finally starts that fragment's content loader.
     */
    public final void showItemDetails(long p_labelId) {
        // It renders the specified items on the detailed list
        ChannelItemDetailsFragment itemDetailsFragment;

        if (true == hasTwoPanes()) {
            LabelChannelHelper.currentLabelId = Long.valueOf(p_labelId);

            itemDetailsFragment = getItemDetailsFragment();
            if (itemDetailsFragment == null) {
                // In two-pane mode a missing details fragment is created and replaces whatever is
                // in drawer_flow_container, under a fixed tag.
                itemDetailsFragment = new ChannelItemDetailsFragment();

                final FragmentManager fragmentManager = getSupportFragmentManager();
                final FragmentTransaction m_ft_1 = fragmentManager.beginTransaction();
                m_ft_1.replace(R.id.drawer_flow_container, itemDetailsFragment, "com.daldebex.mobile.android.beeReader.ui.fragment.f");

                // After the state has been saved, commit() throws IllegalStateException. The
                // transaction is therefore committed with state loss allowed, and the lifecycle
                // flags are logged.
                if (true == fragmentManager.isStateSaved()) {
                    m_ft_1.commitAllowingStateLoss();

                    AnalyticsLogger.logDebug(
                            "2BBnU9kAsZVyRWAv5TUtvCYL", "ChannelItemDetails", "onListItemClickedByChannelItemListFragment",
                            "itemDetailsFragment added with " + String.format(Locale.ENGLISH, "isChangingConfigurations: %s, isFinishing: %s, isDestroyed: %s,",
                                    (!super.isChangingConfigurations() ? "false" : "true"),
                                    (!super.isFinishing() ? "false" : "true"),
                                    (!super.isDestroyed() ? "false" : "true")
                            )
                    );
                } else {
                    m_ft_1.commit();
                }
            }
        } else {
            LabelChannelHelper.currentLabelId = Long.valueOf(p_labelId);

            ViewPager pager = itemPager;
            // In one-pane mode the details page is added only when it is missing. The switch of
            // the pager position is posted 250 ms later through SetPagerPositionRunnable instead
            // of being applied at once.
            if (pager != null) {
                if (getItemDetailsFragment() == null && pagerAdapter != null) {
                    // add the details page to the pager
                    pagerAdapter.showDetails();
                }

                pager.postDelayed(new SetPagerPositionRunnable(pager), 250L);
            }

            // The fragment is fetched again because showDetails only asks for the page. If the
            // pager has not created it yet, the slot is still null, and the method logs and
            // returns before the holder notification and the content load.
            itemDetailsFragment = getItemDetailsFragment();
            if (itemDetailsFragment == null) {
                AnalyticsLogger.logWarn("PeShLxwhFnXyWnkQKXvC5VM6", "ChannelItemDetails", "itemDetailsFragment", "itemDetailsFragment:null");
                Log.w(MainActivity2.class.getName(), "print:itemDetailsFragment:null:PeShLxwhFnXyWnkQKXvC5VM6");
                return;
            }

            // One-pane only: the holder for the current adapter type posts notification code 2
            // with null arguments. With an unknown adapter type, a live adapter makes this throw,
            // and no adapter means nothing is posted.
            switch (ChannelHolders.cursorAdapterType) {
                case 1: {
                    ChannelHolders.channelHolder.postNotification(null, 2, null);
                }
                break;

                case 2: {
                    ChannelHolders.archiveHolder.postNotification(null, 2, null);
                }
                break;

                default: {
                    if (ChannelHolders.cursorAdapter != null) {
                        String m_ExceptionMessage_str = "unknown cursor adapter type (" + ChannelHolders.cursorAdapterType + ")";
                        // output a debug log to the file.
                        AnalyticsLogger.logError("wQWbBpkUUrkPhCqYjf6pSDuF", "UnsupportedOperation", "itemCursor", m_ExceptionMessage_str);
                        throw new UnsupportedOperationException(m_ExceptionMessage_str + " at wQWbBpkUUrkPhCqYjf6pSDuF");
                    }
                }
            }
        }

        // Reached every time in two-pane mode, and in one-pane mode only when a details fragment
        // exists.
        itemDetailsFragment.startContentLoader();
    }

    /**
     * Binds a new channel and reloads its items. Bounded types 2 and 3 bind only a clone of
     * channelObj. Type 1 also clones labelChannelObj, which must then be non-null. Any other type
     * throws, but only after the one-pane pager has already been switched back to the list page.
     */
    public final void selectChannel(int boundedType, ChannelObj channelObj, ChannelObj labelChannelObj) {
        if (!hasTwoPanes()) {
            // show the item list page
            if (itemPager != null) {
                // The list page is shown and the details page dropped before the new channel
                // loads.
                itemPager.setCurrentItem(0);
            }
            if (pagerAdapter != null) {
                pagerAdapter.hideDetails();
            }
        }

        ChannelObj boundedChannel;
        ChannelObj boundedLabelChannel;
        if (3 == boundedType || 2 == boundedType) {
            boundedChannel = channelObj.clone();
            boundedLabelChannel = null;
        } else {
            if (1 != boundedType) {
                String m_ExceptionMessage_str = "unknown bounded type (" + boundedType + ")";
                // output a debug log to the file.
                AnalyticsLogger.logError("jJBXx7T7sKXXGKjyHpHFcbEw", "UnsupportedOperation", "itemListFragment", m_ExceptionMessage_str);
                throw new UnsupportedOperationException(m_ExceptionMessage_str + " at jJBXx7T7sKXXGKjyHpHFcbEw");
            }
            boundedChannel = channelObj.clone();
            boundedLabelChannel = labelChannelObj.clone();
        }
        // Binds the clones and reloads the label cursor for the new channel. The label id is reset
        // to -1, meaning no label, before InitialLoadThread starts, so the thread begins with no
        // label selected.
        LabelChannelHelper.setBoundedChannels(boundedType, boundedChannel, boundedLabelChannel, true);
        LabelChannelHelper.loadLabelCursor(LabelChannelHelper.getBoundedChannel());
        LabelChannelHelper.currentLabelId = -1L;

        new InitialLoadThread(this).start();
    }

    /**
     * Reloads the bound channel's items from the start on a background thread, behind a progress
     * dialog. The label id and name are reset on the calling thread before the worker starts.
     */
    public final void startLoadingItems() {
        // force to initialize list view
        UiHelper.showProgressDialog(this, this, super.getText(R.string.message_info_loading));

        // reset the channel label which being represented
        LabelChannelHelper.currentLabelId = -1L;
        LabelChannelHelper.currentLabelName = "";

        new Thread() {
            @Override
            public final void run() {
                // Lowers the worker's priority to background.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                // The list starts again at the top.
                ChannelHolders.cursorPosition = 0;

                // -1 means no label and gives an empty id array; any other id is passed on its
                // own. Example: an id of 42 becomes {42}.
                long currentLabelId = LabelChannelHelper.currentLabelId;
                long[] labelIds = -1L == currentLabelId ?
                        new long[0] : new long[]{currentLabelId};

                HashMap filterOptions = new HashMap<>(1);
                // The only option sets RESTORE_POSITION_KEY to false for this load.
                filterOptions.put(ChannelItemListFragment3.RESTORE_POSITION_KEY, Boolean.FALSE);

                ChannelItemUtils.loadChannelItems(
                        MainActivity2.this,
                        LabelChannelHelper.getBoundedChannel(),
                        labelIds,
                        LabelChannelHelper.currentLabelName,
                        filterOptions
                );
            }
        }.start();
    }

    /**
     * pTarget is the id of the pane the title belongs to. The drawer's title is shown only while
     * the drawer is open and is never stored. The item list's title is always stored in mFlowTitle
     * and mFlowSutitle, but shown only while the drawer is closed. Any other target is ignored.
     * Without an action bar nothing happens, not even the storing.
     */
    public final void updateActionBarTitle(final String pTitle, final int pTarget, final String pSubtitle) {
        ActionBar actionBar = super.getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        if (R.id.drawer_channelListFragment == pTarget) {
            // Assumes the drawer fragment exists, since its result is dereferenced without a
            // check.
            if (true != this.getChannelListFragment().isDrawerOpen()) {
                return;
            }
        } else if (R.id.drawer_flow_channelItemListFragment == pTarget) {
            this.mFlowTitle = pTitle;
            this.mFlowSutitle = pSubtitle;

            if (this.isChannelListVisible()) {
                return;
            }
        } else {
            return;
        }

        actionBar.setTitle(pTitle);
        actionBar.setSubtitle(pSubtitle);
    }

    /**
     * Returning false keeps the SearchView's default handling of typed text.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
        // nothing to do on search preview
        return false;
    }

    /**
     * Returning true marks the query as handled, so the SearchView does not fire a search intent
     * of its own. Searches that do arrive as intents are handled in onNewIntent.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        performSearch(query);
        return true;
    }

    @Override
    public final LoadingDialog getProgressDialog() {
        return this.progressDialog;
    }

    @Override
    public final void setProgressDialog(LoadingDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onBackPressed() {
        // handled starts at 1, so a details fragment that shows a custom view takes the press and
        // nothing more happens. The do/while(false) lets each stage break out once it has acted.
        // The stages run in order: close the drawer, step back in the details WebView, return from
        // the details page to the list, then the two-press exit.
        int handled = 1;

        do {
            if (true == this.isChannelListVisible()) {
                // close the channel drawer
                ChannelListFragment2 channelListFragment = this.getChannelListFragment();
                // isChannelListVisible returned true, which requires a non-null fragment here.
                DrawerLayout drawerLayout = channelListFragment.mDrawerLayout;
                if (drawerLayout != null) {
                    View drawerView = channelListFragment.mDrawerView;
                    if (drawerView != null) {
                        drawerLayout.closeDrawer(drawerView);
                    }
                }
                break;
            }

            // hand over processing to the Fragment
            ChannelItemDetailsFragment itemDetailsFragment = this.getItemDetailsFragment();
            if (itemDetailsFragment != null) {
                // While a custom view is showing, the history walk is skipped and handled stays 1.
                if (true != itemDetailsFragment.customViewShowing) {
                    WebView mWebView = itemDetailsFragment.webView;
                    if (mWebView == null) {
                        Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.f", "print:this.mWebView:null;it will be returned");
                        handled = 0;
                    } else {
                        mWebView.stopLoading();

                        WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
                        // copyBackForwardList is a snapshot, so the indexes stay stable during the
                        // walk below.
                        int currentIndex = webBackForwardList.getCurrentIndex();

                        // At index 0 there is nothing to go back to. The press then falls through
                        // to the pager stage and the exit stage.
                        if (0 >= currentIndex) {
                            Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.f", "print:0 >= " + currentIndex + ":true;it will be returned");
                            handled = 0;
                        } else {
                            // step back until reaching the different content
                            int backSteps = 0;
                            int lastIndex;
                            // Each pass compares the entry at currentIndex with the one before it.
                            // A different URL ends the walk after one counted step. An entry whose
                            // original URL equals the previous entry's URL is skipped as well if
                            // the titles score at least 0.85. Example: at index 3, if entry 3 came
                            // from entry 2's URL with a near-identical title, backSteps becomes -1
                            // and the walk moves to 2. If entries 2 and 1 differ, backSteps
                            // becomes -2 and the WebView goes back to index 1.
                            while (true) {
                                lastIndex = currentIndex - 1;
                                if (currentIndex <= 0) {
                                    break;
                                }

                                // the WebHistoryItem of the current page
                                WebHistoryItem currWebHistoryItem = webBackForwardList.getItemAtIndex(lastIndex + 1);
                                if (currWebHistoryItem == null) {
                                    Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.f", "print:currWebHistoryItem:null;it will be returned");
                                    break;
                                }

                                // the WebHistoryItem of the page immediately preceding the current page
                                WebHistoryItem lastWebHistoryItem = webBackForwardList.getItemAtIndex(lastIndex);
                                if (lastWebHistoryItem == null) {
                                    Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.f", "print:lastWebHistoryItem:null;it will be returned");
                                    break;
                                }

                                // Counted before the URL test, so even a differing neighbour gives
                                // one step back (-1).
                                backSteps--;
                                String currOriginalUrlStr = currWebHistoryItem.getOriginalUrl();
                                if (currOriginalUrlStr == null || !currOriginalUrlStr.equals(lastWebHistoryItem.getUrl())) {
                                    break;
                                }

                                String currTitle = currWebHistoryItem.getTitle();
                                String lastTitle = lastWebHistoryItem.getTitle();
                                if (currTitle == null || lastTitle == null) {
                                    // Both titles are needed for the score. A null title on either
                                    // entry throws IllegalArgumentException out of onBackPressed.
                                    throw new IllegalArgumentException("Strings must not be null");
                                }

                                // Jaro-Winkler similarity of both titles
                                String longer;
                                String shorter;
                                if (currTitle.length() > lastTitle.length()) {
                                    longer = currTitle;
                                    shorter = lastTitle;
                                } else {
                                    shorter = currTitle;
                                    longer = lastTitle;
                                }
                                // Characters match only within a window of half the longer length
                                // minus one around their own position, never below zero. Each
                                // character of the shorter title takes the first free equal
                                // character in that window of the longer title. matchIndexes
                                // records the match, and matchFlags stops a character from being
                                // used twice.
                                int matchRange = Math.max(longer.length() / 2 - 1, 0);
                                int[] matchIndexes = new int[shorter.length()];
                                Arrays.fill(matchIndexes, -1);
                                boolean[] matchFlags = new boolean[longer.length()];
                                int matches = 0;
                                for (int i = 0; i < shorter.length(); i++) {
                                    char ch = shorter.charAt(i);
                                    int end = Math.min(i + matchRange + 1, longer.length());
                                    for (int j = Math.max(i - matchRange, 0); j < end; j++) {
                                        if (!matchFlags[j] && ch == longer.charAt(j)) {
                                            matchIndexes[i] = j;
                                            matchFlags[j] = true;
                                            matches++;
                                            break;
                                        }
                                    }
                                }
                                // Both titles' matched characters are collected in their own
                                // order. Each position where the two sequences differ counts as a
                                // transposition.
                                char[] shorterMatches = new char[matches];
                                char[] longerMatches = new char[matches];
                                int shorterCount = 0;
                                for (int i = 0; i < shorter.length(); i++) {
                                    if (matchIndexes[i] != -1) {
                                        shorterMatches[shorterCount] = shorter.charAt(i);
                                        shorterCount++;
                                    }
                                }
                                int longerCount = 0;
                                for (int i = 0; i < longer.length(); i++) {
                                    if (matchFlags[i]) {
                                        longerMatches[longerCount] = longer.charAt(i);
                                        longerCount++;
                                    }
                                }
                                int transpositions = 0;
                                for (int i = 0; i < matches; i++) {
                                    if (shorterMatches[i] != longerMatches[i]) {
                                        transpositions++;
                                    }
                                }
                                // prefix counts the leading characters the two titles share, up to
                                // the length of the shorter title, with no other cap.
                                int prefix = 0;
                                for (int i = 0; i < shorter.length() && currTitle.charAt(i) == lastTitle.charAt(i); i++) {
                                    prefix++;
                                }
                                double similarity;
                                if (matches == 0) {
                                    similarity = 0.0;
                                } else {
                                    double matchCount = matches;
                                    // transpositions / 2 is integer division, so a single mismatch
                                    // counts as zero. Example: "ABCD" against "ABCE" has a window
                                    // of 1, 3 matches, 0 transpositions and a prefix of 3. That
                                    // gives jaro = (1 + 0.75 + 0.75) / 3 = 0.8333. Being at least
                                    // 0.7, it gets a boost of 0.1667 × min(0.1, 1/4) × 3 = 0.05,
                                    // which makes 0.8833.
                                    double jaro = ((matchCount - transpositions / 2) / matchCount
                                            + (matchCount / lastTitle.length() + matchCount / currTitle.length())) / 3.0;
                                    if (!(jaro < 0.7)) {
                                        jaro += (1.0 - jaro) * (Math.min(0.1, 1.0 / longer.length()) * prefix);
                                    }
                                    // Rounded to two decimals before the 0.85 test. The 0.8833
                                    // example becomes 0.88 and continues the walk, and a raw 0.845
                                    // rounds to 0.85 and also counts as similar.
                                    similarity = Math.round(jaro * 100.0) / 100.0;
                                }

                                if (0.85 > similarity) {
                                    break;
                                }
                                // The walk continues from the previous entry.
                                currentIndex = lastIndex;
                            }

                            // lastIndex ends at -1 when the walk chained all the way down to index
                            // 0. The press then falls through even though steps were counted.
                            if (lastIndex >= 0 && backSteps != 0) {
                                final WebHistoryItem finalLastWebHistoryItem = webBackForwardList.getItemAtIndex(lastIndex);

                                if (finalLastWebHistoryItem == null) {
                                    mWebView.goBackOrForward(backSteps);
                                    handled = 1;
                                } else {
                                    // A target that is about:blank or inline data:text/html
                                    // content is never entered; the press falls through to the
                                    // pager and exit stages instead.
                                    String originalUrl = finalLastWebHistoryItem.getOriginalUrl();
                                    // never go back to a blank or generated page
                                    if (true == "about:blank".equals(originalUrl) ||
                                            (originalUrl != null && true == originalUrl.startsWith("data:text/html"))) {
                                        Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.f", "print:ChannelItemDetailsFragment2.ABOUT_BLANK.equals(lastWebHistoryItem.getOriginalUrl()):true;it will be returned");
                                        handled = 0;
                                    } else {
                                        mWebView.goBackOrForward(backSteps);
                                        handled = 1;
                                    }
                                }
                            } else {
                                Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.f", "print:" + (
                                        (lastIndex < 0) ? ("0 > " + lastIndex) : ""
                                ) + (
                                        (backSteps == 0) ? ("0 == " + backSteps) : ""
                                ) + ":true;it will be returned");
                                handled = 0;
                            }
                        }
                    }
                }
                if (1 == handled) {
                    break;
                }
            }

            // On the one-pane details page the press returns to the list page. This is reached
            // only when the WebView stage did not handle the press.
            ViewPager itemPagerViewPager = this.itemPager;
            if ((itemPagerViewPager != null) && (1 == itemPagerViewPager.getCurrentItem())) {
                itemPagerViewPager.setCurrentItem(0);
                break;
            }

            // press back twice within 5 seconds to exit
            final long currBackPressTime = System.currentTimeMillis();
            // Example: a press 3000 ms after the toast press is under 5000 and finishes the
            // activity. A press 6000 ms later shows a new toast and starts a new window.
            if (5000L > (currBackPressTime - this.lastBackPressTime)) {
                super.finish();
            } else {
                this.lastBackPressTime = currBackPressTime;
                Toast
                        .makeText(this, R.string.message_info_exitApplication, Toast.LENGTH_SHORT)
                        .show();
            }
        } while (false);
    }

    @Override
    public final void onConfigurationChanged(final Configuration pNewConfig) {
        // The platform calls this only for the configuration changes the activity declares it
        // handles itself.
        super.onConfigurationChanged(pNewConfig);

        final Resources r = getResources();
        // On tablets the item fragments are removed and the activity is recreated. In two panes
        // both fragments are removed by transactions; in one pane the pager pages are cleared.
        // ActivityHolder.ready is raised first, and onResume lowers it again.
        if (true == r.getBoolean(R.bool.isTablet)) {
            AppHelper.ActivityHolder.ready = true;

            // remove the fragments, since the activity will be recreated
            boolean twoPanes = hasTwoPanes();
            if (true == twoPanes) {
                ChannelItemListFragment3 itemListFragment = getItemListFragment();
                if (itemListFragment != null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(itemListFragment);
                    transaction.commit();
                }
            } else {
                if (this.pagerAdapter != null) {
                    this.pagerAdapter.clearPages();
                }
            }
            if (true == twoPanes) {
                ChannelItemDetailsFragment itemDetailsFragment = getItemDetailsFragment();
                if (itemDetailsFragment != null) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(itemDetailsFragment);
                    transaction.commit();
                }
            } else {
                // After clearPages the count is 0, so hideDetails is skipped in one-pane mode.
                // Example: a count of 2 would drop to 1, but 0 fails the test.
                if (this.pagerAdapter != null && 1 < this.pagerAdapter.getCount()) {
                    this.pagerAdapter.hideDetails();
                }
            }

            recreate();
        } else {
            // Off tablets the activity is not recreated. The list page is shown, and any details
            // page is removed from the pager.
            if (this.itemPager != null) {
                // this line makes the list view visible
                this.itemPager.setCurrentItem(0);
            }

            // the details page should be removed
            if (this.pagerAdapter != null && 1 < this.pagerAdapter.getCount()) {
                this.pagerAdapter.hideDetails();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The askPermission label lets a check that is not yet due break out of the whole block.
        // Below API 33 the block does nothing.
        askPermission:
        {
            if (33 <= Build.VERSION.SDK_INT) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    // periodically asks the user's permission to post notifications
                    final Object[] nextAskDatePref = PrefDefaults.PrefTable.postNotificationsNextAskDate;
                    final String[] nextAskDateKeys = new String[2];
                    // Both key slots hold the key name from index 0 of the pref entry. Index 2
                    // holds the default calendar.
                    nextAskDateKeys[1] = nextAskDateKeys[0] = (String) nextAskDatePref[0];
                    Calendar nextAskCalendar;
                    // On the first check the next ask is set three days ahead, and the permission
                    // is requested at once. Calendar fields 10, 12, 13 and 14 (HOUR, MINUTE,
                    // SECOND, MILLISECOND) are cleared, and field 5 (DAY_OF_MONTH) is advanced by
                    // 3.
                    if (PreferenceStore.getCalendar(nextAskDateKeys, (Calendar) nextAskDatePref[2]) == null) {
                        // init next date for the permission
                        nextAskCalendar = Calendar.getInstance();
                        nextAskCalendar.set(10, 0);
                        nextAskCalendar.set(12, 0);
                        nextAskCalendar.set(13, 0);
                        nextAskCalendar.set(14, 0);
                        nextAskCalendar.add(5, 3);
                    } else {
                        long currentTimeMillis = System.currentTimeMillis();
                        final String[] storedDateKeys = new String[2];
                        storedDateKeys[1] = storedDateKeys[0] = (String) nextAskDatePref[0];
                        // Days elapsed since the stored date; a negative value means the next ask
                        // is not due. Example: a date two days ahead gives -2.0 and leaves the
                        // block without asking. Once the date is due, the next ask moves ten years
                        // ahead (field 1 is YEAR) and the permission is requested again.
                        long nextAskTimeMillis = PreferenceStore.getCalendar(storedDateKeys, (Calendar) nextAskDatePref[2]).getTimeInMillis();
                        // it checks if next time is due
                        if (0.0 > (currentTimeMillis - nextAskTimeMillis) / 86400000.0) {
                            break askPermission;
                        }

                        nextAskCalendar = Calendar.getInstance();
                        nextAskCalendar.set(10, 0);
                        nextAskCalendar.set(12, 0);
                        nextAskCalendar.set(13, 0);
                        nextAskCalendar.set(14, 0);
                        nextAskCalendar.add(1, 10);
                    }
                    final String[] newDateKeys = new String[2];
                    newDateKeys[1] = newDateKeys[0] = (String) nextAskDatePref[0];
                    // The new date is stored before the request, so the schedule moves on whatever
                    // the answer is. Codes 15 and 16 are not handled in onRequestPermissionsResult
                    // and go to super.
                    PreferenceStore.setCalendar(newDateKeys, nextAskCalendar);

                    ShareHelper.requestPermissionWithRationale(
                            this,
                            "android.permission.POST_NOTIFICATIONS",
                            15,
                            16,
                            R.string.text_notifications,
                            R.string.message_info_requestPostNotificationsPermissionForSync
                    );
                }
            }
        }

        // Request codes: 6 import, 7 export, 15 settings, 5 channel refresh. Each selects its
        // branch in handleActivityResult.
        this.importLauncher = this.registerActivityLauncher(6);
        this.exportLauncher = this.registerActivityLauncher(7);
        this.settingsLauncher = this.registerActivityLauncher(15);
        this.channelRefreshLauncher = this.registerActivityLauncher(5);

        // A saved bundle while the static cursorAdapterType is still -1 takes the restart path.
        // The task is relaunched and the process exits. Because System.exit does not return, this
        // branch never calls super.onCreate or setContentView.
        if (-1 == ChannelHolders.cursorAdapterType && bundle != null) {
            // the process was killed while the activity was in the background, so restart it
            Intent intent = Intent.makeRestartActivityTask(getIntent().getComponent());
            if (intent == null) {
                Log.w("i3.a", "print:intent:null;it will be returned");
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // kill the running application process
                System.exit(0);
            }
        } else {
            super.onCreate(bundle);

            // The application context holder is set up before any loader or preference read below.
            AppHelper.AppContextHolder.init(BeeReader.instance);

            UiHelper.showLoadingDialog(this, this);

            // The label channel cursor may already exist from an earlier creation. Otherwise a
            // LoadCursorThread fetches it, and the first-label binding below falls back to all
            // channels because cursorRow is null.
            CursorRow cursorRow = (CursorRow) LabelChannelHelper.retirer.getValue();
            if (cursorRow == null) {
                // launch the background task to retrieve the label channel cursor
                new LoadCursorThread(this).start();
            }

            // On a fresh start with no bound channel, the first label row is bound (bounded type
            // 2) when the cursor has rows. Otherwise all channels are bound (type 3). Either way
            // the label cursor is then loaded. With a bundle, the saved flow title is restored and
            // only the label cursor is reloaded.
            if (bundle == null) {
                if (LabelChannelHelper.getBoundedChannel() == null) {
                    if (cursorRow != null) {
                        Cursor accessor = (Cursor) cursorRow.source;
                        if (accessor != null && accessor.getCount() > 0) {
                            // bind the first label channel
                            RowMapper rowMapper = (RowMapper) cursorRow.getObject(CursorRow.KEY_4);

                            ChannelObj labelChannelAtFirst = new ChannelObj();
                            // The row is read under the cursor's monitor. onDestroy and the
                            // settings menu item use the same lock on the same cursors.
                            synchronized (accessor) {
                                accessor.moveToPosition(0);
                                rowMapper.readRow(accessor, labelChannelAtFirst);
                            }

                            LabelChannelHelper.setBoundedChannels(2, labelChannelAtFirst, null, true);
                        } else {
                            LabelChannelHelper.setBoundedChannels(3, ChannelObj.getAllChannels(this), null, true);
                        }
                    } else {
                        LabelChannelHelper.setBoundedChannels(3, ChannelObj.getAllChannels(this), null, true);
                    }

                    LabelChannelHelper.loadLabelCursor(LabelChannelHelper.getBoundedChannel());
                }
            } else {
                AppHelper.AppContextHolder.init(BeeReader.instance);

                this.mFlowTitle = bundle.getString("mFlowTitle");
                this.mFlowSutitle = bundle.getString("mFlowSutitle");

                LabelChannelHelper.loadLabelCursor(LabelChannelHelper.getBoundedChannel());
            }

            // The layout must be set before the toolbar, drawer and pager lookups and before any
            // call to hasTwoPanes.
            super.setContentView(R.layout.main_drawer_flow);

            Toolbar p_main_toolbar_Toolbar = (Toolbar) super.findViewById(R.id.toolbar);
            if (p_main_toolbar_Toolbar != null) {
                UiHelper.applyToolbarTextAppearance(this, p_main_toolbar_Toolbar);
            }

            ChannelListFragment2 channelListFragment = this.getChannelListFragment();
            if (channelListFragment != null) {
                // Wires the drawer fragment to this layout by hand. The drawer view, the layout
                // and a ChannelDrawerToggle are stored on the fragment, and onBackPressed and
                // isChannelListVisible read them later.
                DrawerLayout drawerFlowLayout = (DrawerLayout) super.findViewById(R.id.drawer_flow_layout);
                MainActivity2 hostActivity = (MainActivity2) channelListFragment.getActivity();
                if (hostActivity == null) {
                    AnalyticsLogger.logWarn("dzFDeq7uGu49pp6hjBKn5ppv", "ChannelItemList", "getActivity", "hostActivity:null");
                    Log.w("com.daldebex.mobile.android.beeReader.ui.fragment.e", "print:hostActivity:null:dzFDeq7uGu49pp6hjBKn5ppv");
                } else {
                    // bind the channel list fragment to the drawer
                    channelListFragment.mDrawerView = hostActivity.findViewById(R.id.drawer_channelListFragment);
                    channelListFragment.mDrawerLayout = drawerFlowLayout;
                    channelListFragment.mDrawerToggle = new ChannelDrawerToggle(hostActivity, drawerFlowLayout, channelListFragment, hostActivity);

                    final Object[] openDrawerPref = PrefDefaults.PrefTable.mainDrawerState;
                    final String[] openDrawerKeys = new String[2];
                    openDrawerKeys[1] = openDrawerKeys[0] = (String) openDrawerPref[0];
                    // The drawer starts open when the stored mainDrawerState flag is true.
                    if (true == PreferenceStore.getBoolean(openDrawerKeys, ((Boolean) openDrawerPref[2]).booleanValue())) {
                        DrawerLayout drawerLayout = channelListFragment.mDrawerLayout;
                        if (drawerLayout != null) {
                            View drawerView = channelListFragment.mDrawerView;
                            if (drawerView != null) {
                                drawerLayout.openDrawer(drawerView);
                            }
                        }
                    }

                    // Assumes mDrawerLayout is non-null here. The fragment update is posted rather
                    // than run inline, and the toggle is added as a drawer listener.
                    DrawerLayout drawerLayout = channelListFragment.mDrawerLayout;
                    drawerLayout.post(new ChannelUpdateRunnable(channelListFragment));
                    ActionBarDrawerToggle drawerToggle = channelListFragment.mDrawerToggle;
                    drawerLayout.addDrawerListener(drawerToggle);
                }
            }

            // create an instance of ItemListDetailsPagerAdapter
            ViewPager views = (ViewPager) super.findViewById(R.id.itemViewPager);
            // itemPager exists only in layouts that contain itemViewPager. The adapter and the
            // page listener are attached only then.
            this.itemPager = views;
            if (views != null) {
                ItemListDetailsPagerAdapter adapter = new ItemListDetailsPagerAdapter(this.getSupportFragmentManager());
                this.pagerAdapter = adapter;
                views.setAdapter(adapter);
                views.addOnPageChangeListener(new PageChangeListener(this));
            }

            if (super.findViewById(R.id.drawer_flow_container) != null) {
                this.getItemListFragment();
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        boolean mResult = true;
        int menuInflated;
        // Picks the menu. With the drawer open it is the channel list menu. Otherwise two panes,
        // or no pager, give the item list menu; pager page 0 gives the item list menu and page 1
        // the details menu. Only the item list menu sets up search.
        if (true == this.isChannelListVisible()) {
            MenuInflater channelListInflater = super.getMenuInflater();
            if (channelListInflater != null) {
                channelListInflater.inflate(R.menu.channel_list_menu, menu);
            }

            menuInflated = 1;
        } else {
            ViewPager itemPagerViewPager = this.itemPager;
            boolean isItemMenuInflated;
            if (true == this.hasTwoPanes() || (itemPagerViewPager == null)) {
                MenuInflater itemListInflater = super.getMenuInflater();
                if (itemListInflater != null) {
                    itemListInflater.inflate(R.menu.channel_item_list_menu, menu);
                }

                isItemMenuInflated = true;
                menuInflated = 1;
            } else if (itemPagerViewPager.getCurrentItem() == 0) {
                MenuInflater itemListInflater = super.getMenuInflater();
                if (itemListInflater != null) {
                    itemListInflater.inflate(R.menu.channel_item_list_menu, menu);
                }

                isItemMenuInflated = true;
                menuInflated = 1;
            } else if (1 == itemPagerViewPager.getCurrentItem()) {
                MenuInflater itemDetailsInflater = super.getMenuInflater();
                if (itemDetailsInflater != null) {
                    itemDetailsInflater.inflate(R.menu.channel_item_details_menu, menu);
                }

                isItemMenuInflated = false;
                menuInflated = 1;
            } else {
                AnalyticsLogger.logWarn("h95LVmMznfT2ve7uB9r2TBvL", "SystemResource", "menu", "failed to inflate menu");
                Log.w(MainActivity2.class.getName(), "print:failed to inflate menu:h95LVmMznfT2ve7uB9r2TBvL");
                isItemMenuInflated = false;
                menuInflated = 0;
            }

            // initiate SearchView
            MenuItem mSearchItem_mnit;
            SearchView mSearchView_schv;
            // Search setup needs the item-list menu, its search item and a non-null action view.
            // Otherwise searchView is cleared, so performSearch and onNewIntent skip it.
            if (true == isItemMenuInflated
                    && (mSearchItem_mnit = menu.findItem(R.id.channelItemList_menu_search)) != null
                    && (mSearchView_schv = (SearchView) mSearchItem_mnit.getActionView()) != null) {
                searchView = mSearchView_schv;

                String searchHintStr;
                // Assumes a channel is bound, since its type is read without a check.
                int channelType = LabelChannelHelper.getBoundedChannel().channelType;
                // Channel types 1 and 256 use labelName for the hint, and 16 and 32 use
                // the title (itemTitle). Any other type throws during menu creation.
                if (1 == channelType || 256 == channelType) {
                    searchHintStr = LabelChannelHelper.getBoundedChannel().labelName;
                } else {
                    if (32 != channelType && 16 != channelType) {
                        String m_ExceptionMessage_str = "unknown channel type (" + channelType + ")";
                        // output a debug log to the file.
                        AnalyticsLogger.logError("tceCLTmXqS4PS45dHJWdu7Pq", "UnsupportedOperation", "LabelChannelObj", m_ExceptionMessage_str);
                        throw new UnsupportedOperationException(m_ExceptionMessage_str + " at tceCLTmXqS4PS45dHJWdu7Pq");
                    }
                    searchHintStr = LabelChannelHelper.getBoundedChannel().itemTitle;
                }
                // The hint is the label name or item title inserted into the searchChannelsHint
                // format string.
                mSearchView_schv.setQueryHint(String.format(
                        Locale.ENGLISH,
                        super.getString(R.string.label_searchChannelsHint),
                        searchHintStr
                ));
                mSearchView_schv.setOnCloseListener(new SearchCloseListener(this));
                mSearchView_schv.setOnQueryTextListener(this);

                // "search" is Context.SEARCH_SERVICE. setSearchableInfo ties the view's search
                // configuration to this activity's component.
                final SearchManager sm = (SearchManager) super.getSystemService("search");
                if (sm == null) {
                    AnalyticsLogger.logWarn("TPR5ejUuKznGJZYzSTPTvdbY", "SystemService", "search", "failed to acquire a search service");
                    Log.w(MainActivity2.class.getName(), "print:failed to acquire a search service:TPR5ejUuKznGJZYzSTPTvdbY");
                } else {
                    // this activity is the searchable one
                    mSearchView_schv.setSearchableInfo(sm.getSearchableInfo(super.getComponentName()));
                }
                mSearchItem_mnit.setOnActionExpandListener(new SearchExpandListener(this));

                // keep and show the current search term
                if (!TextUtils.isEmpty(LabelChannelHelper.currentLabelName)) {
                    // clearFocus after setQuery keeps the kept term visible without putting the
                    // field in focus.
                    mSearchItem_mnit.expandActionView();
                    mSearchView_schv.setQuery(LabelChannelHelper.currentLabelName, false);
                    mSearchView_schv.clearFocus();
                }
            } else {
                searchView = null;
            }
        }

        // super is asked only when nothing was inflated here. Otherwise true keeps the inflated
        // menu shown.
        if (1 != menuInflated) {
            mResult = super.onCreateOptionsMenu(menu);
        }

        // labeling the buttons added into the ACTION BAR
        Toolbar p_main_toolbar_Toolbar = (Toolbar) super.findViewById(R.id.toolbar);
        if (p_main_toolbar_Toolbar != null) {
            // The toolbar buttons are centred again on every menu build.
            UiHelper.centerToolbarButtons(p_main_toolbar_Toolbar);
        }
        return mResult;
    }

    @Override
    public final void onDestroy() {
        // release allocated resources
        CursorRow cursorRow = (CursorRow) LabelChannelHelper.retirer.getValue();
        if (cursorRow != null) {
            Cursor accessor = (Cursor) cursorRow.source;
            if (accessor != null) {
                synchronized (accessor) {
                    accessor.close();
                }
            }
        }

        CursorRow labelCursorRow = LabelChannelHelper.cursorHolder;
        if (labelCursorRow != null) {
            Cursor accessor = (Cursor) labelCursorRow.source;
            if (accessor != null) {
                synchronized (accessor) {
                    accessor.close();
                }
            }
        }

        // ensure to dismiss any dialog
        UiHelper.cancelProgressDialog(this);

        super.onDestroy();
    }

    // It pages through the item list or the item details with the volume keys
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent mKeyEvent) {
        // handled stays 0 when the page cannot be turned. super.onKeyDown then gets the key and
        // keeps its default volume behaviour.
        int handled = 0;

        // Volume keys turn pages only when isUseVolumeKey4Navigation is on. In one-pane mode on
        // the list page they scroll the list. On the details page, or in two-pane mode, they call
        // the details fragment's next or previous listener. In one-pane mode without a pager, or
        // without a list fragment, the key goes to super.
        if (KeyEvent.KEYCODE_VOLUME_UP != keyCode) {
            if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode && true == PreferenceStore.NumericSettings.isUseVolumeKey4Navigation()) {
                ViewPager itemPagerViewPager = this.itemPager;
                if (true != this.hasTwoPanes() && (itemPagerViewPager == null || 1 != itemPagerViewPager.getCurrentItem())) {
                    if (itemPagerViewPager != null && itemPagerViewPager.getCurrentItem() == 0) {
                        ChannelItemListFragment3 itemListFragment = this.getItemListFragment();
                        if (itemListFragment != null) {
                            // scroll the item list to the next page
                            BouncyRecyclerView recyclerView = (BouncyRecyclerView) itemListFragment.recyclerView;
                            ChannelItemRecyclerViewAdapter.CustomLinearLayoutManager mLayoutManager =
                                    (ChannelItemRecyclerViewAdapter.CustomLinearLayoutManager) recyclerView
                                            .getLayoutManager();
                            if (mLayoutManager == null) {
                                AnalyticsLogger.logWarn("zmqSaQm8H9Ypd7MEuzyGZD6C", "ChannelItemList", "getLayoutManager", "layoutManager:null");
                                Log.w(ChannelItemRecyclerViewAdapter.class.getName(), "print:layoutManager:null:zmqSaQm8H9Ypd7MEuzyGZD6C");
                            } else {
                                BouncyAdapter adapter = (BouncyAdapter) recyclerView.getAdapter();
                                if (adapter != null) {
                                    // Starts from the last fully visible row. Example: a row
                                    // ending at 900 px in a 1000 px list gives hiddenHeight -100.
                                    // A third of its 150 px height is 50, which is greater than
                                    // -100, so the index moves on by one.
                                    int mContextIdx = mLayoutManager.findLastCompletelyVisibleItemPosition();
                                    if (mContextIdx != mLayoutManager.findLastVisibleItemPosition()) {
                                        View lastCompletelyVisibleItem = mLayoutManager.findViewByPosition(mContextIdx);
                                        if (lastCompletelyVisibleItem != null) {
                                            int hiddenHeight = lastCompletelyVisibleItem.getBottom() - recyclerView.getHeight();
                                            // if the last item view is mostly visible, skip it
                                            if (lastCompletelyVisibleItem.getHeight() / 3.0F > hiddenHeight) {
                                                mContextIdx++;
                                            }
                                        }
                                    } else {
                                        // When the last fully visible row is also the last visible
                                        // row, the target is simply the next row.
                                        mContextIdx++;
                                    }
                                    // Positions reserved at the end of the adapter: 1 normally, 2
                                    // when the adapter has a bouncy footer. Example: with 20 items,
                                    // index 19 stays 19 normally and is clamped to 18 with a footer.
                                    int reservedCount;
                                    // With a bouncy footer, layoutDone is also set on the adapter
                                    // as a side effect.
                                    if (true == adapter.config.hasBouncyFooter) {
                                        adapter.layoutDone = true;
                                        reservedCount = 2;
                                    } else {
                                        reservedCount = 1;
                                    }
                                    int itemCount = adapter.getItemCount();
                                    if (mContextIdx + reservedCount >= itemCount) {
                                        mContextIdx = itemCount - reservedCount;
                                    }

                                    // update cursor position
                                    ChannelItemAdapter originalAdapter = (ChannelItemAdapter) recyclerView.getOriginalAdapter();
                                    // The scroll listener's marked position and
                                    // ChannelHolders.cursorPosition are both set to the target
                                    // before scrolling.
                                    if (originalAdapter instanceof ChannelItemRecyclerViewAdapter) {
                                        ChannelItemRecyclerViewAdapter.ItemScrollListener scrollListener = ((ChannelItemRecyclerViewAdapter) originalAdapter).scrollListener;
                                        if (scrollListener != null) {
                                            scrollListener.markedPosition = mContextIdx;
                                        }
                                    }
                                    ChannelHolders.cursorPosition = mContextIdx;
                                    // pendingScrollTarget is -1 when paging down and 1 when paging
                                    // up.
                                    mLayoutManager.pendingScrollTarget = -1;
                                    recyclerView.smoothScrollToPosition(mContextIdx);
                                } else {
                                    Log.w(ChannelItemRecyclerViewAdapter.class.getName(), "print:bouncyAdapter:null;it will be returned");
                                }
                            }
                            handled = 1;
                        }
                    }
                } else {
                    ChannelItemDetailsFragment itemDetailsFragment = this.getItemDetailsFragment();
                    if (itemDetailsFragment != null) {
                        itemDetailsFragment.nextListener.onClick(null);
                        handled = 1;
                    }
                }
            }
        } else if (true == PreferenceStore.NumericSettings.isUseVolumeKey4Navigation()) {
            ViewPager itemPagerViewPager = this.itemPager;
            if (true != this.hasTwoPanes() && (itemPagerViewPager == null || 1 != itemPagerViewPager.getCurrentItem())) {
                if (itemPagerViewPager != null && itemPagerViewPager.getCurrentItem() == 0) {
                    ChannelItemListFragment3 itemListFragment = this.getItemListFragment();
                    if (itemListFragment != null) {
                        // scroll the item list to the previous page
                        BouncyRecyclerView recyclerView = (BouncyRecyclerView) itemListFragment.recyclerView;
                        ChannelItemRecyclerViewAdapter.CustomLinearLayoutManager mLayoutManager =
                                (ChannelItemRecyclerViewAdapter.CustomLinearLayoutManager) recyclerView
                                        .getLayoutManager();
                        if (mLayoutManager == null) {
                            AnalyticsLogger.logWarn("AmkuJzsyHcgcVVy34MFWww8d", "ChannelItemList", "getLayoutManager", "layoutManager:null");
                            Log.w(ChannelItemRecyclerViewAdapter.class.getName(), "print:layoutManager:null:AmkuJzsyHcgcVVy34MFWww8d");
                        } else {
                            // Starts from the first fully visible row; hiddenHeight is how far its
                            // top sits from the list top. Example: a top at 0 with a 120 px row
                            // gives 40 > 0, so the index drops by one, say from 5 to 4. A result
                            // of 0 or less leaves the target at 0. At a third of the row or more,
                            // the row itself is the target. Without a view for the index, the
                            // index is used as it is.
                            int mContextIdx = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                            int targetPosition = 0;
                            View firstCompletelyVisibleItem = mLayoutManager.findViewByPosition(mContextIdx);
                            if (firstCompletelyVisibleItem != null) {
                                int hiddenHeight = Math.abs(firstCompletelyVisibleItem.getTop());
                                // if the first item view is mostly visible, step back by a single item
                                if (!(firstCompletelyVisibleItem.getHeight() * 1.0F / 3.0F > hiddenHeight) || --mContextIdx > 0) {
                                    targetPosition = mContextIdx;
                                }
                            } else {
                                targetPosition = mContextIdx;
                            }
                            mLayoutManager.pendingScrollTarget = 1;
                            recyclerView.smoothScrollToPosition(targetPosition);
                            ChannelHolders.cursorPosition = targetPosition;
                        }
                        handled = 1;
                    }
                }
            } else {
                ChannelItemDetailsFragment itemDetailsFragment = this.getItemDetailsFragment();
                if (itemDetailsFragment != null) {
                    itemDetailsFragment.previousListener.onClick(null);
                    handled = 1;
                }
            }
        }

        if (1 != handled) {
            return super.onKeyDown(keyCode, mKeyEvent);
        }
        return true;
    }

    @Override
    public final void onNewIntent(Intent pIntent) {
        // Only ACTION_SEARCH with a non-empty query is handled here. The query is copied into the
        // SearchView when one exists. Every other intent goes to super.
        boolean mCommandResult = false;
        if (Intent.ACTION_SEARCH.equals(pIntent.getAction())) {
            String searchTerm = pIntent.getStringExtra(SearchManager.QUERY);
            if (!TextUtils.isEmpty(searchTerm)) {
                SearchView mSearchView_schv = searchView;
                if (mSearchView_schv != null) {
                    mSearchView_schv.setQuery(searchTerm, false);
                }

                performSearch(searchTerm);
                mCommandResult = true;
            }
        }

        if (!mCommandResult) {
            super.onNewIntent(pIntent);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem pMenuItem) {
        boolean mResult = false;

        switch (pMenuItem.getItemId()) {
            // show about dialog
            case R.id.mainActivity_menu_about: {
                // Builds the about dialog from a custom layout holding the version and support
                // address. The positive button is wired to the feedback listener and the negative
                // one to the rate listener.
                final View view = LayoutInflater.from(this).inflate(R.layout.about, null, false);

                // make colored message
                final int color = ResourceUtils.getColorCompat(this.getResources(), R.color.material_blue500, this.getTheme());

                TextView versionNameView = (AppCompatTextView) view.findViewById(R.id.about_versionName);
                if (versionNameView != null) {
                    PackageManager pm = this.getPackageManager();
                    if (pm == null) {
                        AnalyticsLogger.logWarn("S3EShpR5ySRf3XK3c8SuePq7", "SystemService", "PackageManager", "PackageManager:null");
                        Log.w("com.daldebex.mobile.android.beeReader.ui.activity.a", "print:PackageManager:null:S3EShpR5ySRf3XK3c8SuePq7");
                    } else {
                        try {
                            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
                            final String versionFormat = this.getString(R.string.text_versionName);
                            // Text after the first hyphen is dropped, provided the hyphen is not
                            // at the start. Example: "2.1.0-beta" shows as "2.1.0". The coloured
                            // span covers the first occurrence of that version in the formatted
                            // text.
                            int idx = pi.versionName.indexOf("-");
                            String versionName;
                            if (idx > 0) {
                                // strip the alpha and beta suffix
                                versionName = pi.versionName.substring(0, idx);
                            } else {
                                versionName = pi.versionName;
                            }
                            String mText = String.format(Locale.ENGLISH, versionFormat, versionName);

                            SpannableString ss_1 = new SpannableString(mText);
                            int positionId = mText.indexOf(versionName);
                            int endPosition = versionName.length() + positionId;
                            ss_1.setSpan(new ForegroundColorSpan(color), positionId, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            versionNameView.setText(ss_1);
                        } catch (PackageManager.NameNotFoundException p_NameNotFoundException) {
                            // Missing package info leaves the version view unset and is only
                            // logged.
                            String m_ExceptionMessage_obj = AnalyticsLogger.describeException(p_NameNotFoundException);
                            final String mMessage = this.getPackageName() + " not installed";

                            // output a debug log to the file.
                            AnalyticsLogger.logError("aj7jEPXfFL6z8yWLfPypyFwu", "SystemService", m_ExceptionMessage_obj, mMessage);

                            Log.e("com.daldebex.mobile.android.beeReader.ui.activity.a", "error:" + mMessage + ":aj7jEPXfFL6z8yWLfPypyFwu");
                            Log.e("com.daldebex.mobile.android.beeReader.ui.activity.a", "error:" + AppConstants.toStackString(p_NameNotFoundException));
                        }
                    }
                }

                TextView aboutEmailTv = (AppCompatTextView) view.findViewById(R.id.about_emailSupportAt);
                if (aboutEmailTv != null) {
                    String email = this.getString(R.string.application_emailTo);
                    final String mValue = this.getString(R.string.text_emailSupportAt);
                    aboutEmailTv.setText(String.format(Locale.ENGLISH, mValue, email));
                }

                // create dialog click listeners
                EmailFeedbackListener feedbackListener = new EmailFeedbackListener(this);
                OpenMarketListener rateListener = new OpenMarketListener(this);
                // create a dialog that displays some information of the application
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // set the custom layout
                builder.setView(view);
                final AlertDialog aboutDialog = builder.create();
                aboutDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getText(R.string.button_feedback), feedbackListener);
                aboutDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getText(R.string.button_rate), rateListener);
                aboutDialog.show();

                mResult = true;
            }
            break;

            // back up data from the internal data
            case R.id.mainActivity_menu_backup: {
                // The storage permission is requested at runtime only on API 23 to 32. Below 23
                // there is no runtime request, and from 33 the backup creator is launched
                // directly. On the middle range the creator runs here only when the helper returns
                // true; a grant that arrives later under code 8 or 9 launches it from
                // onRequestPermissionsResult.
                int currentApiVersion = Build.VERSION.SDK_INT;
                if (23 > currentApiVersion || 33 <= currentApiVersion
                        || true == ShareHelper.requestPermissionWithRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE", 8,
                        9, R.string.menu_backup, R.string.message_info_requestStoragePermissionForBackup)) {
                    BackupRestoreHelper.launchBackupCreator(this);
                }
                mResult = true;
            }
            break;

            // dump threads to the log and save the system log to a file
            case R.id.mainActivity_menu_dumpLog2File: {
                // Writes each thread's header to logcat as "[parent group/group/name]: state=...,
                // priority=...", then one line per stack frame. A single builder is reused and
                // reset after each line.
                StringBuilder report = new StringBuilder();
                Set<Thread> threads = Thread.getAllStackTraces().keySet();
                Log.d("i3.a", "thread dumping ...");
                for (Thread p_Thread : threads) {
                    StackTraceElement[] trace = p_Thread.getStackTrace();

                    // create thread info
                    ThreadGroup g = p_Thread.getThreadGroup();
                    report.append("[").append(
                            ((g != null) && (g.getParent() != null)) ? g.getParent().getName() : "null"
                    ).append("/").append((g != null) ? g.getName() : "null").
                            append("/").append(p_Thread.getName()).append("]").append(": state=")
                            .append(p_Thread.getState()).append(", priority=").append(p_Thread.getPriority());
                    Log.d("i3.a", report.toString());
                    report.setLength(0);

                    // create its stack trace
                    for (StackTraceElement element : trace) {
                        report.append(" at ").
                                append(element.getClassName()).append(".").append(element.getMethodName());
                        int lineNo = element.getLineNumber();
                        // A negative line number marks a frame without line info, which is printed
                        // as Unknown Source.
                        String s_4 = ((lineNo < 0) ? " (Unknown Source)" : (" (" + element.getFileName() + ":" + lineNo + ")"));
                        report.append(s_4);
                        Log.d("i3.a", report.toString());
                        report.setLength(0);
                    }
                    Log.d("i3.a", "");
                }

                // copy system log
                BufferedReader reader = null;
                BufferedWriter mWriter = null;
                do {
                    try {
                        // "logcat -d" dumps the current log and exits, so the copy loop below
                        // reaches the end of the stream.
                        Process p_Process = Runtime.getRuntime().exec("logcat -d");
                        reader = new BufferedReader(
                                new InputStreamReader(p_Process.getInputStream())
                        );
                    } catch (IOException p_IOException) {
                        // output a debug log to the file.
                        AnalyticsLogger.logError("AzUpRXBDScnw8JrgDGEv5gSk", "SystemResource", AnalyticsLogger.describeException(p_IOException),
                                "failed to run logcat -d");

                        Log.e("i3.a", "error:failed to run logcat -d:AzUpRXBDScnw8JrgDGEv5gSk");
                        Log.e("i3.a", "error:" + AppConstants.toStackString(p_IOException));
                        break;
                    }

                    // check the external storage
                    boolean storageAvailable;
                    String resultObj;
                    String appFolderPath;
                    try {
                        String externalStorageState = Environment.getExternalStorageState();
                        // The state strings are Environment's mounted, mounted_ro and shared.
                        // Storage counts as available only when mounted, with a folder that can be
                        // created and more than 100 free blocks. Any exception here also counts as
                        // unavailable.
                        if ("mounted".equals(externalStorageState)) {
                            File appFolder = new File(AppHelper.AppContextHolder.appContext.getExternalFilesDir(null), "");
                            appFolderPath = appFolder.getPath();
                            if (!IoUtils.makeFolder(appFolder)) {
                                resultObj = AppHelper.AppContextHolder.appContext.getString(R.string.message_error_externalStorageInaccessible);
                                Log.w("com.daldebex.mobile.android.beeReader.a", "print:appFolder:" + appFolderPath + ";failed to create folder");
                                storageAvailable = false;
                                appFolderPath = null;
                            } else if (100L < new StatFs(appFolderPath).getAvailableBlocksLong()) {
                                storageAvailable = true;
                                resultObj = null;
                            } else {
                                resultObj = AppHelper.AppContextHolder.appContext.getString(R.string.message_error_externalStorageFull);
                                Log.w("com.daldebex.mobile.android.beeReader.a", "print:sMessage:" + resultObj);
                                storageAvailable = false;
                                appFolderPath = null;
                            }
                        } else {
                            if ("mounted_ro".equals(externalStorageState)) {
                                resultObj = AppHelper.AppContextHolder.appContext.getString(R.string.message_error_externalStorageNotWritable);
                            } else if ("shared".equals(externalStorageState)) {
                                resultObj = AppHelper.AppContextHolder.appContext.getString(R.string.message_error_externalStorageShared);
                            } else {
                                resultObj = AppHelper.AppContextHolder.appContext.getString(R.string.message_error_externalStorageInaccessible);
                            }
                            Log.w("com.daldebex.mobile.android.beeReader.a", "print:sMessage:" + resultObj);
                            storageAvailable = false;
                            appFolderPath = null;
                        }
                    } catch (Exception p_Exception) {
                        String m_ExceptionMessage_str = AnalyticsLogger.describeException(p_Exception);
                        AnalyticsLogger.logError("hM5EyhRJagBrdAunTy4FsWeV", "SystemResource", m_ExceptionMessage_str, m_ExceptionMessage_str);
                        Log.e("com.daldebex.mobile.android.beeReader.a", "error:" + m_ExceptionMessage_str + ":hM5EyhRJagBrdAunTy4FsWeV");
                        Log.e("com.daldebex.mobile.android.beeReader.a", "error:" + AppConstants.toStackString(p_Exception));
                        resultObj = null;
                        storageAvailable = false;
                        appFolderPath = null;
                    }

                    if (storageAvailable == false) {
                        Log.w("i3.a", "print:resultObj:" + resultObj);
                    } else {
                        // The debug folder sits beside the files folder. Every "files" in the path
                        // is removed, so "/x/files" becomes "/x/" and the log goes to "/x/debug".
                        File logFolder = new File(appFolderPath.replaceAll("files", ""), "debug");
                        String logFolderPath = logFolder.getAbsolutePath();

                        if (IoUtils.makeFolder(logFolder)) {
                            // create the target file for copying log
                            final Calendar mCalendar = Calendar.getInstance();
                            // Calendar.MONTH is zero-based, hence the +1. The name is logfile_
                            // followed by year, month and day, then hour, minute and second, all
                            // zero-padded.
                            final String logFileName = String.format(
                                    Locale.ENGLISH,
                                    "logfile_%04d%02d%02d_%02d%02d%02d.log",
                                    mCalendar.get(Calendar.YEAR),
                                    mCalendar.get(Calendar.MONTH) + 1,
                                    mCalendar.get(Calendar.DAY_OF_MONTH),
                                    mCalendar.get(Calendar.HOUR_OF_DAY),
                                    mCalendar.get(Calendar.MINUTE),
                                    mCalendar.get(Calendar.SECOND)
                            );

                            File fLog2File = new File(logFolderPath, logFileName);
                            try {
                                mWriter = new BufferedWriter(
                                        new FileWriter(fLog2File)
                                );
                                String line;
                                // Copies the dump line by line; newLine writes the platform line
                                // separator.
                                while ((line = reader.readLine()) != null) {
                                    mWriter.write(line);
                                    mWriter.newLine();
                                }
                            } catch (IOException p_IOException) {
                                // output a debug log to the file.
                                AnalyticsLogger.logError("rVqyZdrNrLm5nnuDC85DUd2f", "SystemResource", AnalyticsLogger.describeException(p_IOException),
                                        "failed to open a file for write or save data to the file");

                                Log.e("i3.a", "error:failed to open a file for write or save data to the file:rVqyZdrNrLm5nnuDC85DUd2f");
                                Log.e("i3.a", "error:" + AppConstants.toStackString(p_IOException));
                            }
                        } else {
                            // the log folder is not accessible
                            Toast.makeText(MainActivity2.this, R.string.message_error_externalStorageInaccessible, Toast.LENGTH_LONG).show();
                            Log.w("i3.a", "print:logFolder:" + logFolderPath + ";failed to create");
                        }
                    }
                } while (false);

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException p_IOException) {
                    }
                }
                if (mWriter != null) {
                    try {
                        mWriter.close();
                    } catch (IOException p_IOException) {
                    }
                }
                mResult = true;
            }
            break;

            // restores data from SD card to the internal data
            case R.id.mainActivity_menu_restore: {
                int currentApiVersion = Build.VERSION.SDK_INT;
                if (23 > currentApiVersion || 33 <= currentApiVersion
                        || true == ShareHelper.requestPermissionWithRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE", 13,
                        14, R.string.menu_restore, R.string.message_info_requestStoragePermissionForRestore)) {
                    BackupRestoreHelper.launchBackupPicker(this);
                }
                mResult = true;
            }
            break;

            // go to PreferenceActivity2
            case R.id.mainActivity_menu_settings: {
                // remember the current appearance settings to detect changes afterwards
                final int fontScale = PreferenceStore.NumericSettings.getGeneralFontScale();
                ChannelObj fontScaleChannels = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
                final Object[] fontScalePref = PrefDefaults.PrefTable.lastGeneralFontScale;
                final String[] fontScaleKeys = PreferenceStore.getKeyList(fontScaleChannels, fontScalePref);
                // These stored values are what handleActivityResult compares against when request
                // code 15 returns.
                PreferenceStore.setInt(fontScaleKeys, fontScale);

                final int nightMode = PreferenceStore.NumericSettings.getNightMode();
                ChannelObj nightModeChannels = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
                final Object[] nightModePref = PrefDefaults.PrefTable.lastNightMode;
                final String[] nightModeKeys = PreferenceStore.getKeyList(nightModeChannels, nightModePref);
                PreferenceStore.setInt(nightModeKeys, nightMode);

                // resolve the channel whose settings are edited
                ChannelObj mChannelObj_chnl = LabelChannelHelper.getBoundedChannel();
                // Picks the channel whose settings are edited, based on the bounded type. If
                // nothing throws, the result is a type-32 channel, the ChannelStore entry for a
                // type-256 channel's first id, or the bound channel itself when bounded type 3 has
                // a first channel of type 16. Every other combination logs and throws
                // IllegalStateException.
                final int boundedType = LabelChannelHelper.boundedType;
                if (3 == boundedType) {
                    int channelType = mChannelObj_chnl.channelType;
                    // Bounded type 3 is accepted only as the ZERO_ID channel of type 16 or the
                    // starred label of type 1.
                    if ((true != SpecialIds.ZERO_ID.equals(mChannelObj_chnl.id) || 16 != channelType)
                            && (true != StarredLabel.getStarredLabelId().equals(mChannelObj_chnl.id) || 1 != channelType)) {
                        String m_ExceptionMessage_str = "unknown channel ID (" + (mChannelObj_chnl.id == null ? "null" : mChannelObj_chnl.toString()) + ")";
                        // output a debug log to the file.
                        AnalyticsLogger.logError("tWcbbACsgrzbFHmfzJzD7tkW", "UnsupportedOperation", "LabelChannelObj", m_ExceptionMessage_str);
                        throw new IllegalStateException(m_ExceptionMessage_str + " at tWcbbACsgrzbFHmfzJzD7tkW");
                    }
                    ChannelObj labelChannel = ChannelListHelper.getFirstChannel(mChannelObj_chnl);
                    int labelType = labelChannel.channelType;
                    if (32 == labelType) {
                        mChannelObj_chnl = labelChannel;
                    } else if (256 == labelType) {
                        mChannelObj_chnl = ChannelStore.findChannelById(labelChannel.channelIds[0]);
                    } else if (16 != labelType) {
                        if (1 == labelType) {
                            String m_ExceptionMessage_str = "unexpected channel type (" + labelType + ")";
                            AnalyticsLogger.logError("rYaktM6mxVGVXYpzpxSjPaRF", "IllegalState", "LabelChannelObj", m_ExceptionMessage_str);
                            throw new IllegalStateException(m_ExceptionMessage_str + " at rYaktM6mxVGVXYpzpxSjPaRF");
                        }
                        String m_ExceptionMessage_str = "unknown channel type (" + labelType + ")";
                        AnalyticsLogger.logError("mEMEZy7sLdXwShBcAnY86AZZ", "UnsupportedOperation", "LabelChannelObj", m_ExceptionMessage_str);
                        throw new IllegalStateException(m_ExceptionMessage_str + " at mEMEZy7sLdXwShBcAnY86AZZ");
                    }
                } else if (2 == boundedType) {
                    int channelType = mChannelObj_chnl.channelType;
                    // Bounded type 2 with channel type 1 reads the first row of the label cursor
                    // under the cursor's monitor. The cursor must be present, open and non-empty,
                    // or IllegalStateException is thrown.
                    if (1 == channelType) {
                        // read the label channel associated with the bounded channel
                        CursorRow cursorRow = LabelChannelHelper.cursorHolder;
                        Cursor accessor = (Cursor) cursorRow.source;
                        if (accessor == null) {
                            AnalyticsLogger.logError("Xmj42u9NaMEq3vnr7ANAReKr", "IllegalState", "associatedLabelChannelCursor",
                                    "unexpected cursor (null)");
                            throw new IllegalStateException("unexpected cursor (null) at Xmj42u9NaMEq3vnr7ANAReKr");
                        }
                        synchronized (accessor) {
                            if (true == accessor.isClosed()) {
                                AnalyticsLogger.logError("VNaWX8mcjTXYLqcaeLx5Tw3V", "IllegalState",
                                        "associatedLabelChannelCursor", "unexpected cursor (closed)");
                                throw new IllegalStateException("unexpected cursor (closed) at VNaWX8mcjTXYLqcaeLx5Tw3V");
                            }
                            RowMapper rowMapper = (RowMapper) cursorRow.getObject(CursorRow.KEY_4);
                            if (true != accessor.moveToPosition(0)) {
                                AnalyticsLogger.logError("MVUqnccxbvzYMDjE2XvKR3Ca", "IllegalState",
                                        "associatedLabelChannelCursor", "unexpected cursor (moveToPosition)");
                                throw new IllegalStateException("unexpected cursor (moveToPosition) at MVUqnccxbvzYMDjE2XvKR3Ca");
                            }
                            mChannelObj_chnl = rowMapper.readRow(accessor, new ChannelObj());
                            int labelType = mChannelObj_chnl.channelType;
                            if (32 != labelType) {
                                if (256 != labelType) {
                                    if (16 != labelType && 1 != labelType) {
                                        String m_ExceptionMessage_str = "unknown channel type (" + labelType + ")";
                                        AnalyticsLogger.logError("DEEJESFedC8vMVE4U3uYYE39", "UnsupportedOperation",
                                                "LabelChannelObj", m_ExceptionMessage_str);
                                        throw new IllegalStateException(m_ExceptionMessage_str + " at DEEJESFedC8vMVE4U3uYYE39");
                                    }
                                    String m_ExceptionMessage_str = "unexpected channel type (" + labelType + ")";
                                    AnalyticsLogger.logError("mzVqCNeBTmEG33YURHMKNngV", "IllegalState", "LabelChannelObj", m_ExceptionMessage_str);
                                    throw new IllegalStateException(m_ExceptionMessage_str + " at mzVqCNeBTmEG33YURHMKNngV");
                                }
                                mChannelObj_chnl = ChannelStore.findChannelById(mChannelObj_chnl.channelIds[0]);
                            }
                        }
                    } else if (32 != channelType) {
                        if (16 != channelType && 256 != channelType) {
                            String m_ExceptionMessage_str = "unknown channel type (" + channelType + ")";
                            AnalyticsLogger.logError("S4pPS5EY9mRQgwJYCUqtEJT6", "UnsupportedOperation", "LabelChannelObj", m_ExceptionMessage_str);
                            throw new IllegalStateException(m_ExceptionMessage_str + " at S4pPS5EY9mRQgwJYCUqtEJT6");
                        }
                        String m_ExceptionMessage_str = "unexpected channel type (" + channelType + ")";
                        AnalyticsLogger.logError("gj9K2B6xfPwvxEJWFCtEYrzW", "IllegalState", "LabelChannelObj", m_ExceptionMessage_str);
                        throw new IllegalStateException(m_ExceptionMessage_str + " at gj9K2B6xfPwvxEJWFCtEYrzW");
                    }
                } else {
                    if (1 != boundedType) {
                        String m_ExceptionMessage_str = "unknown bounded type (" + boundedType + ")";
                        // output a debug log to the file.
                        AnalyticsLogger.logError("dCPcPXCtUKGC2GRyPryuWFEf", "UnsupportedOperation", "LabelChannelObj", m_ExceptionMessage_str);
                        throw new IllegalStateException(m_ExceptionMessage_str + " at dCPcPXCtUKGC2GRyPryuWFEf");
                    }
                    // Bounded type 1 keeps type 32 and replaces type 256 with the channel of its
                    // first id. Types 16 and 1 are rejected.
                    int channelType = mChannelObj_chnl.channelType;
                    if (32 != channelType) {
                        if (256 != channelType) {
                            if (16 != channelType && 1 != channelType) {
                                String m_ExceptionMessage_str = "unknown channel type (" + channelType + ")";
                                AnalyticsLogger.logError("9VYQCBhg9WG8L8uWfHdS8fQ7", "UnsupportedOperation", "LabelChannelObj",
                                        m_ExceptionMessage_str);
                                throw new IllegalStateException(m_ExceptionMessage_str + " at 9VYQCBhg9WG8L8uWfHdS8fQ7");
                            }
                            String m_ExceptionMessage_str = "unexpected channel type (" + channelType + ")";
                            AnalyticsLogger.logError("wXVMPKhdzkyPhHcKSF6prrKx", "IllegalState", "LabelChannelObj", m_ExceptionMessage_str);
                            throw new IllegalStateException(m_ExceptionMessage_str + " at wXVMPKhdzkyPhHcKSF6prrKx");
                        }
                        mChannelObj_chnl = ChannelStore.findChannelById(mChannelObj_chnl.channelIds[0]);
                    }
                }

                ChannelObj allChannelsObj = ChannelObj.getAllChannels(this);

                Intent it = new Intent(this, PreferenceActivity2.class);
                it.putExtra(PreferenceActivity2.callerKey, "MainActivity2.customOnOptionsItemSelected");
                // The settings screen receives the edited channel and the all-channels object
                // together, as one two-element array serialized by GzipSerializer.
                it.putExtra(PreferenceActivity2.channelObjsKey,
                        GzipSerializer.serialize(
                                new ChannelObj[]{
                                        mChannelObj_chnl,
                                        allChannelsObj
                                }
                        )
                );
                // Launched with code 15, so the return goes to the settings branch of
                // handleActivityResult.
                settingsLauncher.launch(it);
                mResult = true;
            }
            break;

            // share app info
            case R.id.mainActivity_menu_shareApp:
                // The shared text is the app name and a store link built from the package name.
                ShareHelper.shareText(
                        this,
                        super.getString(R.string.application_name),
                        "https://play.google.com/store/apps/details?id=" + ShareHelper.getAppPackageName(this)
                );
                mResult = true;
                break;

            default:
                break;
        }

        if (!mResult) {
            return super.onOptionsItemSelected(pMenuItem);
        }

        return true;
    }

    @Override
    public final void onProvideAssistContent(final AssistContent pOutContent) {
        String logMessage;

        // The labelled block collects a URL and a title. Each missing piece sets logMessage and
        // breaks out to a single warning, so only a complete URL and title reach the
        // AssistContent.
        collect:
        {
            ViewPager itemPagerViewPager = this.itemPager;
            if (itemPagerViewPager != null) {
                String url;
                String title;
                // In one-pane mode on the list page, the first visible row's item supplies
                // primaryUrl and summary. In every other case the details WebView is used.
                if ((true != this.hasTwoPanes()) && (1 != itemPagerViewPager.getCurrentItem())) {
                    final ChannelItemListFragment3 itemListFragment = this.getItemListFragment();
                    if (itemListFragment == null) {
                        logMessage = "print:itemListFragment:null;it will be returned";
                        break collect;
                    }
                    RecyclerView recyclerView = itemListFragment.recyclerView;
                    if (recyclerView == null) {
                        logMessage = "print:recyclerView:null;it will be returned";
                        break collect;
                    }
                    // Assumes a LinearLayoutManager, and reads the row's view holder from the view
                    // tag.
                    final View firstVisibleView = recyclerView.getLayoutManager().findViewByPosition(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
                    if (firstVisibleView == null) {
                        logMessage = "print:firstVisibleView:null;it will be returned";
                        break collect;
                    }

                    final ChannelItemAdapter.ItemViewHolder viewHolder = (ChannelItemAdapter.ItemViewHolder) firstVisibleView.getTag();
                    if (viewHolder == null) {
                        logMessage = "print:viewHolder:null;it will be returned";
                        break collect;
                    }
                    BaseItem itemObj = viewHolder.item;
                    if (itemObj == null) {
                        logMessage = "print:itemObj:null;it will be returned";
                        break collect;
                    }
                    url = itemObj.primaryUrl;
                    title = itemObj.summary;
                } else {
                    final ChannelItemDetailsFragment itemDetailsFragment = this.getItemDetailsFragment();
                    if (itemDetailsFragment == null) {
                        logMessage = "print:itemDetailsFragment:null;it will be returned";
                        break collect;
                    }

                    WebView mWebView = itemDetailsFragment.webView;
                    if (mWebView == null || mWebView.getUrl() == null) {
                        logMessage = "print:mWebView or its url:null;it will be returned";
                        break collect;
                    }
                    // generated content is described by the active item
                    if (true == mWebView.getUrl().startsWith("data:")) {
                        // Uses the same adapter-type selection as handleActivityResult to find the
                        // active item behind generated content.
                        BaseItem itemObj;
                        String mKeyObj;
                        switch (ChannelHolders.cursorAdapterType) {
                            case 1: {
                                itemObj = ChannelHolders.channelHolder.getValue();
                                mKeyObj = ChannelHolders.channelItemKey;
                            }
                            break;

                            case 2: {
                                itemObj = ChannelHolders.archiveHolder.getValue();
                                mKeyObj = ChannelHolders.archiveItemKey;
                            }
                            break;

                            default: {
                                if (ChannelHolders.cursorAdapter != null) {
                                    String m_ExceptionMessage_str = "unknown cursor adapter type (" + ChannelHolders.cursorAdapterType + ")";
                                    // output a debug log to the file.
                                    AnalyticsLogger.logError("Nm3KAXnbZkPyCqdz8cMs3txR", "UnsupportedOperation", "itemCursor", m_ExceptionMessage_str);
                                    throw new UnsupportedOperationException(m_ExceptionMessage_str + " at Nm3KAXnbZkPyCqdz8cMs3txR");
                                }
                                mKeyObj = ChannelHolders.emptyItemKey;
                                itemObj = null;
                            }
                        }
                        if (itemObj == null) {
                            logMessage = "print:" + mKeyObj + ":it's value is found null;it will be returned";
                            break collect;
                        }
                        url = itemObj.primaryUrl;
                        title = itemObj.summary;
                    } else {
                        url = mWebView.getUrl();
                        title = mWebView.getTitle();
                    }
                }

                // setWebUri needs API 23 (M). The structured data is a JSON WebPage with a name
                // and a url, and super is called only when that JSON builds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The URI is a web address to the same content as this Activity.
                    pOutContent.setWebUri(Uri.parse(url));
                }
                try {
                    pOutContent.setStructuredData(
                            new JSONObject()
                                    .put("@type", "WebPage")
                                    .put("name", title)
                                    .put("url", url)
                                    .toString()
                    );
                    super.onProvideAssistContent(pOutContent);
                } catch (JSONException e) {
                    // output a debug log to the file.
                    AnalyticsLogger.logError("C96acLtpsgJCXtg5kUY2udMr", "App", AnalyticsLogger.describeException(e),
                            "failed to prepare structuredData");

                    Log.e(MainActivity2.class.getName(), "error:failed to prepare structuredData:C96acLtpsgJCXtg5kUY2udMr");
                    Log.e(MainActivity2.class.getName(), "error:" + AppConstants.toStackString(e));
                }
                return;
            }
            // Reached only when itemPager is null. Nothing is filled in, and only this warning is
            // logged.
            logMessage = "print:mSwipePager:null;it will be returned";
        }
        Log.w(MainActivity2.class.getName(), logMessage);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Requests come in pairs that share an action: 8/9 backup, 11/12 the text picker on the
        // drawer fragment, 13/14 restore. A grant launches the action for either code of a pair. A
        // denial opens the settings dialog only for the second code, with a message chosen by API
        // level (below 30, or 30 and up). Any other grant value throws. An empty result array is
        // consumed silently, and other codes, including 15 and 16, go to super.
        boolean processed = false;
        switch (requestCode) {
            case 8:
            case 9: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        BackupRestoreHelper.launchBackupCreator(MainActivity2.this);
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (9 == requestCode) {
                            final int messageId = R.string.message_info_requestStoragePermissionForBackup;
                            final int titleId = R.string.menu_backup;
                            if (Build.VERSION_CODES.R > Build.VERSION.SDK_INT) {
                                ShareHelper.showSettingsDialog(this, titleId, messageId, R.string.message_info_requestStoragePermission_below30);
                            } else {
                                ShareHelper.showSettingsDialog(this, titleId, messageId, R.string.message_info_requestStoragePermission);
                            }
                        }
                    } else {
                        String m_ExceptionMessage_str = "unknown grant result (" + grantResults[0] + ")";
                        // output a debug log to the file.
                        AnalyticsLogger.logError("kE4YfbmxCBYU5wRdVQEXw3Qb", "UnsupportedOperation", "permission", m_ExceptionMessage_str);
                        throw new UnsupportedOperationException(m_ExceptionMessage_str + " at kE4YfbmxCBYU5wRdVQEXw3Qb");
                    }
                }
                processed = true;
            }
            break;

            case 11:
            case 12: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        BackupRestoreHelper.launchTextPicker(getChannelListFragment());
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (12 == requestCode) {
                            final int messageId = R.string.message_info_requestStoragePermissionForImport;
                            final int titleId = R.string.menu_opmlImport;
                            if (Build.VERSION_CODES.R > Build.VERSION.SDK_INT) {
                                ShareHelper.showSettingsDialog(this, titleId, messageId, R.string.message_info_requestStoragePermission_below30);
                            } else {
                                ShareHelper.showSettingsDialog(this, titleId, messageId, R.string.message_info_requestStoragePermission);
                            }
                        }
                    } else {
                        String m_ExceptionMessage_str = "unknown grant result (" + grantResults[0] + ")";
                        // output a debug log to the file.
                        AnalyticsLogger.logError("5daGMhSLatLwTUM4VxpZZBG5", "UnsupportedOperation", "permission", m_ExceptionMessage_str);
                        throw new UnsupportedOperationException(m_ExceptionMessage_str + " at 5daGMhSLatLwTUM4VxpZZBG5");
                    }
                }
                processed = true;
            }
            break;

            case 13:
            case 14: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        BackupRestoreHelper.launchBackupPicker(MainActivity2.this);
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        if (14 == requestCode) {
                            final int messageId = R.string.message_info_requestStoragePermissionForRestore;
                            final int titleId = R.string.menu_restore;
                            if (Build.VERSION_CODES.R > Build.VERSION.SDK_INT) {
                                ShareHelper.showSettingsDialog(this, titleId, messageId, R.string.message_info_requestStoragePermission_below30);
                            } else {
                                ShareHelper.showSettingsDialog(this, titleId, messageId, R.string.message_info_requestStoragePermission);
                            }
                        }
                    } else {
                        String m_ExceptionMessage_str = "unknown grant result (" + grantResults[0] + ")";
                        // output a debug log to the file.
                        AnalyticsLogger.logError("QdsRqsakB47pvSFZDxzrYAp5", "UnsupportedOperation", "permission", m_ExceptionMessage_str);
                        throw new UnsupportedOperationException(m_ExceptionMessage_str + " at QdsRqsakB47pvSFZDxzrYAp5");
                    }
                }
                processed = true;
            }
            break;

            default:
                break;
        }

        if (!processed) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onRestoreInstanceState(final Bundle pSavedState) {
        super.onRestoreInstanceState(pSavedState);
        // Restores the title keys written by onSaveInstanceState; onCreate reads the same keys
        // from its bundle.
        mFlowTitle = pSavedState.getString("mFlowTitle");
        mFlowSutitle = pSavedState.getString("mFlowSutitle");
    }

    @Override
    public final void onResume() {
        super.onResume();

        // ActivityHolder.activity points here only between onResume and onPause.
        AppHelper.ActivityHolder.activity = this;
        AnalyticsLogger.logScreenView(this, "MainActivity");
        // For any service state other than 2, both swipe-refresh spinners are stopped.
        if (2 != AppHelper.ServiceState.getState()) {
            // reset refreshing status
            ChannelListFragment2 fragment = this.getChannelListFragment();
            if (fragment != null) {
                SwipeRefreshLayout layout;
                if ((layout = fragment.mSwipeContainer) != null) {
                    layout.setRefreshing(false);
                }
            }

            ChannelItemListFragment3 fragment2 = this.getItemListFragment();
            if (fragment2 != null) {
                SwipeRefreshLayout layout;
                if ((layout = fragment2.swipeRefresh) != null) {
                    layout.setRefreshing(false);
                }
            }
        }

        // ready is lowered on every resume. onConfigurationChanged raises it on tablets before
        // recreating.
        AppHelper.ActivityHolder.ready = false;
    }

    @Override
    public final void onSaveInstanceState(final Bundle pOutState) {
        pOutState.putString("mFlowTitle", mFlowTitle);
        pOutState.putString("mFlowSutitle", mFlowSutitle);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(pOutState);
    }

    /**
     * Clears the search focus, saves the query in recent suggestions, then runs the search on a
     * SearchLoadThread behind a progress dialog. The mode 1 passed to SearchRecentSuggestions must
     * match the mode the suggestions provider was set up with.
     */
    public final void performSearch(String query) {
        // clear the searchview's focus
        if (searchView != null) {
            searchView.clearFocus();
        }

        // save recent query
        new SearchRecentSuggestions(this,
                "com.daldebex.mobile.android.beeReader.ui.provider.ItemSearchRecentSuggestionsProvider", 1)
                .saveRecentQuery(query, null);

        UiHelper.showProgressDialog(this, this, super.getText(R.string.message_info_searching));

        new SearchLoadThread(this, query).start();
    }

    @Override
    public final void attachBaseContext(final Context pBaseContext) {
        // The font scale is stored as a percent. Example: 120 becomes 1.2 for the base context.
        // Because the scale is applied here, a changed setting takes effect only through
        // recreation, which is what handleActivityResult does.
        super.attachBaseContext(
                UiHelper.withFontScale(pBaseContext, PreferenceStore.NumericSettings.getGeneralFontScale() / 100.0F)
        );
    }

    @Override
    public final void onPause() {
        // The holder is cleared before super.onPause.
        AppHelper.ActivityHolder.activity = null;
        super.onPause();
    }

    /**
     * Pager with at most two pages: 0 is the item list and 1 the details. pageCount sets how many
     * pages exist. positions holds what getItemPosition reports for each slot: -1
     * (POSITION_UNCHANGED) after instantiateItem, and -2 (POSITION_NONE) when the page is to be
     * dropped, so that notifyDataSetChanged destroys it. fragments mirrors the live pages for the
     * activity's lookups.
     */
    public static final class ItemListDetailsPagerAdapter
            extends FragmentStatePagerAdapter implements PagerCallback {
        public final Fragment[] fragments = new Fragment[2];
        public final int[] positions = new int[2];
        /**
         * A new adapter shows only the list page.
         */
        public int pageCount = 1;

        public ItemListDetailsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void showDetails() {
            // Adds the details page. Its slot is filled once the pager instantiates it.
            pageCount = 2;
            notifyDataSetChanged();
        }

        @Override
        public final void clearPages() {
            // Removes every page. Only the list slot is marked POSITION_NONE; the details slot
            // keeps its last mark.
            pageCount = 0;
            positions[0] = -2;
            notifyDataSetChanged();
        }

        @Override
        public final Fragment[] getFragments() {
            return fragments;
        }

        @Override
        public final void hideDetails() {
            pageCount = 1;
            // Marks the details fragment for removal, so notifyDataSetChanged destroys it and
            // destroyItem then clears fragments[1].
            positions[1] = -2;
            notifyDataSetChanged();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Keeps getFragments in step with the pager, so a destroyed page reads as null.
            fragments[position] = null;
        }

        @Override
        public final int getItemPosition(Object object) {
            int objectPositionId;

            // Reports the stored mark for each fragment type. Any other fragment type throws.
            if (object instanceof ChannelItemListFragment3) {
                objectPositionId = positions[0];
            } else {
                if (!(object instanceof ChannelItemDetailsFragment)) {
                    String m_ExceptionMessage_str = "unknown fragment (" + object.getClass().getName() + ")";
                    // output a debug log to the file.
                    AnalyticsLogger.logError("j8pEUFLQpDKWZSDUmjEzHJVm", "UnsupportedOperation", "IItemListDetailsPagerAdapter", m_ExceptionMessage_str);
                    throw new UnsupportedOperationException(m_ExceptionMessage_str + " at j8pEUFLQpDKWZSDUmjEzHJVm");
                }
                objectPositionId = positions[1];
            }

            return objectPositionId;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class may return a restored fragment instead of calling getItem. Recording
            // the result here keeps the slot right in either case.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            positions[position] = -1;
            return fragment;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment;

            // Creates a new fragment for page 0 or 1. Any other position throws.
            if (position == 0) {
                fragment = new ChannelItemListFragment3();
            } else {
                if (1 != position) {
                    final String m_ExceptionMessage_str = "unknown fragment index (" + Integer.toString(position) + ")";
                    // output a debug log to the file.
                    AnalyticsLogger.logError("3GVLmyeqMSY9FtSQqqqnFevs", "UnsupportedOperation", "IItemListDetailsPagerAdapter", m_ExceptionMessage_str);
                    throw new UnsupportedOperationException(m_ExceptionMessage_str + " at 3GVLmyeqMSY9FtSQqqqnFevs");
                }
                fragment = new ChannelItemDetailsFragment();
            }

            return fragment;
        }

        @Override
        public final int getCount() {
            // 0, 1 or 2, set by the most recent call to clearPages, hideDetails or showDetails.
            return pageCount;
        }
    }
}
