/*
 * Shows one feed item in a WebView and drives the buttons, toolbar, control panel and options menu
 * that act on it: previous and next navigation, mark read, starred or deleted, refresh, browse,
 * share and email. The static ChannelHolders.cursorAdapterType chooses which observable holder the
 * fragment watches (archive for 1, channel for 2) and which delete handler runs, while
 * AppHelper.PlaybackStateStore holds the shared step, mode and button states. onViewCreated finds
 * the views, wires the nested listeners, configures the WebView and registers dataObserver;
 * onDestroyView unregisters it and drops the view references. Content is shown by blanking the
 * WebView, then posting a runnable after 250 ms, while the retrying loaders wait on
 * loadingPending; buildHtml turns an item into a styled HTML page for in-app display (type 1) or
 * an emailed file (type 2).
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.BeeReader;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

import app.channel3.ArchiveItem;
import app.channel3.BaseItem;
import app.channel3.ChannelHolders;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.FontScale;
import app.channel3.LabelChannelHelper;
import app.channel3.PrefDefaults;
import app.channel3.Result;
import app.channel3.StarredLabel;
import app.util.AppConstants;
import androidx.core.content.FileProvider;
import app.db.tables.CursorMapper;
import app.db.tables.ItemDao;
import app.database.TrackTable;
import app.database.TransactionManager;
import app.io.IoUtils;
import app.channel.ClearCookiesListener;
import app.channel.LongClickCopyListener;
import app.channel.ResetAppDataListener;
import app.channel.ResetChannelsListener;
import app.flow.RefreshListener;
import app.pool.CursorRow;
import app.pool.ObservableHolder;
import app.prefs.PreferenceStore;
import app.channel2.ChannelItemService;
import app.util.ResourceUtils;
import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.analytics.ShareHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChannelItemDetailsFragment extends Fragment implements RefreshListener {
    /**
     * Log tag for the fragment's own messages; the nested listener classes each build their own
     * tag by appending their simple class name to the same prefix.
     */
    private static final String logTag = "com.daldebex.mobile.android.beeReader.ui.fragment.f";

    /**
     * Static cache for the viewport script that buildViewportScript builds. It is shared by every
     * instance of the fragment, so once built it keeps the font scale and display metrics it was
     * built with until a caller passes forceBuild = true.
     */
    public static final StringBuilder sharedBuilder = new StringBuilder();

    /**
     * The click listeners are created once per fragment and each keeps a back reference to it. The
     * same instance serves the toolbar button, the control panel button and, with a null view, the
     * matching options menu entry.
     */
    public final EmailClickListener emailListener = new EmailClickListener(this);
    public final ShareLinkClickListener shareListener = new ShareLinkClickListener(this);
    public final PreviousClickListener previousListener = new PreviousClickListener(this);
    public final NextClickListener nextListener = new NextClickListener(this);
    public final MarkReadClickListener markReadListener = new MarkReadClickListener(this);
    public final MarkStarredClickListener markStarredListener = new MarkStarredClickListener(this);
    public final ChannelItemUtils.ItemViewClickListener contentStyleListener = new ChannelItemUtils.ItemViewClickListener(this);

    /**
     * Collects every control panel button that onViewCreated finds, in the order they are wired;
     * the toolbar buttons are not added. It is emptied in onDestroyView so a recreated view starts
     * with a fresh list.
     */
    public final ArrayList controlPanelViews = new ArrayList<>();

    /**
     * Created lazily by getMarkDeletedListener from the cursor adapter type at its first use, then
     * kept for the life of the fragment.
     */
    public View.OnClickListener markDeletedListener = null;

    /**
     * Registered on the archive or channel holder at the end of onViewCreated and removed in
     * onDestroyView; RefreshClickListener also calls its onNotify directly to force a reload.
     */
    public final ChannelItemUtils.ItemDetailsUpdateListener dataObserver = new ChannelItemUtils.ItemDetailsUpdateListener(this);
    public final BrowseLinkClickListener browseListener = new BrowseLinkClickListener(this);
    public final RefreshClickListener refreshListener = new RefreshClickListener(this);

    /**
     * View references assigned in onViewCreated and set back to null in onDestroyView. Any of them
     * may be null when the inflated layout lacks that view, so every setter below checks each one
     * before use.
     */
    public RelativeLayout controlPanel = null;
    public LinearLayout controlPanelTopBar = null;
    public LinearLayout controlPanelBottomBar = null;
    public AppCompatImageView controlPanelEmailButton = null;
    public AppCompatImageView controlPanelMarkDeletedButton = null;
    public AppCompatImageView controlPanelMarkReadButton = null;
    public AppCompatImageView controlPanelMarkStarredButton = null;
    public AppCompatImageView controlPanelNextButton = null;
    public AppCompatImageView controlPanelPreviousButton = null;

    public LinearLayout toolbar = null;
    public AppCompatImageView toolbarEmailButton = null;
    public AppCompatImageView toolbarMarkDeletedButton = null;
    public AppCompatImageView toolbarMarkReadButton = null;
    public AppCompatImageView toolbarMarkStarredButton = null;

    /**
     * Menu items captured by onPrepareOptionsMenu; they stay null until the menu is first
     * prepared, and the state setters skip them while null.
     */
    public MenuItem contentStyleMenuItem = null;
    public MenuItem markDeletedMenuItem = null;
    public MenuItem markStarredMenuItem = null;
    public MenuItem markReadMenuItem = null;
    public MenuItem webCacheMenuItem = null;

    /**
     * Fade-out animation built in onViewCreated; it is held here so other code can reuse it, and
     * it is dropped in onDestroyView.
     */
    public Animation fadeAnimation = null;
    public WebView webView = null;

    /**
     * When true, every method that is about to load content first calls resumeTimers and onResume
     * on the WebView, then clears this flag, so a load never starts while the WebView is paused.
     */
    public boolean timersPaused = false;
    public ProgressBar progressBar = null;
    /**
     * onDestroyView blanks the page only while this is false, that is, while a load has not yet
     * finished.
     */
    public boolean pageLoaded = false;
    public boolean contentLoaded = false;
    /**
     * Set to true by loadItemDelayed and loadHtmlItemDelayed once about:blank is requested;
     * loadHtmlWithRetry and loadUrlWithRetry keep rescheduling themselves while it stays true.
     */
    public boolean loadingPending = false;
    /**
     * Copied from the offline web content preference in onResume; the menu toggle changes the
     * preference but not this field.
     */
    public boolean webCacheEnabled = true;
    /**
     * Last URL the fragment meant to show. clearWebView sets it to about:blank, and
     * RefreshClickListener reloads it when the WebView reports no real URL.
     */
    public String pendingUrl = "";
    public Object[] pendingArgs = null;
    /** set by onReceivedError after loading about:blank; onPageFinished then clears the history */
    public boolean clearHistoryPending = false;
    /** true while the WebView's fullscreen custom view (video) is shown */
    public boolean customViewShowing = false;

    /**
     * Returns a javascript: URL that, when loaded into the page, replaces its viewport meta tag
     * with one scaled by the general font scale preference. Page-supplied initial and maximum
     * scales are multiplied by that factor, the minimum scale is kept, and the results are clamped
     * to the 0.25 to 10 range. The string is built into sharedBuilder and returned as a copy.
     */
    public static String buildViewportScript(boolean forceBuild) {
        StringBuilder sb = sharedBuilder;

        // Reuses the cached script unless the caller forces a rebuild or nothing has been built
        // yet, so a changed font preference takes effect only on a forced build.
        if((true == forceBuild) || (sb.length() == 0)) {
            // The preference is a percentage: a value of 120 gives a scale factor of 1.2.
            final float nFontScale = PreferenceStore.NumericSettings.getGeneralFontScale()/100f;
            final DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            final int niScreenWidth = dm.widthPixels;
            final float nzDensity = dm.density;
            // Width in device-independent pixels divided by the font scale, rounded to the nearest
            // ten. Example: 1080 pixels at density 2.75 give 392.7 dp; divided by 1.2 that is
            // 327.3, then 32.73 rounded is 33, giving 330.
            final int niScreenWidthDP = Math.round(((niScreenWidth / nzDensity) / nFontScale) / 10f) * 10; // rounded to the nearest integer in 10

            // Clears the shared builder before appending, so a forced rebuild does not add to the
            // old script.
            sb.setLength(0);

            sb.append("javascript:");
            sb.append("var defaultValues={};");
            sb.append("defaultValues['width']='");
            sb.append(niScreenWidthDP);
            sb.append("';");
            sb.append("defaultValues['initial-scale']=");
            sb.append(nFontScale);
            sb.append(";");
            sb.append("defaultValues['maximum-scale']=");
            // Default maximum scale is three times the font scale, rounded to two decimals: a
            // factor of 1.2 gives round(360) / 100 = 3.6.
            sb.append(Math.round(3f*nFontScale * 100f) / 100f);
            sb.append(";");
            sb.append("defaultValues['minimum-scale']=0.25;");
            sb.append("defaultValues['user-scalable']='yes';");
            sb.append("var browserValues={};");
            sb.append("var metaViewport=null;");

            // Finds the page's viewport meta tag, remembers it in metaViewport, and splits its
            // content into comma-separated key=value pairs with all whitespace stripped from both
            // sides.
            sb.append("var metas=document.getElementsByTagName('meta');");
            sb.append("for(i=0; i<metas.length; i++) { ");
            sb.append("\tif('viewport' != metas[i].getAttribute('name')) {");
            sb.append("\t\tcontinue;");
            sb.append("\t};");

            sb.append("\tmetaViewport=metas[i];");
            sb.append("\tvar content=metas[i].getAttribute('content').toLowerCase();");
            sb.append("\tvar attrs=content.split(',');");
            sb.append("\tfor(j=0; j<attrs.length; j++) {");
            sb.append("\t\tvar tokens=attrs[j].split('=');");
            sb.append("\t\ttokens[0]=tokens[0].replace(/\\s+/g, '');");
            sb.append("\t\ttokens[1]=tokens[1].replace(/\\s+/g, '');");

            // A page-supplied initial or maximum scale overrides the default after being
            // multiplied by the font scale, so a page initial-scale of 1 with factor 1.2 becomes
            // 1.2; the minimum scale is only converted to a number.
            sb.append("\t\tif('initial-scale' == tokens[0]) {defaultValues['initial-scale']=browserValues['initial-scale']=tokens[1]*");
            sb.append(nFontScale);
            sb.append(";continue;};");
            sb.append("\t\tif('maximum-scale' == tokens[0]) {defaultValues['maximum-scale']=browserValues['maximum-scale']=tokens[1]*");
            sb.append(nFontScale);
            sb.append(";continue;};");
            sb.append("\t\tif('minimum-scale' == tokens[0]) {defaultValues['minimum-scale']=browserValues['minimum-scale']=tokens[1]*1;continue;};");
            sb.append("\t};");
            sb.append("};");

            // Upper clamp: an initial scale above 10 pins both initial and maximum to 10.
            // Otherwise a maximum not above the initial becomes three times the initial, capped at
            // 10; for example an initial of 4 gives 12, capped to 10.
            sb.append("if(defaultValues['initial-scale'] > 10.0) {");
            sb.append("\tdefaultValues['initial-scale']=defaultValues['maximum-scale']=10.0;");
            sb.append("} else {");
            sb.append("\tif(defaultValues['initial-scale'] >= defaultValues['maximum-scale']) {");
            sb.append("\t\tnMaximumScale=defaultValues['initial-scale'] * 3.0;");
            sb.append("\t\tif(nMaximumScale > 10.0) nMaximumScale=10.0;");
            sb.append("\t\tdefaultValues['maximum-scale']=nMaximumScale;");
            sb.append("\t};");
            sb.append("};");

            // Lower clamp: an initial scale below 0.25 pins both initial and minimum to 0.25.
            // Otherwise a minimum not below the initial becomes a third of the initial, floored at
            // 0.25; for example an initial of 0.6 gives 0.2, raised to 0.25.
            sb.append("if(defaultValues['initial-scale'] < 0.25) {");
            sb.append("\tdefaultValues['initial-scale']=defaultValues['minimum-scale']=0.25;");
            sb.append("} else {");
            sb.append("\tif(defaultValues['initial-scale'] <= defaultValues['minimum-scale']) {");
            sb.append("\t\tnMinimumScale=defaultValues['initial-scale'] / 3.0;");
            sb.append("\t\tif(nMinimumScale < 0.25) nMinimumScale=0.25;");
            sb.append("\t\tdefaultValues['minimum-scale']=nMinimumScale;");
            sb.append("\t};");
            sb.append("};");

            // The new width is computed in the page from window.innerWidth, divided by the density
            // and the final initial scale, then floored to tens. Example: 1080 / 2.75 / 1.2 =
            // 327.3, then floor(32.73) * 10 = 320; unlike the Java default above, this floors
            // rather than rounds.
            sb.append("revisedContent='width=' + Math.floor(window.innerWidth / ");
            sb.append(nzDensity);
            sb.append(" / defaultValues['initial-scale'] / 10.0) * 10");
            sb.append(" + ', initial-scale=' + (defaultValues['initial-scale']).toFixed(2)");
            sb.append(" + ', maximum-scale=' + (defaultValues['maximum-scale']).toFixed(2)");
            // Each scale is written with two decimals; a null minimum scale is written as 0.5.
            sb.append(" + ', minimum-scale=' + (null == defaultValues['minimum-scale'] ? '0.5' : (defaultValues['minimum-scale']).toFixed(2))");
            sb.append(" + ', ' + 'user-scalable=yes';");

            // The old viewport tag is emptied and removed before a new one is created, so only the
            // rewritten tag stays in the head; a failed removal is ignored.
            sb.append("var head=document.head;");
            sb.append("if(null != metaViewport) {");
            sb.append("\tmetaViewport.setAttribute('content', '');");
            sb.append("\ttry { head.removeChild(metaViewport); } catch(err) {};");
            sb.append("};");
            sb.append("metaViewport=document.createElement('meta');");

            sb.append("metaViewport.setAttribute('name', 'viewport');");
            sb.append("metaViewport.setAttribute('content', revisedContent);");
            sb.append("head.appendChild(metaViewport);");
        }

        // Returns the freshly built or cached script as a new String; sharedBuilder itself is not
        // handed out.
        return(sb.toString());
    }

    /**
     * Shows the starred state on the menu item and both star buttons. The value is first written
     * to the favorite state key of AppHelper.PlaybackStateStore. Only 0 (not starred) and 1
     * (starred) are accepted; any other value is reported to analytics and throws
     * UnsupportedOperationException.
     */
    public final void setStarredState(int status) {
        Context context;
        CharSequence contentDesc;

        final boolean activated;
        final int icon;

        AppHelper.PlaybackStateStore.put(status, AppHelper.PlaybackStateStore.favoriteStateKey);

        // Falls back to the application context when the fragment is not attached, so the drawable
        // attribute and strings still resolve.
        context = (AppCompatActivity) getActivity();

        if(null == context)
            context = AppHelper.AppContextHolder.appContext;

        switch(status) {
            // When starred, the title and content description offer the opposite action,
            // unstarring, and the menu item is checked.
            case 1:
                activated = true;

                icon = ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableToggleStarSmallInverse,
                        context, "R.attr.myDrawableToggleStarSmallInverse");

                contentDesc = context.getText(R.string.menu_item_markUnstarred);

                break;
            case 0:
                activated = false;

                icon = ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableToggleStarOutlineSmallInverse,
                        context, "R.attr.myDrawableToggleStarOutlineSmallInverse");

                contentDesc = context.getText(R.string.menu_item_markStarred);

                break;
            default: {
                final String msg = String.format(Locale.ENGLISH, "unknown button state (%d)", status);

                AnalyticsLogger.logError("9CcKfz8yKTmYn69gGt2tpa6k", "UnsupportedOperation", "itemDetailsFragment", msg);

                throw(new UnsupportedOperationException(msg + " at 9CcKfz8yKTmYn69gGt2tpa6k"));
            }
        }

        // Each of the three targets is optional; the menu item gets icon, title and checked state,
        // while the buttons get only their selected state and content description.
        if(null != markStarredMenuItem) {
            MenuItem menuItem = markStarredMenuItem;

            menuItem.setIcon(icon);
            menuItem.setTitle(contentDesc);
            menuItem.setChecked(activated);
        }

        if(null != toolbarMarkStarredButton) {
            View view = toolbarMarkStarredButton;

            view.setSelected(activated);
            view.setContentDescription(contentDesc);
        }

        if(null != controlPanelMarkStarredButton) {
            View view = controlPanelMarkStarredButton;

            view.setSelected(activated);
            view.setContentDescription(contentDesc);
        }
    }

    /**
     * The menu item is shown only for View.VISIBLE; both INVISIBLE and GONE hide it, while the
     * buttons take the given value as is.
     */
    public final void setStarredVisibility(int visibility) {
        if(null != markStarredMenuItem)
            markStarredMenuItem.setVisible(visibility == View.VISIBLE);

        if(null != toolbarMarkStarredButton)
            toolbarMarkStarredButton.setVisibility(visibility);

        if(null != controlPanelMarkStarredButton)
            controlPanelMarkStarredButton.setVisibility(visibility);
    }

    /**
     * Unlike the other buttons, the share buttons are looked up on every call rather than kept in
     * fields; before the view exists or after it is destroyed, the call does nothing.
     */
    public final void setShareButtonVisibility(int visibility) {
        final View layoutView = getView();
        if(null != layoutView) {
            final View toolbarShareButton = layoutView.findViewById(R.id.channelItemDetails_toolbar_share);
            if(null != toolbarShareButton)
                toolbarShareButton.setVisibility(visibility);

            final View controlPanelShareButton = layoutView.findViewById(R.id.channelItemDetails_controlPanel_share);
            if(null != controlPanelShareButton)
                controlPanelShareButton.setVisibility(visibility);
        }
    }

    /**
     * Blanks the WebView and records about:blank as pendingUrl, with pendingArgs cleared, so a
     * later refresh reloads the blank page. It resumes a paused WebView first and resets
     * contentLoaded so callers can tell content must be loaded again.
     */
    public final void clearWebView() {
        if(null == webView) {
            Log.w(logTag, "print:this.mWebView:null;it will be returned");

            return;
        }

        if(true == timersPaused) {
            webView.resumeTimers();
            webView.onResume();

            timersPaused = false;
        }

        // empty the page
        webView.stopLoading();
        contentLoaded = false;

        pendingUrl = "about:blank";
        pendingArgs = null;

        webView.loadUrl("about:blank");
    }

    /**
     * Blanks the WebView at once, then posts a ShowRssContentRunnable that runs 250 ms later on
     * the WebView's message queue. loadingPending is set between the two steps, which the retrying
     * loaders below wait on. Does nothing but log when there is no WebView.
     */
    public final void loadItemDelayed(BaseItem itemObj, boolean notifyIfLoading) {
        if(null == webView) {
            Log.w(logTag, "print:this.mWebView:null;it will be returned");

            return;
        }

        if(true == timersPaused) {
            webView.resumeTimers();
            webView.onResume();

            timersPaused = false;
        }

        // empty the page
        webView.stopLoading();
        webView.loadUrl("about:blank");
        loadingPending = true;

        // give time to the WebView to initiate the page closing operation
        webView.postDelayed(new ShowRssContentRunnable(webView, itemObj, this, this, notifyIfLoading), 250L);
    }

    /**
     * Shows an item in the deleted state: star and read controls are hidden, the read state is
     * reset to 0, and the delete buttons show state 1 (the undo action), enabled or not as the
     * caller asks.
     */
    public final void showDeletedState(boolean enabled) {
        setStarredVisibility(View.GONE);
        setReadButtonState(0);
        setReadButtonsVisibility(View.GONE);
        setDeletedButtonState(1);
        setDeletedButtonsEnabled(enabled);
    }

    /**
     * Same sequence as loadItemDelayed, but posts a ShowHtmlContentRunnable, which is handed the
     * fragment once instead of twice.
     */
    public final void loadHtmlItemDelayed(BaseItem itemObj, boolean notifyIfLoading) {
        if(null == webView) {
            Log.w(logTag, "print:this.mWebView:null;it will be returned");

            return;
        }

        if(true == timersPaused) {
            webView.resumeTimers();
            webView.onResume();

            timersPaused = false;
        }

        // empty the page
        webView.stopLoading();
        webView.loadUrl("about:blank");
        loadingPending = true;

        // give time to the WebView to initiate the page closing operation
        webView.postDelayed(new ShowHtmlContentRunnable(webView, itemObj, this, notifyIfLoading), 250L);
    }

    /**
     * Turns on the options menu. In a two-pane layout the details pane is visible at once, so the
     * content loader starts here without waiting for a selection.
     */
    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        setHasOptionsMenu(true);

        MainActivity2 activity2 = (MainActivity2) getActivity();

        if((null != activity2) && (true == activity2.hasTwoPanes()))
            startContentLoader();
    }

    /**
     * Below API 23 registration happens here; from API 23 the Context overload does it. The
     * version checks keep the two overloads from both registering, and registerWithHostActivity
     * also skips duplicates.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        if(23 > Build.VERSION.SDK_INT)
            registerWithHostActivity();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        if(23 <= Build.VERSION.SDK_INT)
            registerWithHostActivity();
    }

    /**
     * Inflates the details layout. An InflateException whose message does not name
     * android.webkit.WebView is rethrown. For a WebView failure the app is restarted once, after a
     * 5 second wait, with a retry counter in the restart extras, and null is returned as the view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layoutView;

        try {
            layoutView = inflater.inflate(R.layout.channel_item_details, container, false /*attachToRoot*/);
        } catch(InflateException e) {
            final String errDesc = AnalyticsLogger.describeException(e);

            AnalyticsLogger.logError("ycgevuwbWRW2XqJdZ29xDmEy", "SystemResource", errDesc, "failed to initiate channel_item_details");

            Log.e(logTag, "error:failed to initiate channel_item_details:ycgevuwbWRW2XqJdZ29xDmEy");
            Log.e(logTag, "error:" + AppConstants.stackTraceOf(e));

            final String sMessage = e.getMessage();

            if((null == sMessage) || (true != sMessage.contains("android.webkit.WebView")))
                throw(e);

            AppCompatActivity activity = (AppCompatActivity) getActivity();

            layoutView = null;

            if(null != activity) {
                Intent intent = activity.getIntent();
                final String retriesKey = MainActivity2.RESTART_RETRIES_KEY;
                // The counter comes from the current activity's launch intent and is 0 on a normal
                // start; a second WebView failure after the restart finds 1 and rethrows, so the
                // restart happens at most once.
                final int niRetry = intent.getIntExtra(retriesKey, 0);

                if(niRetry != 0)
                    throw(e);

                final String reason = "InflateException at iteration (" + niRetry + ")";

                AnalyticsLogger.logError("yD5FwsC5BJcCgprnBNcbkyqr", "SystemResource", errDesc, reason);

                Log.e(logTag, "error:" + reason + ":yD5FwsC5BJcCgprnBNcbkyqr");

                try {
                    // Sleeps on the calling thread for 5 seconds before restarting, with the retry
                    // count raised by one in the extras given to ShareHelper.restartApp.
                    Thread.sleep(5000L);

                    Bundle extras = new Bundle();

                    extras.putInt(retriesKey, niRetry + 1);

                    ShareHelper.restartApp(activity, extras);

                    return(layoutView);
                } catch(InterruptedException e1) {
                    // Restores the interrupt flag and returns null without restarting the app.
                    Thread.currentThread().interrupt();

                    AnalyticsLogger.logError("mwmB5gBfB7yCphLMqgqLXDaF", "InterruptedException", AnalyticsLogger.describeException(e), "going to restart app");

                    Log.e(logTag, "error:going to restart app:mwmB5gBfB7yCphLMqgqLXDaF");
                    Log.e(logTag, "error:" + AppConstants.stackTraceOf(e1));

                    return(layoutView);
                }
            }
        }

        // Enables cookie acceptance on a low-priority background thread so inflation can return
        // without waiting for the CookieManager.
        new Thread() {
            @Override
            public final void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND); // lesser thread priority

                CookieManager cookieManager = CookieManager.getInstance();

                cookieManager.setAcceptCookie(true); // enable cookies
            }
        }.start();

        return(layoutView);
    }

    /**
     * Undoes what onViewCreated set up: removes dataObserver from the holder chosen by
     * cursorAdapterType (an unknown type throws only when ChannelHolders.cursorAdapter is set),
     * blanks a page still loading, releases every view reference, then destroys the WebView before
     * calling super.
     */
    @Override
    public final void onDestroyView() {
        switch(ChannelHolders.cursorAdapterType) {
            case 1:
                ChannelHolders.archiveHolder.removeObserver(dataObserver);

                break;
            case 2:
                ChannelHolders.channelHolder.removeObserver(dataObserver);

                break;
            default: {
                if(null != ChannelHolders.cursorAdapter) {
                    final String msg = "unknown cursor adapter type (" + ChannelHolders.cursorAdapterType + ")";

                    AnalyticsLogger.logError("bZHg5MHWADsTVUGkK4CgUbSm", "UnsupportedOperation", "itemCursor", msg);

                    throw(new UnsupportedOperationException(msg + " at bZHg5MHWADsTVUGkK4CgUbSm"));
                }
            }
        }

        // Only a page that has not finished loading is replaced with about:blank.
        if((false == pageLoaded) && (null != webView))
            webView.loadUrl("about:blank");

        // release object references
        contentStyleMenuItem = null;
        markDeletedMenuItem = null;
        markReadMenuItem = null;
        markStarredMenuItem = null;
        webCacheMenuItem = null;

        controlPanel = null;
        controlPanelTopBar = null;
        controlPanelBottomBar = null;
        controlPanelEmailButton = null;
        controlPanelMarkDeletedButton = null;
        controlPanelMarkReadButton = null;
        controlPanelMarkStarredButton = null;
        controlPanelNextButton = null;
        controlPanelPreviousButton = null;

        fadeAnimation = null;

        toolbar = null;
        toolbarEmailButton = null;
        toolbarMarkDeletedButton = null;
        toolbarMarkReadButton = null;
        toolbarMarkStarredButton = null;

        // The WebView is destroyed before its field is cleared and before super.onDestroyView.
        webView.destroy();
        webView = null;

        progressBar = null;

        // Empties the list so the next onViewCreated does not add a second copy of each button.
        controlPanelViews.clear();

        super.onDestroyView();
    }

    /**
     * Takes the fragment out of the host's refresh listener list before detaching; with no host
     * activity the miss is only logged.
     */
    @Override
    public final void onDetach() {
        MainActivity2 hostActivity = (MainActivity2) getActivity();

        if(null == hostActivity) {
            final String msg = "print:hostActivity:null:266sEaXx5AULayqTUEe6mXpT";

            AnalyticsLogger.logWarn("266sEaXx5AULayqTUEe6mXpT", "ChannelItemDetails", "getActivity", "hostActivity:null");

            Log.w(logTag, msg);
        } else {
            ArrayList listeners = hostActivity.refreshListeners;

            if(null != listeners)
                listeners.remove(this);
        }

        super.onDetach();
    }

    /**
     * Dispatches menu selections. Most entries call the same listener the matching button uses,
     * passing a null view. Every id handled here returns true, even when the action ends early;
     * unknown ids return false.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        MainActivity2 activity2 = (MainActivity2) getActivity();
        Context context = activity2;
        boolean consumed = false;

        switch(item.getItemId()) {
            case(R.id.channelItemDetails_menu_browse): {
                browseListener.onClick(null);

                consumed = true;

                break;
            }
            case(R.id.channelItemDetails_menu_contentStyle): {
                contentStyleListener.onClick(null);

                consumed = true;

                break;
            }
            case(R.id.channelItemDetails_menu_copyLink): {
                // Copies the page the WebView currently shows. With no URL or about:blank, the
                // copy is abandoned when PlaybackStateStore.enabled is true; otherwise the current
                // item's primaryUrl from ChannelHolders.createItemCursor is used, and a missing
                // item also abandons the copy.
                String link = webView.getUrl();

                consumed = true;

                if((null == link) || (0 >= link.length()) || (true == "about:blank".equals(link))) {
                    if(true == AppHelper.PlaybackStateStore.enabled) {
                        AnalyticsLogger.logWarn("vjGX6Uddzn6hcMhFMjq4kwee", "ChannelItemDetails", "copyLink", "this.mWebView.url:null");

                        Log.w(logTag, "print:this.mWebView.url:null:vjGX6Uddzn6hcMhFMjq4kwee");

                        break;
                    }

                    Result result = ChannelHolders.createItemCursor();
                    BaseItem itemObj = (BaseItem) result.value;

                    if(null == itemObj) {
                        final String msg = "print:" + (result.message) + ":it's value is found null;it will be returned";

                        Log.w(logTag, msg);

                        break;
                    }

                    link = itemObj.primaryUrl;
                }

                // The clip is labelled with the application name, and a short toast confirms the
                // copy.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                String sLabel = context.getString(R.string.application_name);
                ClipData cd = ClipData.newPlainText(sLabel, link);

                cm.setPrimaryClip(cd);

                Toast.makeText(context, R.string.message_info_link_copied, Toast.LENGTH_SHORT).show();

                break;
            }
            // Asks which data to clear. The negative button runs ResetChannelsListener (labelled
            // cache), the neutral one ResetAppDataListener (labelled both), and the positive one
            // ClearCookiesListener (labelled cookies). The application context is used when the
            // fragment is detached.
            case(R.id.channelItemDetails_menu_deleteCacheAndCookie): {
                final DialogInterface.OnClickListener deleteAppDataListener = new ResetAppDataListener(this, activity2);
                final DialogInterface.OnClickListener deleteWebCacheListener = new ResetChannelsListener(this, activity2);
                final DialogInterface.OnClickListener deleteWebCookieListener = new ClearCookiesListener(activity2);

                if(null == context)
                    context = AppHelper.AppContextHolder.appContext;

                AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setMessage(context.getText(R.string.message_info_confirmDeleteCacheAndCookies));
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.button_cache), deleteWebCacheListener);
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getText(R.string.button_both), deleteAppDataListener);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.button_cookies), deleteWebCookieListener);
                alertDialog.show();

                consumed = true;

                break;
            }
            case(R.id.channelItemDetails_menu_email): {
                emailListener.onClick(null);

                consumed = true;

                break;
            }
            case(R.id.channelItemDetails_menu_markDeleted): {
                getMarkDeletedListener().onClick(null);

                consumed = true;

                break;
            }
            case(R.id.channelItemDetails_menu_markRead): {
                markReadListener.onClick(null);

                consumed = true;

                break;
            }
            case(R.id.channelItemDetails_menu_markStarred): {
                markStarredListener.onClick(null);

                consumed = true;

                break;
            }
            case(R.id.channelItemDetails_menu_next): {
                nextListener.onClick(null);

                consumed = true;

                break;
            }
            case(R.id.channelItemDetails_menu_previous): {
                previousListener.onClick(null);

                consumed = true;

                break;
            }
            case(R.id.channelItemDetails_menu_refresh): {
                refreshListener.onClick(null);

                consumed = true;

                break;
            }
            case(R.id.channelItemDetails_menu_share): {
                shareListener.onClick(null);

                consumed = true;

                break;
            }
            // Flips the offline web content preference and mirrors it in the checkbox; the
            // webCacheEnabled field is reread from the preference only in onResume.
            case(R.id.channelItemDetails_menu_webCache): {
                if(true == PreferenceStore.ToggleSettings.isUseOfflineWebContent().booleanValue()) {
                    PreferenceStore.ToggleSettings.setUseOfflineWebContent(Boolean.FALSE);

                    if(null != webCacheMenuItem)
                        webCacheMenuItem.setChecked(false);
                } else {
                    PreferenceStore.ToggleSettings.setUseOfflineWebContent(Boolean.TRUE);

                    if(null != webCacheMenuItem)
                        webCacheMenuItem.setChecked(true);
                }

                consumed = true;

                break;
            }
            default:
                break;
        }

        return(consumed);
    }

    /**
     * Captures the menu items and syncs them with the current item each time the menu is prepared.
     * The content style entry shows the web icon and the show-RSS title, checked, when
     * PlaybackStateStore.enabled is true, and the RSS icon and show-web title, unchecked,
     * otherwise.
     */
    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        Context context;

        if(null != (contentStyleMenuItem = menu.findItem(R.id.channelItemDetails_menu_contentStyle))) {
            if(true == AppHelper.PlaybackStateStore.enabled) {
                context = getContext();

                contentStyleMenuItem.setIcon(ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableExtraContentWebSmallInverse,
                        context, "R.attr.myDrawableExtraContentWebSmallInverse"));
                contentStyleMenuItem.setTitle(R.string.menu_item_showRssContent);
                contentStyleMenuItem.setChecked(true);
            } else {
                context = getContext();

                contentStyleMenuItem.setIcon(ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableExtraContentRssSmallInverse,
                        context, "R.attr.myDrawableExtraContentRssSmallInverse"));
                contentStyleMenuItem.setTitle(R.string.menu_item_showWebContent);
                contentStyleMenuItem.setChecked(false);
            }
        }

        // A local copy, so the predicted type below never changes ChannelHolders.cursorAdapterType
        // itself.
        int cursorAdapterType = ChannelHolders.cursorAdapterType;

        // an unknown cursor adapter type is predicted once, then handled by the next pass
        for(int i = 0; i < 2; i++) {
            if(2 == cursorAdapterType) {
                BaseItem channelItem;

                if(null != (markStarredMenuItem = menu.findItem(R.id.channelItemDetails_menu_markStarred))) {
                    if(null != (channelItem = (ChannelItem) ChannelHolders.channelHolder.getValue())) {
                        // The starred flag is read from the database each time rather than from
                        // the cached item; 0 shows unstarred and any other value shows starred.
                        final int starred = ChannelItemService.queryIntField(new TransactionManager(1), ItemDao.table.newDefaultItem(), channelItem.id.longValue()).intValue();

                        setStarredState((0 == starred) ? 0 : 1);
                    } else {
                        final String msg = ChannelHolders.channelItemKey + "'s value null";

                        AnalyticsLogger.logWarn("ff8syVYSpcgJSBHRmBWAg3mF", "ChannelItemDetails", ChannelHolders.channelItemKey, msg);

                        Log.w(logTag, "print:" + msg + ":ff8syVYSpcgJSBHRmBWAg3mF");
                    }
                }

                markReadMenuItem = menu.findItem(R.id.channelItemDetails_menu_markRead);

                if(null != (markDeletedMenuItem = menu.findItem(R.id.channelItemDetails_menu_markDeleted)))
                    markDeletedMenuItem.setVisible(true);

                // When the menu has none of the three status entries, the status buttons are left
                // alone.
                if((null == markStarredMenuItem) && (null == markReadMenuItem) && (null == markDeletedMenuItem))
                    break;

                if(null != (channelItem = (ChannelItem) ChannelHolders.channelHolder.getValue())) {
                    // Passes the item's layoutType, so read and deleted controls reflect its
                    // stored status.
                    ChannelItemUtils.updateStatusButtons(this, channelItem.layoutType);
                } else {
                    final String msg = ChannelHolders.channelItemKey + "'s value null";

                    AnalyticsLogger.logWarn("Usuj6r9C3DPFS5CujNYkbZKX", "ChannelItemDetails", ChannelHolders.channelItemKey, msg);

                    Log.w(logTag, "print:" + msg + ":Usuj6r9C3DPFS5CujNYkbZKX");
                }

                break;
            } else if(1 == cursorAdapterType) {
                if(null == (markDeletedMenuItem = menu.findItem(R.id.channelItemDetails_menu_markDeleted)))
                    break;

                markDeletedMenuItem.setVisible(true);

                BaseItem archiveItem = (ArchiveItem) ChannelHolders.archiveHolder.getValue();

                if(null != archiveItem) {
                    // An archive layoutType of 0 shows the delete action, any other value the undo
                    // action; the button is enabled in both cases.
                    setDeletedButtonState((0 == archiveItem.layoutType) ? 0 : 1);
                    setDeletedButtonsEnabled(true);
                } else {
                    final String msg = ChannelHolders.archiveItemKey + "'s value null";

                    AnalyticsLogger.logWarn("BnkDACJyVBQwG2x5NWPUmGS6", "ChannelItemDetails", ChannelHolders.archiveItemKey, msg);

                    Log.w(logTag, "print:" + msg + ":BnkDACJyVBQwG2x5NWPUmGS6");
                }

                break;
            } else {
                // Without a host activity an unknown adapter type cannot be predicted, so it
                // throws.
                if(null == getActivity()) {
                    final String msg = "unknown cursor adapter type (" + ChannelHolders.cursorAdapterType + ")";

                    AnalyticsLogger.logError("JcymbB5M6VpVGwAPCNaccCjq", "UnsupportedOperation", "itemCursor", msg);

                    throw(new UnsupportedOperationException(msg + " at JcymbB5M6VpVGwAPCNaccCjq"));
                }

                final ChannelObj channel = LabelChannelHelper.getBoundedChannel();

                if(null == channel) {
                    final String msg = "unknown cursor adapter type (" + ChannelHolders.cursorAdapterType + ")";

                    AnalyticsLogger.logError("qkuyeSKmURf7dyxHyEBxHZQL", "UnsupportedOperation", "itemCursor", msg);

                    throw(new UnsupportedOperationException(msg + " at qkuyeSKmURf7dyxHyEBxHZQL"));
                }

                final int currentChannelType = channel.channelType;
                int predictedAdapterType;

                // Channel type 1 maps to the archive adapter (1) only when the channel is the
                // starred label, otherwise to 2; types 16, 32 and 256 map to 2; any other type
                // throws.
                switch(currentChannelType) {
                    case 1: {
                        predictedAdapterType = ((true == StarredLabel.getStarredLabelId().equals(channel.id)) ? 1 : 2);

                        break;
                    }
                    case 16:
                    case 32:
                    case 256: {
                        predictedAdapterType = 2;

                        break;
                    }
                    default: {
                        final String msg = "unknown channel type (" + currentChannelType + ")";

                        AnalyticsLogger.logError("4ug5N6ZXkRaQKbuYvnWWxDgB", "UnsupportedOperation", "LabelChannelObj", msg);

                        throw(new UnsupportedOperationException(msg + " at 4ug5N6ZXkRaQKbuYvnWWxDgB"));
                    }
                }

                final String msg = "predicted cursor adapter type to be " + predictedAdapterType + " instead of " + (ChannelHolders.cursorAdapterType);

                AnalyticsLogger.logWarn("QV7vrBThmUM6yNZNBPRPj5GX", "ChannelItemDetails", "itemCursor", msg);

                Log.w(logTag, "print:" + msg + ":QV7vrBThmUM6yNZNBPRPj5GX");

                cursorAdapterType = predictedAdapterType;
            }
        }

        // The offline web content checkbox mirrors the preference on every preparation.
        if(null != (webCacheMenuItem = menu.findItem(R.id.channelItemDetails_menu_webCache))) {
            if(true == PreferenceStore.ToggleSettings.isUseOfflineWebContent().booleanValue())
                webCacheMenuItem.setChecked(true);
            else
                webCacheMenuItem.setChecked(false);
        }
    }

    /**
     * Logs a screen view, rereads the offline preference, and dispatches the active holder when
     * its work is done, which delivers any data that arrived while the fragment was paused. A
     * WebView with paused timers is resumed at once; otherwise ResumeWebViewRunnable is posted
     * with no delay so it runs after this method returns.
     */
    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsLogger.logScreenView(getActivity(), "ItemDetailsFragment");

        webCacheEnabled = PreferenceStore.ToggleSettings.isUseOfflineWebContent();

        switch(ChannelHolders.cursorAdapterType) {
            case 1: {
                final ObservableHolder observable = ChannelHolders.archiveHolder;

                if(true == observable.isDone()) // resume deferred referencing of cursor data
                    observable.dispatch();

                break;
            }
            case 2: {
                final ObservableHolder observable = ChannelHolders.channelHolder;

                if(true == observable.isDone()) // resume deferred referencing of cursor data
                    observable.dispatch();

                break;
            }
            default: {
                // An unknown adapter type throws only when ChannelHolders.cursorAdapter is set;
                // with no adapter the switch falls through and resume continues.
                if(null != ChannelHolders.cursorAdapter) {
                    final String msg = "unknown cursor adapter type (" + ChannelHolders.cursorAdapterType + ")";

                    AnalyticsLogger.logError("TMCK2mFSd5DByWw55MqkgvFE", "UnsupportedOperation", "itemCursor", msg);

                    throw(new UnsupportedOperationException(msg + " at TMCK2mFSd5DByWw55MqkgvFE"));
                }
            }
        }

        if(true == timersPaused) {
            if(null != webView) {
                webView.resumeTimers();
                webView.onResume();
            }

            timersPaused = false;
        } else if(null != webView) {
            webView.postDelayed(new ResumeWebViewRunnable(webView), 0L);
        }
    }

    /**
     * Builds the view state after inflation: playback defaults, fade animation, button wiring,
     * WebView settings, navigation visibility through refresh, then observer registration. The
     * order matters, since refresh and the observer expect the fields to be assigned.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        if(null != savedInstanceState)
            AppHelper.AppContextHolder.init(BeeReader.instance); // ensures referencing of currently active app context

        // Playback defaults are written on a fresh create, or on a recreate that finds the store
        // empty: step 1, mode 0, state 0, direction 1.
        if((null == savedInstanceState) || (true == AppHelper.PlaybackStateStore.values.isEmpty())) {
            AppHelper.PlaybackStateStore.put(1, AppHelper.PlaybackStateStore.playStepKey);
            AppHelper.PlaybackStateStore.put(0, AppHelper.PlaybackStateStore.playModeKey);
            AppHelper.PlaybackStateStore.put(0, AppHelper.PlaybackStateStore.playStateKey);
            AppHelper.PlaybackStateStore.put(1, AppHelper.PlaybackStateStore.playDirectionKey);
        }

        final View layoutView = getView();

        if(null == layoutView) {
            Log.w(ChannelItemUtils.TAG, "print:layoutView:null:it will be returned");
        } else {
            // Fades from fully opaque to fully transparent over 5 seconds after a 2 second delay,
            // and stays transparent afterwards because fill-after is set.
            fadeAnimation = new AlphaAnimation(1.0f, 0.0f);

            fadeAnimation.setInterpolator(new LinearInterpolator()); // draw at same pace
            fadeAnimation.setStartOffset(2000L); // delay in ms
            fadeAnimation.setDuration(5000L); // fade in ms
            fadeAnimation.setFillAfter(true);
            fadeAnimation.setRepeatMode(Animation.REVERSE);

            toolbar = (LinearLayout) layoutView.findViewById(R.id.channelItemDetails_toolbar);

            controlPanel = (RelativeLayout) layoutView.findViewById(R.id.channelItemDetails_controlPanel);
            controlPanelTopBar = (LinearLayout) layoutView.findViewById(R.id.channelItemDetails_controlPanel_topBar);
            controlPanelBottomBar = (LinearLayout) layoutView.findViewById(R.id.channelItemDetails_controlPanel_bottomBar);

            // A single long-click listener is shared by every toolbar and control panel button.
            LongClickCopyListener summaryCopyListener = new LongClickCopyListener(this);
            ArrayList controlPanelViews = this.controlPanelViews;

            AppCompatImageView button;

            // Each action has a toolbar and a control panel button wired to the same listener.
            // Toolbar buttons are kept in fields only where a state setter needs them (read,
            // deleted, starred, email), while each control panel button found is also added to
            // controlPanelViews.
            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_toolbar_previous);
            if(null != button) {
                button.setOnClickListener(previousListener);
                button.setOnLongClickListener(summaryCopyListener);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_controlPanel_previous);
            controlPanelPreviousButton = button;
            if(null != button) {
                button.setOnClickListener(previousListener);
                button.setOnLongClickListener(summaryCopyListener);

                controlPanelViews.add(button);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_toolbar_next);
            if(null != button) {
                button.setOnClickListener(nextListener);
                button.setOnLongClickListener(summaryCopyListener);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_controlPanel_next);
            controlPanelNextButton = button;
            if(null != button) {
                button.setOnClickListener(nextListener);
                button.setOnLongClickListener(summaryCopyListener);

                controlPanelViews.add(button);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_toolbar_refresh);
            if(null != button) {
                button.setOnClickListener(refreshListener);
                button.setOnLongClickListener(summaryCopyListener);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_controlPanel_refresh);
            if(null != button) {
                button.setOnClickListener(refreshListener);
                button.setOnLongClickListener(summaryCopyListener);

                controlPanelViews.add(button);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_toolbar_browse);
            if(null != button) {
                button.setOnClickListener(browseListener);
                button.setOnLongClickListener(summaryCopyListener);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_controlPanel_browse);
            if(null != button) {
                button.setOnClickListener(browseListener);
                button.setOnLongClickListener(summaryCopyListener);

                controlPanelViews.add(button);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_toolbar_markRead);
            toolbarMarkReadButton = button;
            if(null != button) {
                button.setOnClickListener(markReadListener);
                button.setOnLongClickListener(summaryCopyListener);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_controlPanel_markRead);
            controlPanelMarkReadButton = button;
            if(null != button) {
                button.setOnClickListener(markReadListener);
                button.setOnLongClickListener(summaryCopyListener);

                controlPanelViews.add(button);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_toolbar_markDeleted);
            toolbarMarkDeletedButton = button;
            if(null != button) {
                // The delete listener type is fixed by cursorAdapterType at this point; when the
                // type is still unknown, a DispatchingClickListener is installed and decides on
                // its first click.
                button.setOnClickListener(getMarkDeletedListener());
                button.setOnLongClickListener(summaryCopyListener);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_controlPanel_markDeleted);
            controlPanelMarkDeletedButton = button;
            if(null != button) {
                button.setOnClickListener(getMarkDeletedListener());
                button.setOnLongClickListener(summaryCopyListener);

                controlPanelViews.add(button);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_toolbar_markStarred);
            toolbarMarkStarredButton = button;
            if(null != button) {
                button.setOnClickListener(markStarredListener);
                button.setOnLongClickListener(summaryCopyListener);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_controlPanel_markStarred);
            controlPanelMarkStarredButton = button;
            if(null != button) {
                button.setOnClickListener(markStarredListener);
                button.setOnLongClickListener(summaryCopyListener);

                controlPanelViews.add(button);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_toolbar_email);
            toolbarEmailButton = button;
            if(null != button) {
                button.setOnClickListener(emailListener);
                button.setOnLongClickListener(summaryCopyListener);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_controlPanel_email);
            controlPanelEmailButton = button;
            if(null != button) {
                button.setOnClickListener(emailListener);
                button.setOnLongClickListener(summaryCopyListener);

                controlPanelViews.add(button);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_toolbar_share);
            if(null != button) {
                button.setOnClickListener(shareListener);
                button.setOnLongClickListener(summaryCopyListener);
            }

            button = (AppCompatImageView) layoutView.findViewById(R.id.channelItemDetails_controlPanel_share);
            if(null != button) {
                button.setOnClickListener(shareListener);
                button.setOnLongClickListener(summaryCopyListener);

                controlPanelViews.add(button);
            }

            progressBar = (ProgressBar) layoutView.findViewById(R.id.progressBar);

            webView = (WebView) layoutView.findViewById(R.id.channelItemDetails_description);
            if(null != webView) {
                webView.setScrollbarFadingEnabled(true);
                webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

                // The chrome client and the page client both receive the fragment, so their
                // callbacks can update its fields such as pageLoaded and customViewShowing.
                webView.setWebChromeClient(new ChannelItemUtils.CustomViewChromeClient(this));
                webView.setWebViewClient(new ChannelItemUtils.ItemWebViewClient(this));

                WebSettings settings = webView.getSettings();
                // Saves the WebView's default user-agent string into the preference keys built for
                // all channels.
                String sUserAgentDefault = settings.getUserAgentString();
                ChannelObj channelObj = ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext);
                String[] keys = PreferenceStore.getKeyList(channelObj, PrefDefaults.PrefTable.userAgentString);

                PreferenceStore.setString(sUserAgentDefault, keys);

                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

                settings.setAllowFileAccess(true); // non-default
                settings.setAllowFileAccessFromFileURLs(false); // default
                settings.setAllowUniversalAccessFromFileURLs(false); // default
                // Media needs a user gesture unless the play-media-automatically channel setting
                // is on.
                settings.setMediaPlaybackRequiresUserGesture(!(PreferenceStore.ChannelSettings.isPlayMediaAuto()));
                settings.setDatabaseEnabled(true);

                settings.setDomStorageEnabled(true); // non-default
                settings.setGeolocationEnabled(true); // non-default
                settings.setSupportZoom(true); // non-default, enables zoom controls
                settings.setBuiltInZoomControls(true); // non-default
                settings.setDisplayZoomControls(false); // non-default, hides zoom controls
                settings.setUseWideViewPort(true); // non-default, scans all metas
                settings.setLoadWithOverviewMode(true); // non-default

                // Mixed http and https content is always allowed, and the WebView also accepts
                // third-party cookies.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                CookieManager cookieManager = CookieManager.getInstance();

                cookieManager.setAcceptCookie(true);
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }
        }

        // Navigation visibility is applied only with a host activity; otherwise the miss is logged
        // and the controls keep their layout defaults.
        if(null == getActivity()) {
            final String msg = "print:hostActivity:null:QzkEznxuTQQbdmh2Hv4JAKpX";

            AnalyticsLogger.logWarn("QzkEznxuTQQbdmh2Hv4JAKpX", "ChannelItemDetails", "getActivity", "hostActivity:null");

            Log.w(logTag, msg);
        } else {
            LabelChannelHelper.getBoundedChannel();
            refresh();
        }

        ObservableHolder observableHolder;

        // Picks the holder for the current adapter type. An unknown type throws when
        // ChannelHolders.cursorAdapter is set; otherwise the method returns without observing
        // anything.
        switch(ChannelHolders.cursorAdapterType) {
            case 1:
                observableHolder = ChannelHolders.archiveHolder;

                break;
            case 2:
                observableHolder = ChannelHolders.channelHolder;

                break;
            default: {
                if(null != ChannelHolders.cursorAdapter) {
                    final String msg = "unknown cursor adapter type (" + ChannelHolders.cursorAdapterType + ") during " + (null == savedInstanceState ? "create" : "recreate");

                    AnalyticsLogger.logError("UdWtRj3rZ3pHnc74NBF6hyfq", "UnsupportedOperation", "itemCursor", msg);

                    throw(new UnsupportedOperationException(msg + " at UdWtRj3rZ3pHnc74NBF6hyfq"));
                }

                return;
            }
        }

        observableHolder.addObserver(dataObserver);
    }

    /**
     * Applies the navigation controls preference as bit flags: bit 1 shows the toolbar, but only
     * in portrait and with a host activity, and bit 2 shows the control panel. Example: 3 shows
     * both in portrait, 2 shows only the panel, 0 hides both.
     */
    @Override
    public final void refresh() {
        int flags = PreferenceStore.NumericSettings.getNavigationControls();
        final View toolbar = this.toolbar;
        final View controlPanel = this.controlPanel;

        // bit 1 shows the toolbar (portrait only), bit 2 shows the control panel
        if(null != toolbar) {
            if(1 == (flags & 1)) {
                final AppCompatActivity activity = (AppCompatActivity) getActivity();

                if(null != activity) {
                    final Resources resources = activity.getResources();

                    if(true == resources.getBoolean(R.bool.isOrientationPortrait))
                        toolbar.setVisibility(View.VISIBLE);
                    else
                        toolbar.setVisibility(View.GONE);
                } else
                    toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }

        if(2 == (flags & 2)) {
            // The touch listener that animates the control panel is installed only while the panel
            // is shown and removed when it is hidden.
            if(null != controlPanel)
                controlPanel.setOnTouchListener(new ChannelItemUtils.TouchAnimationListener(this));

            if(null != controlPanelTopBar)
                controlPanelTopBar.setVisibility(View.VISIBLE);

            if(null != controlPanelPreviousButton)
                controlPanelPreviousButton.setVisibility(View.VISIBLE);

            if(null != controlPanelNextButton)
                controlPanelNextButton.setVisibility(View.VISIBLE);

            if(null != controlPanelBottomBar)
                controlPanelBottomBar.setVisibility(View.VISIBLE);
        } else {
            if(null != controlPanel)
                controlPanel.setOnTouchListener(null);

            if(null != controlPanelTopBar)
                controlPanelTopBar.setVisibility(View.GONE);

            if(null != controlPanelPreviousButton)
                controlPanelPreviousButton.setVisibility(View.GONE);

            if(null != controlPanelNextButton)
                controlPanelNextButton.setVisibility(View.GONE);

            if(null != controlPanelBottomBar)
                controlPanelBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a complete HTML page for the item. Type 1 is for in-app display, with a font size
     * from the preferences, an image-resizing script and an author line; type 2 is for the emailed
     * file, with a medium font, a fixed date format and a read-more link. Other types throw.
     * Without a host activity an empty builder is returned.
     */
    public final StringBuilder buildHtml(BaseItem itemObj, int buildType) {
        final StringBuilder sb = new StringBuilder(itemObj.bodyUrl.length() + 1024);
        final MainActivity2 activity2 = (MainActivity2) getActivity();
        // Key for the item's extra fields; every extras lookup below uses this layout kind.
        final Integer layoutKind = 1;

        if(null == activity2) {
            final String msg = (true == isDetached()) ? "failed to buildHtml as fragment has been detached"
                    : "failed to buildHtml as activity is found null";

            AnalyticsLogger.logWarn("RZ5Sb8jj6aTmXGMERErJXLAp", "ChannelItemDetails", "webView", msg);

            Log.w(logTag, "print:" + msg + ":RZ5Sb8jj6aTmXGMERErJXLAp");

            return(sb);
        }

        String primaryLink = itemObj.primaryUrl;
        String bodyLink;

        {
            Uri uri = (true == TextUtils.isEmpty(primaryLink)) ? null : Uri.parse(primaryLink);

            if(null == uri) {
                bodyLink = "";
            } else {
                bodyLink = (-1 == uri.getPort()) ? (uri.getScheme()) + "://" + (uri.getHost()) : (uri.getScheme()) + "://" + (uri.getHost()) + ":" + (uri.getPort());
            }
        }
        int fontSize = PreferenceStore.NumericSettings.getWebViewFontSize(ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext));
        // Font size in points: baseTextScale times the preference percentage, rounded. Example: a
        // base of 12 with a preference of 150 gives round(18.0) = 18.
        float fontScale = Math.round(FontScale.baseTextScale * fontSize / 100f);

        sb.append("<html><head><base href='");
        sb.append(bodyLink);
        sb.append("' /><meta http-equiv='CACHE-CONTROL' content='PUBLIC' /><meta http-equiv='CONTENT-TYPE' content='text/html; charset=UTF-8' /><meta name='viewport' content='width=device-width,initial-scale=1,minimum-scale=1,user-scalable=yes' /><style type='text/css'>.cardHeading{margin:0;padding:2pt 5pt 2pt 5pt;background-color:");

        final int headingColor;

        // In night mode the heading gets a deep orange background and black text; in day mode only
        // a light blue background is written, so the heading text keeps its inherited color.
        if(true == activity2.getResources().getBoolean(R.bool.isNightModeActivated)) {
            sb.append(ResourceUtils.colorToHex(activity2, R.color.material_deepOrange50));
            sb.append(";color:");

            headingColor = R.color.material_black;
        } else {
            headingColor = R.color.material_lightBlue50;
        }

        sb.append(ResourceUtils.colorToHex(activity2, headingColor));
        sb.append(";}.cardContent{padding:5pt;}.container{display:table;min-height:50pt;width:100%;}.element{display:table-cell;vertical-align:middle;}.timestamp{color:");

        final String bodyColor;

        // Both modes give the body the blue window background color. Night mode also sets a deep
        // orange timestamp, blue links and white body text, while day mode uses a dark blue
        // timestamp.
        if(true == activity2.getResources().getBoolean(R.bool.isNightModeActivated)) {
            sb.append(ResourceUtils.colorToHex(activity2, R.color.material_deepOrange500));
            sb.append(";font-size:small;vertical-align:bottom;}\na:link{color:");
            sb.append(ResourceUtils.colorToHex(activity2, R.color.material_blue500));
            sb.append(";}\nbody { background-color:");
            sb.append(ResourceUtils.colorToHex(activity2, R.color.blue_windowBackground));
            sb.append("; color:");

            bodyColor = ResourceUtils.colorToHex(activity2, R.color.material_white);
        } else {
            sb.append(ResourceUtils.colorToHex(activity2, R.color.material_blue800));
            sb.append(";font-size:small;vertical-align:bottom;}\nbody{ background-color:");

            bodyColor = ResourceUtils.colorToHex(activity2, R.color.blue_windowBackground);
        }

        sb.append(bodyColor);
        sb.append(";");

        // Only the font size differs by type; the branch throws for any other type before anything
        // more is appended.
        if(1 == buildType)
            sb.append(" font-size:").append((int) fontScale).append("pt;");
        else if(2 == buildType)
            sb.append(" font-size:medium;");
        else {
            final String msg = "unknown build type (" + buildType + ")";

            AnalyticsLogger.logError("yYP7NTW6956TMpbws7vdmVkG", "UnsupportedOperation", "itemDetailsFragment", msg);

            throw(new UnsupportedOperationException(msg + " at yYP7NTW6956TMpbws7vdmVkG"));
        }

        sb.append(" overflow:auto; text-align:left; word-wrap:break-word; word-break:normal;}img{ max-width:100%; height:auto;}</style>");

        if(1 == buildType) {
            // For type 1, resizeImgs runs on load. Images and videos get width 100% and lose their
            // height, except those whose src holds feedburner.com/ past its first character.
            // Iframes wider than the screen are narrowed to the screen width less 12 pixels,
            // keeping their aspect: 800 by 450 on a 400 pixel screen becomes 388 by ceil(218.25) =
            // 219.
            sb.append("<script language='javascript'>function resizeImgs() {const TAGS=['IMG','VIDEO'];for(var x=0; x<2; x++) {var mixed=document.getElementsByTagName(TAGS[x]);for(var i=0; i<mixed.length; i++) {sSrc=mixed[i].getAttribute('src');if(0<sSrc.indexOf('feedburner.com/')) {continue;}mixed[i].setAttribute('width','100%');mixed[i].removeAttribute('height');}}var iframes=document.getElementsByTagName('IFRAME');for(var i=0; i<iframes.length; i++) {sWidth=iframes[i].getAttribute('width');if(null==sWidth) {continue;}if('100%'==sWidth) {continue;}nWidth=parseInt(sWidth);nHeight=iframes[i].getAttribute('height');if(nWidth>window.screen.width) {iframes[i].setAttribute('width', (window.screen.width-6*2));iframes[i].setAttribute('height', Math.ceil(nHeight * (window.screen.width-6*2) / nWidth));}}}</script></head><body style='margin:0;' onload='resizeImgs();'>");
        } else if(2 == buildType) {
            sb.append("</head><body style='margin:0;'>");
        } else {
            final String msg = "unknown build type (" + buildType + ")";

            AnalyticsLogger.logError("FEyqWNGKzBGXXxqcMsqsVUvz", "UnsupportedOperation", "itemDetailsFragment", msg);

            throw(new UnsupportedOperationException(msg + " at FEyqWNGKzBGXXxqcMsqsVUvz"));
        }

        String contentText;
        final int payloadKind;

        // The fallback text is used when present (payloadKind 1); otherwise the body text is used
        // (payloadKind 2), and only that case lists the extra links below.
        if(true == TextUtils.isEmpty(contentText = itemObj.fallbackUrl)) {
            contentText = itemObj.bodyUrl;

            payloadKind = 2;
        } else
            payloadKind = 1;

        // the attachment is shown on top when it is an image
        String imageUrl = itemObj.imageUrl;
        String attachedImageUrl;
        int attachmentPending;
        boolean insertImage;

        // An attachment counts as an image by its source type when one is set, or else by its URL.
        // An image attachment is shown at the top (attachmentPending 0); any other attachment is
        // left to be offered as a link later (attachmentPending 1).
        if((null != imageUrl) && (0 != imageUrl.length())) {
            final String sSourceType = itemObj.sourceUrl;

            attachedImageUrl = "";

            if(true == (true == TextUtils.isEmpty(sSourceType) ? AppConstants.isImageUrl(imageUrl) : AppConstants.isImageType(sSourceType))) {
                insertImage = true;
                attachmentPending = 0;
                attachedImageUrl = imageUrl;
            } else {
                insertImage = false;
                attachmentPending = 1;
            }
        } else {
            attachedImageUrl = "";
            imageUrl = "";
            insertImage = false;
            attachmentPending = 1;
        }

        // otherwise an image is looked up among the extra fields
        int linksPending;
        String headerImageUrl;

        // Without an image attachment, a header image is looked up in the extras: key 785 first,
        // then the 20/21 URL and type pair, then the 16/17 pair, each pair accepted only when it
        // names an image. When nothing fits, linksPending stays 1 and the header URL falls back to
        // the empty attachedImageUrl.
        if(false == insertImage) {
            Map<Long, Object> extras = (Map) itemObj.getExtras().get(layoutKind);

            if(null == extras)
                extras = new HashMap<>(0);

            headerImageUrl = (String) extras.get(785L);

            if(true == TextUtils.isEmpty(headerImageUrl)) {
                String linkType;

                headerImageUrl = (String) extras.get(20L);
                linkType = (String) extras.get(21L);

                if((false == TextUtils.isEmpty(headerImageUrl))
                        && (true == (true == TextUtils.isEmpty(linkType) ? AppConstants.isImageUrl(headerImageUrl) : AppConstants.isImageType(linkType)))) {
                    insertImage = true;
                    linksPending = 0;
                } else {
                    headerImageUrl = (String) extras.get(16L);
                    linkType = (String) extras.get(17L);

                    if((false == TextUtils.isEmpty(headerImageUrl))
                            && (true == (true == TextUtils.isEmpty(linkType) ? AppConstants.isImageUrl(headerImageUrl) : AppConstants.isImageType(linkType)))) {
                        insertImage = true;
                        linksPending = 0;
                    } else {
                        linksPending = 1;
                        headerImageUrl = attachedImageUrl;
                    }
                }
            } else {
                insertImage = true;
                linksPending = 0;
            }
        } else {
            linksPending = 1;
            headerImageUrl = attachedImageUrl;
        }

        if(true == insertImage) {
            // Skips the header image when the content already holds its file name, taken after the
            // last slash: a header ending in /pics/a.jpg is dropped if the content contains a.jpg.
            // With no slash, or only a leading one, the image is kept.
            final int searchIdx = ((null == headerImageUrl) ? -1 : headerImageUrl.lastIndexOf("/"));

            // skip the image if the content already shows it
            if(0 < searchIdx)
                insertImage = !contentText.contains(headerImageUrl.substring(searchIdx + 1));

            if(true == insertImage) {
                sb.append("<div><img width='100%' src='");
                sb.append(headerImageUrl);
                // If the image fails to load, the handler clears itself so it cannot fire again,
                // shrinks the image to 1 by 1 and swaps its source for an inline data image.
                sb.append("' onerror=\"this.onerror=null;this.width=1;this.height=1;this.src='data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABAQMAAAAl21bKAAAAA1BMVEUAAACnej3aAAAAAXRSTlMAQObYZgAAAApJREFUCNdjYAAAAAIAAeIhvDMAAAAASUVORK5CYII=';\"></div>");
            }
        }

        if(1 == buildType) {
            // Type 1 heading: the summary, then either the date alone or a table with the channel
            // label on the left and the date on the right, when the computed label is not empty.
            final String sAuthor = LabelChannelHelper.computeChannelLabel(activity2, PreferenceStore.NumericSettings.getChannelListSorting(), itemObj);

            sb.append("<div class='container'><h3 class='cardHeading element'>");

            if(true == TextUtils.isEmpty(sAuthor)) {
                sb.append(itemObj.summary);
                sb.append("</h3></div><div class='cardHeading timestamp' style='padding-left:5pt;'>");
                sb.append(ChannelItemUtils.formatItemDate(activity2, itemObj.date));
                sb.append("</div><div class='cardContent'>");
            } else {
                sb.append(itemObj.summary);
                sb.append("</h3></div><table style='border-collapse:collapse;width:100%;'><tr><td class='cardHeading timestamp' style='width:55%;padding-left:5pt;text-align:left;'>");
                sb.append(sAuthor);
                sb.append("</td><td class='cardHeading timestamp' style='width:45%;padding-right:5pt;text-align:right;'>");
                sb.append(ChannelItemUtils.formatItemDate(activity2, itemObj.date));
                sb.append("</td></tr></table><div class='cardContent'>");
            }
        } else if(2 == buildType) {
            // Type 2 uses the item's own label and a fixed English yyyy/MM/dd HH:mm date instead
            // of the app's date formatting.
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);

            sb.append("<div class='container'><h3 class='cardHeading element'>");
            sb.append(itemObj.summary);
            sb.append("</h3></div><table class='cardContent' style='border-collapse:collapse;width:100%;'><tr><td class='cardHeading timestamp' style='width:55%;padding-left:5pt;text-align:left;'>");
            sb.append(itemObj.label);
            sb.append("</td><td class='cardHeading timestamp' style='width:45%;padding-right:5pt;text-align:right;'>");
            sb.append(dateFormat.format(itemObj.date));
            sb.append("</td></tr></table><div class='cardContent'>");
        } else {
            final String msg = "unknown build type (" + buildType + ")";

            AnalyticsLogger.logError("RfAMGPu6XJc2edbzd6WYZrTy", "UnsupportedOperation", "itemDetailsFragment", msg);

            throw(new UnsupportedOperationException(msg + " at RfAMGPu6XJc2edbzd6WYZrTy"));
        }

        sb.append("<div>");
        sb.append(contentText);

        // With body content, a pending non-image attachment is linked, and, when no header image
        // came from the extras, the item's extra links are listed. With fallback content, only the
        // attachment is linked, and only when its file name is not already in the content.
        if(2 == payloadKind) {
            if((1 == attachmentPending) && (false == TextUtils.isEmpty(imageUrl)))
                appendAttachmentLink(itemObj, buildType, sb);

            if(1 == linksPending) {
                final String contentLink = itemObj.getExtraString(layoutKind, 16L);
                final Map<Long, Object> fields = (Map) itemObj.getExtras().get(layoutKind);
                // The link count comes from extras key 1; when it is missing but the key 16 link
                // exists, one link is assumed. Links and their types are read through the
                // idsOffset0 and idsOffset1 key tables at the same index.
                Integer linkCount = ((null != fields) ? (Integer) fields.get(1L) : null);

                if((null == linkCount) && (false == TextUtils.isEmpty(contentLink)))
                    linkCount = 1;

                if((null != linkCount) && (0 < linkCount.intValue())) {
                    sb.append("<div style='text-align:center;margin:0pt 5pt 5pt 0pt; padding:10pt 0pt 10pt 0pt;'>");

                    for(int i = 0; i < linkCount.intValue(); i++) {
                        final String link = itemObj.getExtraString(layoutKind, BaseItem.ItemLayoutKinds.ItemIdGroups.idsOffset0[i]);

                        // A link equal to the attachment URL, ignoring case, is skipped since the
                        // attachment is handled separately.
                        if(true == imageUrl.equalsIgnoreCase(link))
                            continue;

                        final String sExtLinkType = itemObj.getExtraString(layoutKind, BaseItem.ItemLayoutKinds.ItemIdGroups.idsOffset1[i]);
                        final String anchorText; // null for an inline image

                        // Without a type the link is classified by URL, otherwise by type: audio
                        // gets a listen anchor, video a play anchor, images are shown inline, and
                        // anything else a download anchor. An image equal to the key 16 link is
                        // skipped when the header image was inserted.
                        if(true == TextUtils.isEmpty(sExtLinkType)) {
                            if(true == AppConstants.isAudioUrl(link))
                                anchorText = activity2.getString(R.string.channelItemDetails_html_clickToListen);
                            else if(true == AppConstants.isImageUrl(link)) {
                                if(insertImage && contentLink.equalsIgnoreCase(link))
                                    continue;

                                anchorText = null;
                            } else if(true == AppConstants.isVideoUrl(link))
                                anchorText = activity2.getString(R.string.channelItemDetails_html_clickToPlay);
                            else
                                anchorText = activity2.getString(R.string.channelItemDetails_html_clickToDownload);
                        } else if(true == sExtLinkType.toLowerCase(Locale.ENGLISH).startsWith("audio"))
                            anchorText = activity2.getString(R.string.channelItemDetails_html_clickToListen);
                        else if(true == AppConstants.isImageType(sExtLinkType)) {
                            if(insertImage && contentLink.equalsIgnoreCase(link))
                                continue;

                            anchorText = null;
                        } else if(true == AppConstants.isVideoType(sExtLinkType))
                            anchorText = activity2.getString(R.string.channelItemDetails_html_clickToPlay);
                        else
                            anchorText = activity2.getString(R.string.channelItemDetails_html_clickToDownload);

                        // A null anchor text marks an inline image, written as an img tag instead
                        // of an anchor.
                        if(null == anchorText) {
                            sb.append("<img style='margin:0pt;' src='");
                            sb.append(link);
                            sb.append("'><br/>");
                        } else {
                            sb.append("<a href='");
                            sb.append(link);
                            sb.append("'>");
                            sb.append(anchorText);
                            sb.append("</a><br/>");
                        }
                    }

                    sb.append("</div>");
                }
            }
        } else if((1 == attachmentPending) && (false == TextUtils.isEmpty(imageUrl))
                && (!contentText.contains(imageUrl.substring(imageUrl.lastIndexOf("/") + 1)))) {
            appendAttachmentLink(itemObj, buildType, sb);
        }

        sb.append("</div></div>");

        // Only the emailed page gets a read-more link to primaryUrl; type 1 adds nothing, and
        // other types throw.
        if(2 == buildType) {
            sb.append("<br/><div style='margin:0pt 5pt 0pt 5pt;text-align:left;'>");
            sb.append("<a href='");
            sb.append(itemObj.primaryUrl);
            sb.append("' target='_blank'>");
            sb.append(activity2.getText(R.string.text_readMore));
            sb.append("</a>");
            sb.append("</div><br/>");
        } else if(1 != buildType) {
            final String msg = "unknown build type (" + buildType + ")";

            AnalyticsLogger.logError("NE9qbEgTbYApjfkD4GyPERgU", "UnsupportedOperation", "itemDetailsFragment", msg);

            throw(new UnsupportedOperationException(msg + " at NE9qbEgTbYApjfkD4GyPERgU"));
        }

        // Scrolls the page to the top once the body has been parsed.
        sb.append("<script language='javascript'>");
        sb.append("window.scrollTo(0,0);");
        sb.append("</script>");
        sb.append("</body></html>");

        final int bufferSize = sb.length();

        // Logs the finished page in 200-character slices; a 450-character page is logged as 0 to
        // 200, 200 to 400 and 400 to 450.
        for(int i = 0; i < bufferSize; i += 200) {
            final String mark;

            if(i + 200 > bufferSize)
                mark = sb.substring(i);
            else
                mark = sb.substring(i, i + 200);

            Log.e(logTag, "error:retObj:" + mark);
        }

        return sb;
    }

    /**
     * Appends a centred link to the item's attachment. The link text is chosen from the source
     * type when one is set, or else from the URL: audio gives a listen label, an image an img tag
     * inside the link, video a play label, anything else a download label. Unknown build types
     * throw.
     */
    public final void appendAttachmentLink(BaseItem itemObj, int buildType, StringBuilder sb) {
        Context attachmentContext = (MainActivity2) getActivity();

        if(null == attachmentContext)
            attachmentContext = AppHelper.AppContextHolder.appContext;

        final String sAttachment = itemObj.imageUrl;
        String sSourceType = itemObj.sourceUrl;
        final String sAttachmentText;

        if(true == (TextUtils.isEmpty(sSourceType))) {
            if(true == (AppConstants.isAudioUrl(sAttachment)))
                sAttachmentText = attachmentContext.getString(R.string.channelItemDetails_html_clickToListen);
            else if(true == (AppConstants.isImageUrl(sAttachment)))
                sAttachmentText = "<img src='" + sAttachment + "'>";
            else if(true == (AppConstants.isVideoUrl(sAttachment)))
                sAttachmentText = attachmentContext.getString(R.string.channelItemDetails_html_clickToPlay);
            else
                sAttachmentText = attachmentContext.getString(R.string.channelItemDetails_html_clickToDownload);
        } else if(true == (sSourceType.toLowerCase(Locale.ENGLISH).startsWith("audio")))
            sAttachmentText = attachmentContext.getString(R.string.channelItemDetails_html_clickToListen);
        else if(true == (AppConstants.isImageType(sSourceType)))
            sAttachmentText = "<img src='" + sAttachment + "'>";
        else if(true == (AppConstants.isVideoType(sSourceType)))
            sAttachmentText = attachmentContext.getString(R.string.channelItemDetails_html_clickToPlay);
        else
            sAttachmentText = attachmentContext.getString(R.string.channelItemDetails_html_clickToDownload);

        // For type 1 the href is the attachment URL, then a percent-encoded || separator, then the
        // source type; type 2 links to the plain attachment URL.
        if(1 == buildType) {
            sb.append("<div style='text-align:center; margin:0pt 5pt 5pt 0pt; padding:10pt 0pt 20pt 0pt;'>");
            sb.append("<a href='");
            sb.append(sAttachment);
            sb.append("%7C%7C");
            sb.append(sSourceType);
        } else if(2 == buildType) {
            sb.append("<div style='text-align:center; margin:0pt 5pt 5pt 0pt; padding:10pt 0pt 10pt 0pt;'>");
            sb.append("<a href='");
            sb.append(sAttachment);
        } else {
            final String msg = "unknown build type (" + buildType + ")";

            AnalyticsLogger.logError("GhW6cnJ6GpHzCBbSwFj7cexR", "UnsupportedOperation", "itemDetailsFragment", msg);

            throw(new UnsupportedOperationException(msg + " at GhW6cnJ6GpHzCBbSwFj7cexR"));
        }

        sb.append("'>");
        sb.append(sAttachmentText);
        sb.append("</a>");
        sb.append("</div>");
    }

    /**
     * A configuration change blanks the page in the WebView.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(null != webView)
            webView.loadUrl("about:blank");
    }

    /**
     * Adds the fragment to the host's refresh listeners unless an entry with the same hashCode is
     * already there, so repeated attaches do not register it twice; without a host activity or
     * listener list nothing is added.
     */
    public final void registerWithHostActivity() {
        MainActivity2 hostActivity = (MainActivity2) getActivity();

        if(null == hostActivity) {
            final String msg = "print:hostActivity:null:UEAcgV9kjUES7dWhLHPEqRyY";

            AnalyticsLogger.logWarn("UEAcgV9kjUES7dWhLHPEqRyY", "ChannelItemDetails", "getActivity", "hostActivity:null");

            Log.w(logTag, msg);
        } else {
            ArrayList listeners = hostActivity.refreshListeners;

            if(null != listeners) {
                boolean match = false;
                final int hash = hashCode();

                for(Object record: listeners) {
                    if(hash == record.hashCode()) {
                        match = true;

                        break;
                    }
                }

                if(false == match)
                    listeners.add(this);
            }
        }
    }

    /**
     * Synchronized lazy creation of the delete listener: adapter type 1 gives the archive version,
     * 2 the channel version, and any other type a dispatcher that chooses on its first click. The
     * instance is kept afterwards even if the adapter type changes. DispatchingClickListener locks
     * the same fragment monitor.
     */
    public final synchronized View.OnClickListener getMarkDeletedListener() {
        if(null == markDeletedListener) {
            final int cursorAdapterType = ChannelHolders.cursorAdapterType;

            markDeletedListener = (1 == cursorAdapterType ?
                    new MarkDeletedPrimaryClickListener(this) :
                    (2 == cursorAdapterType ?
                            new MarkDeletedClickListener(this) : new DispatchingClickListener(this)));
        }

        return markDeletedListener;
    }

    /**
     * Starts an ItemNavigationThread with false as its flag; the navigation listeners start the
     * same thread with true.
     */
    public final void startContentLoader() {
        new ChannelItemUtils.ItemNavigationThread(this, false).start();
    }

    /**
     * Loads HTML once any pending blanking has finished. While loadingPending is true and retries
     * remain, it reposts itself every 250 ms with one less retry; when retries run out it loads
     * anyway. Example: niRetry 4 waits at most about a second. The data is loaded with an empty
     * base URL.
     */
    public final void loadHtmlWithRetry(final WebView webView,
                                  final String html,
                                  final int niRetry) {
        if(null == webView) {
            final String msg = "webView null at iteration (" + niRetry +  ")";

            AnalyticsLogger.logWarn("z8rtRdXQ6w8wJ6sNXNEz9Ldk", "ChannelItemDetails", "webView", msg);
            Log.w(logTag, "print:" + (msg) + ":z8rtRdXQ6w8wJ6sNXNEz9Ldk");
        } else if((0 != niRetry) && (true == loadingPending)) {
            // retry until the pending page closing has finished
            webView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    loadHtmlWithRetry(webView,
                            html,
                            niRetry-1);
                }
            }, 250L);
        } else {
            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        }
    }

    /**
     * Same waiting scheme as loadHtmlWithRetry, ending in a plain loadUrl of the given URL.
     */
    public final void loadUrlWithRetry(final WebView webView,
                                  final String url,
                                  final int niRetry) {
        if(null == webView) {
            final String msg = "webView null at iteration (" + niRetry +  ")";

            AnalyticsLogger.logWarn("bdcGbXKjwaSh8y4NCX7hx4jB", "ChannelItemDetails", "webView", msg);
            Log.w(logTag, "print:" + (msg) + ":bdcGbXKjwaSh8y4NCX7hx4jB");
        } else if((0 != niRetry) && (true == loadingPending)) {
            // retry until the pending page closing has finished
            webView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    loadUrlWithRetry(webView,
                            url,
                            niRetry-1);
                }
            }, 250L);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Shows the deleted state on the menu item and both delete buttons, after storing it under the
     * removal state key. State 1 shows the undo icon and label and checks the item; state 0 shows
     * the delete action. Any other value is reported and throws UnsupportedOperationException.
     */
    public final void setDeletedButtonState(int status) {
        Context context;
        CharSequence contentDesc;

        final boolean activated;
        final int icon;

        AppHelper.PlaybackStateStore.put(status, AppHelper.PlaybackStateStore.removalStateKey);

        context = (AppCompatActivity) getActivity();

        if(null == context)
            context = AppHelper.AppContextHolder.appContext;

        switch(status) {
            case 1:
                activated = true;

                icon = ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableExtraActionUndeleteSmallInverse,
                        context, "R.attr.myDrawableExtraActionUndeleteSmallInverse");

                contentDesc = context.getText(R.string.menu_item_markUndo);

                break;
            case 0:
                activated = false;

                icon = ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableMarkDeletedSmallInverse,
                        context, "R.attr.myDrawableMarkDeletedSmallInverse");

                contentDesc = context.getText(R.string.menu_item_markDeleted);

                break;
            default: {
                final String msg = String.format(Locale.ENGLISH, "unknown button state (%d)", status);

                AnalyticsLogger.logError("xKR28g9VZnDwRtjAykkK8Zs7", "UnsupportedOperation", "itemDetailsFragment", msg);

                throw(new UnsupportedOperationException(msg + " at xKR28g9VZnDwRtjAykkK8Zs7"));
            }
        }

        if(null != markDeletedMenuItem) {
            MenuItem menuItem = markDeletedMenuItem;

            menuItem.setIcon(icon);
            menuItem.setTitle(contentDesc);
            menuItem.setChecked(activated);
        }

        if(null != toolbarMarkDeletedButton) {
            View view = toolbarMarkDeletedButton;

            view.setSelected(activated);
            view.setContentDescription(contentDesc);
        }

        if(null != controlPanelMarkDeletedButton) {
            View view = controlPanelMarkDeletedButton;

            view.setSelected(activated);
            view.setContentDescription(contentDesc);
        }
    }

    /**
     * Enables or disables the delete menu item and both delete buttons together.
     */
    public final void setDeletedButtonsEnabled(boolean enabled) {
        if(null != markDeletedMenuItem)
            markDeletedMenuItem.setEnabled(enabled);

        if(null != toolbarMarkDeletedButton)
            toolbarMarkDeletedButton.setEnabled(enabled);

        if(null != controlPanelMarkDeletedButton)
            controlPanelMarkDeletedButton.setEnabled(enabled);
    }

    /**
     * As with the star controls, only View.VISIBLE shows the menu item, while the buttons take the
     * given value.
     */
    public final void setDeletedButtonsVisibility(int visibility) {
        if(null != markDeletedMenuItem)
            markDeletedMenuItem.setVisible(visibility == View.VISIBLE);

        if(null != toolbarMarkDeletedButton)
            toolbarMarkDeletedButton.setVisibility(visibility);

        if(null != controlPanelMarkDeletedButton)
            controlPanelMarkDeletedButton.setVisibility(visibility);
    }

    /**
     * Shows the read state on the menu item and both read buttons, after storing it under the
     * status state key. State 1 (read) offers the mark-fresh action and checks the item; state 0
     * offers mark read. Other values throw.
     */
    public final void setReadButtonState(int status) {
        Context context;
        CharSequence contentDesc;

        final boolean activated;
        final int icon;

        AppHelper.PlaybackStateStore.put(status, AppHelper.PlaybackStateStore.statusStateKey);

        context = (AppCompatActivity) getActivity();

        if(null == context)
            context = AppHelper.AppContextHolder.appContext;

        switch(status) {
            case 1:
                activated = true;

                icon = ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableToggleCheckBoxSmallInverse,
                        context, "R.attr.myDrawableToggleCheckBoxSmallInverse");

                contentDesc = context.getText(R.string.menu_item_markFresh);

                break;
            case 0:
                activated = false;

                icon = ResourceUtils.resolveAttributeResourceId(R.attr.myDrawableToggleCheckBoxOutlineSmallInverse,
                        context, "R.attr.myDrawableToggleCheckBoxOutlineSmallInverse");

                contentDesc = context.getText(R.string.menu_item_markRead);

                break;
            default: {
                final String msg = String.format(Locale.ENGLISH, "unknown button state (%d)", status);

                AnalyticsLogger.logError("CAR5LgLuC8H5DJ9P7VtVHcfS", "UnsupportedOperation", "itemDetailsFragment", msg);

                throw(new UnsupportedOperationException(msg + " at CAR5LgLuC8H5DJ9P7VtVHcfS"));
            }
        }

        if(null != markReadMenuItem) {
            MenuItem menuItem = markReadMenuItem;

            menuItem.setIcon(icon);
            menuItem.setTitle(contentDesc);
            menuItem.setChecked(activated);
        }

        if(null != toolbarMarkReadButton) {
            View view = toolbarMarkReadButton;

            view.setSelected(activated);
            view.setContentDescription(contentDesc);
        }

        if(null != controlPanelMarkReadButton) {
            View view = controlPanelMarkReadButton;

            view.setSelected(activated);
            view.setContentDescription(contentDesc);
        }
    }

    /**
     * Hides or shows the read controls the same way the other visibility setters do.
     */
    public final void setReadButtonsVisibility(int visibility) {
        if(null != markReadMenuItem)
            markReadMenuItem.setVisible(visibility == View.VISIBLE);

        if(null != toolbarMarkReadButton)
            toolbarMarkReadButton.setVisibility(visibility);

        if(null != controlPanelMarkReadButton)
            controlPanelMarkReadButton.setVisibility(visibility);
    }

    /**
     * Emails the current item as an HTML attachment. The page is built with buildHtml type 2,
     * written to a temporary file in the app's files folder, and offered through a chooser using a
     * FileProvider URI. A missing item, a missing context, an unwritable folder or low space ends
     * the action early.
     */
    public static final class EmailClickListener implements View.OnClickListener {
        public static final String logTag = "com.daldebex.mobile.android.beeReader.ui.fragment.f." + EmailClickListener.class.getSimpleName();

        public final ChannelItemDetailsFragment fragment;

        public EmailClickListener(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            Result result = ChannelHolders.createItemCursor();
            BaseItem itemObj = (BaseItem) result.value;

            if(null == itemObj) {
                final String msg = "print:" + (result.message) + ":it's value is found null;it will be returned";

                Log.w(logTag, msg);

                return;
            }

            Context context = (AppCompatActivity) fragment.getActivity();

            if(null == context)
                context = AppHelper.AppContextHolder.appContext;

            if(null == context) {
                final String msg = "print:context:null;it will be returned";

                Log.w(logTag, msg);

                return;
            }

            // resolve the app working folder
            final File filesDir = AppHelper.AppContextHolder.appContext.getFilesDir();
            String folderPath = null;
            String sText = null;

            // The folder must be writable and have more than 100 free blocks; the check counts
            // blocks, not bytes, so with 4096-byte blocks it needs a little over 400 KB. Either
            // failure leaves folderPath null and shows its message as a toast.
            if(!filesDir.canWrite()) {
                sText = AppHelper.AppContextHolder.appContext.getString(R.string.message_error_storageNotWritable) + " for " + filesDir.getPath();

                AnalyticsLogger.logWarn("tgGjjpaHfj3v5hwMQvD7jYPq", "SystemResource", "getAppWorkingFolder", sText);

                Log.w("com.daldebex.mobile.android.beeReader.a", "print:" + sText + ":tgGjjpaHfj3v5hwMQvD7jYPq");
            } else {
                final String path = filesDir.getPath();
                final long availableBlocks = new StatFs(path).getAvailableBlocksLong();

                if(100L < availableBlocks) {
                    folderPath = path;
                } else {
                    sText = AppHelper.AppContextHolder.appContext.getString(R.string.message_error_storageSpaceRunningLow);

                    Log.w("com.daldebex.mobile.android.beeReader.a", "print:niAvailableBlocks:" + availableBlocks + ";" + sText);
                }
            }

            if(null == folderPath) {
                Toast.makeText(context, sText, Toast.LENGTH_SHORT).show();

                return;
            }

            File destinationFolder = new File(folderPath);
            File[] files = destinationFolder.listFiles();

            // the first part of the filename is the creation date; older html files are deleted
            if(null != files) {
                final Date nowD = new Date();

                for(File fileToBeChecked: files) {
                    String sFileName = fileToBeChecked.getName();

                    if((true == TextUtils.isEmpty(sFileName)) || (!sFileName.endsWith(".html")))
                        continue;

                    String sCreationDate = sFileName.substring(0, 12);
                    Date creationD = null;

                    try {
                        // The shared timestamp format is locked while parsing, since other threads
                        // may use it too.
                        synchronized(DateUtils2.fileTimestampFormat) {
                            creationD = DateUtils2.fileTimestampFormat.parse(sCreationDate);
                        }
                    } catch (ParseException e) {
                        final String msg = "unparsable fileName, " + (sCreationDate);

                        AnalyticsLogger.logError("bJBZdh9sETsp6rSXJkBWwuas", "WebResource", AnalyticsLogger.describeException(e), msg);

                        Log.e("i3.b", "error:" + msg + ":bJBZdh9sETsp6rSXJkBWwuas");
                        Log.e("i3.b", "error:" + AppConstants.stackTraceOf(e));
                    }

                    if((null != creationD) && (3.0 < (nowD.getTime() - creationD.getTime()) / 86400000L))
                        IoUtils.deleteFile(fileToBeChecked);
                }
            }

            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra(Intent.EXTRA_SUBJECT, (String) itemObj.summary);

            // share using a temporary html file
            BufferedWriter fOut = null;
            FileOutputStream fOS = null;
            File file;

            try {
                // The file name starts with the current timestamp and a dash, which the purge
                // above parses on later runs; createTempFile adds its own unique part before the
                // .html suffix.
                file = File.createTempFile(DateUtils2.formatNow() + "-", ".html", destinationFolder);

                fOS = new FileOutputStream(file);
                fOut = new BufferedWriter(new OutputStreamWriter(fOS, "UTF-8"));

                // The byte order mark is written straight to the file stream, while the writer's
                // text stays buffered until it is closed, so the mark ends up first in the file.
                fOS.write(new byte[]{(byte)0xEF, (byte)0xBB, (byte)0xBF}); // UTF-8 byte order mark

                fOut.write(fragment.buildHtml(itemObj, 2).toString());
            } catch(Exception e) {
                final String msg = "failed to send email as attachment";

                AnalyticsLogger.logError("fnenFnujqZLeamvEvEDz5xku", "SystemResource", AnalyticsLogger.describeException(e), msg);

                Log.e(logTag, "error:" + msg + ":fnenFnujqZLeamvEvEDz5xku");
                Log.e(logTag, "error:" + AppConstants.stackTraceOf(e));

                // A failure while writing stops the action without sharing anything; finally
                // closes the writer first, flushing its text, then the stream, ignoring close
                // errors.
                return;
            } finally {
                if(null != fOut) {
                    try {
                        fOut.close();
                    } catch(IOException e) {
                    }
                }

                if(null != fOS) {
                    try {
                        fOS.close();
                    } catch(IOException e) {
                    }
                }
            }

            intent.setType("application/mime");
            // The file is shared through the app's FileProvider authority, and the read-permission
            // flag lets the chosen app open it.
            intent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context, "com.daldebex.mobile.android.beeReader.ui.provider.CustomFileProvider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            CharSequence title = context.getText(R.string.text_sendAttachmentVia);

            try {
                // With no app able to take the intent, an email-client-missing toast is shown
                // instead.
                context.startActivity(Intent.createChooser(intent, title));
            } catch(ActivityNotFoundException e) {
                final String msg = "failed to pick an email client";

                AnalyticsLogger.logError("e6rEmFhH5c3gFCqHCd8ueKb4", "SystemService", AnalyticsLogger.describeException(e), msg);

                Log.e(logTag, "error:" + msg + ":e6rEmFhH5c3gFCqHCd8ueKb4");
                Log.e(logTag, "error:" + AppConstants.stackTraceOf(e));

                sText = context.getString(R.string.message_error_emailClientNotInstalled);

                Toast.makeText(context, sText, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shares a title and link as text. A real page in the WebView supplies its title and URL; with
     * none, the share is abandoned when PlaybackStateStore.enabled is true, otherwise the current
     * item's summary and primaryUrl are used. When ShareHelper reports no target, a toast says so.
     */
    public static final class ShareLinkClickListener implements View.OnClickListener {
        public static final String logTag = "com.daldebex.mobile.android.beeReader.ui.fragment.f." + ShareLinkClickListener.class.getSimpleName();

        public final ChannelItemDetailsFragment fragment;

        public ShareLinkClickListener(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            Context context = (AppCompatActivity) fragment.getActivity();

            if(null == context)
                context = AppHelper.AppContextHolder.appContext;

            if(null == context) {
                final String msg = "print:context:null;it will be returned";

                Log.w(logTag, msg);

                return;
            }

            final WebView webView = fragment.webView;

            if(null == webView) {
                final String msg = "print:this.mWebView:null;it will be returned";

                Log.w(logTag, msg);

                return;
            }

            String title, link;
            String sCurrentUrl = webView.getUrl();

            if((null != sCurrentUrl) && (0 < sCurrentUrl.length()) && (true != "about:blank".equals(sCurrentUrl))) {
                title = webView.getTitle();
                link = sCurrentUrl;
            } else if(true == AppHelper.PlaybackStateStore.enabled) {
                final String msg = "print:this.mWebView.url:null:88vumH7tdsLa2p7j7qXkcKgX";

                AnalyticsLogger.logWarn("88vumH7tdsLa2p7j7qXkcKgX", "ChannelItemDetails", "shareLink", "this.mWebView.url:null");

                Log.w(logTag, msg);

                return;
            } else {
                Result result = ChannelHolders.createItemCursor();
                BaseItem itemObj = (BaseItem) result.value;

                if (null == itemObj) {
                    final String msg = "print:" + (result.message) + ":it's value is found null;it will be returned";

                    Log.w(logTag, msg);

                    return;
                }

                title = itemObj.summary;
                link = itemObj.primaryUrl;
            }

            if(!ShareHelper.shareText(context, title, link).enabled) {
                final String sText = context.getString(R.string.message_error_targetAppNotInstalled);

                Toast.makeText(context, sText, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets the playback step to -1 even when no navigation follows. In mode 0 it starts an
     * ItemNavigationThread to move to the previous item; in any other mode it only shows a
     * play-backward toast.
     */
    public static final class PreviousClickListener implements View.OnClickListener {
        public final ChannelItemDetailsFragment fragment;

        public PreviousClickListener(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            AppHelper.PlaybackStateStore.put(-1, AppHelper.PlaybackStateStore.playStepKey);

            if(((Integer) AppHelper.PlaybackStateStore.get(AppHelper.PlaybackStateStore.playModeKey)).intValue() == 0) {
                new ChannelItemUtils.ItemNavigationThread(fragment, true).start();
            } else {
                Context context = fragment.getActivity();

                if(null == context)
                    context = AppHelper.AppContextHolder.appContext;

                Toast.makeText(context, context.getString(R.string.channelItemDetails_message_playBackward), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Mirror of PreviousClickListener with step +1 and a play-forward toast.
     */
    public static final class NextClickListener implements View.OnClickListener {
        public final ChannelItemDetailsFragment fragment;

        public NextClickListener(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            Context context = fragment.getActivity();

            if(null == context)
                context = AppHelper.AppContextHolder.appContext;

            AppHelper.PlaybackStateStore.put(1, AppHelper.PlaybackStateStore.playStepKey);

            if(((Integer) AppHelper.PlaybackStateStore.get(AppHelper.PlaybackStateStore.playModeKey)).intValue() == 0) {
                new ChannelItemUtils.ItemNavigationThread(fragment, true).start();
            } else {
                Toast.makeText(context, context.getString(R.string.channelItemDetails_message_playForward), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Toggles the read flag of the current channel item and updates the buttons. Statuses 1 and 2
     * report the item as read and 4 as fresh; 0, 8 and 16777216 throw IllegalStateException, any
     * other value UnsupportedOperationException. When the toggle fails, only an item whose
     * layoutType is 16777216 is still processed, with a deleted-physically toast.
     */
    public static final class MarkReadClickListener implements View.OnClickListener {
        public static final String logTag = "com.daldebex.mobile.android.beeReader.ui.fragment.f." + MarkReadClickListener.class.getSimpleName();

        public final ChannelItemDetailsFragment fragment;

        public MarkReadClickListener(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            AppCompatActivity hostActivity = (AppCompatActivity) fragment.getActivity();
            Context context = hostActivity;

            if(null == context)
                context = AppHelper.AppContextHolder.appContext;

            ChannelItem channelItem = (ChannelItem) ChannelHolders.channelHolder.getValue();

            if(null == channelItem) {
                final String msg = "print:" + ChannelHolders.channelItemKey + ":it's value is found null;it will be returned";

                Log.w(logTag, msg);

                return;
            }

            Result result = ChannelItemUtils.toggleItemRead(channelItem);
            boolean proceed = false;

            if(true == (result.enabled)) {
                // The toggle result carries the new status as the first element of an int array.
                final int status = ((int[])(result.value))[0];
                final int textId;

                switch(status) {
                    case 1:
                    case 2:
                        textId = R.string.channelItemDetails_message_itemRead;

                        break;
                    case 4:
                        textId = R.string.channelItemDetails_message_itemFresh;

                        break;
                    case 0:
                    case 8:
                    case 16777216: {
                        final String msg = String.format(Locale.ENGLISH, "unexpected item status (0x%08X)", status);

                        AnalyticsLogger.logError("v4ESzLJjYJFFnXxHc6j6TWmn", "IllegalState", "ChannelItem", msg);

                        throw(new IllegalStateException(msg + " at v4ESzLJjYJFFnXxHc6j6TWmn"));
                    }
                    default: {
                        final String msg = String.format(Locale.ENGLISH, "unknown item status (0x%08X)", status);

                        AnalyticsLogger.logError("GRA8drAW3cPq32r6ydLEBJcp", "UnsupportedOperation", "ChannelItem", msg);

                        throw(new UnsupportedOperationException(msg + " at GRA8drAW3cPq32r6ydLEBJcp"));
                    }
                }

                ChannelItemUtils.updateStatusButtons(fragment, status);

                // The confirmation toast appears only when bit 1 of the navigation controls
                // preference is clear, that is, when the toolbar is not enabled.
                if(1 != (PreferenceStore.NumericSettings.getNavigationControls() & 1))
                    Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();

                proceed = true;
            } else if(16777216 == channelItem.layoutType) {
                final int status = channelItem.layoutType;

                ChannelItemUtils.updateStatusButtons(fragment, status);

                Toast.makeText(context, R.string.channelItemDetails_message_itemDeletedPhysically, Toast.LENGTH_SHORT).show();

                proceed = true;
            }

            if(true != proceed)
                return;

            // After a change, the action bar titles are rebuilt from the current cursor row and
            // the item list is refreshed; without a host activity this is skipped and logged.
            if(null != hostActivity) {
                MainActivity2 activity2 = (MainActivity2)(hostActivity);
                String[] titles = ChannelItemUtils.buildChannelTitles(activity2, (CursorRow) ChannelHolders.cursorHolder.getValue());

                activity2.updateActionBarTitle(titles[0], R.id.drawer_flow_channelItemListFragment, titles[1]);
                activity2.refreshItemList();
            } else {
                AnalyticsLogger.logWarn("rDQVEZPXaP3DxzV86Jdq86L7", "ChannelItemDetails", "getActivity", "hostActivity:null");

                final String msg = "print:hostActivity:null:rDQVEZPXaP3DxzV86Jdq86L7";

                Log.w(logTag, msg);
            }
        }
    }

    /**
     * Toggles the starred flag of the current channel item. The transaction manager and item table
     * are created once per listener and reused on each click. A new status of 0 or 1 updates the
     * star controls; any other status throws.
     */
    public static final class MarkStarredClickListener implements View.OnClickListener {
        public static final String logTag = "com.daldebex.mobile.android.beeReader.ui.fragment.f." + MarkStarredClickListener.class.getSimpleName();

        public final TransactionManager starredFilter = new TransactionManager(1);
        public final TrackTable itemRepository = ItemDao.table.newDefaultItem();
        public final ChannelItemDetailsFragment fragment;

        public MarkStarredClickListener(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            AppCompatActivity hostActivity = (AppCompatActivity) fragment.getActivity();
            Context context = hostActivity;

            if(null == context)
                context = AppHelper.AppContextHolder.appContext;

            ChannelItem channelItem = (ChannelItem) ChannelHolders.channelHolder.getValue();

            if(null == channelItem) {
                final String msg = "print:" + ChannelHolders.channelItemKey + ":it's value is found null;it will be returned";

                Log.w(logTag, msg);

                return;
            }

            Result result = ChannelItemUtils.toggleItemStarred(starredFilter, itemRepository, channelItem);

            boolean proceed = false;

            if(true == (result.enabled)) {
                final int status = (Integer) result.value;
                final int textId;

                switch(status) {
                    case 0:
                        fragment.setStarredState(0);

                        textId = R.string.channelItemDetails_message_itemUnstarred;

                        break;
                    case 1:
                        fragment.setStarredState(1);

                        textId = R.string.channelItemDetails_message_itemStarred;

                        break;
                    default: {
                        final String msg = "unknown item starred (" + status + ")";

                        AnalyticsLogger.logError("ewYyHJ9e85bGMxmv6U9zFtvz", "UnsupportedOperation", "ChannelItem", msg);

                        throw(new UnsupportedOperationException(msg + " at ewYyHJ9e85bGMxmv6U9zFtvz"));
                    }
                }

                if(1 != (PreferenceStore.NumericSettings.getNavigationControls() & 1))
                    Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();

                proceed = true;
            } else {
                // When the toggle fails on an item whose layoutType is 16777216, the controls
                // switch to the deleted state with the delete button disabled; a failed toggle
                // always shows the result message.
                if(16777216 == channelItem.layoutType) {
                    fragment.showDeletedState(false);

                    proceed = true;
                }

                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
            }

            // A processed change refreshes the item list and requires a host activity; without one
            // it throws.
            if(true == proceed) {
                if(null == hostActivity) {
                    AnalyticsLogger.logError("w9NbmBnuE8QEgrwWhypSJ3Ug", "UnsupportedOperation", "update", "hostActivity:null");

                    throw(new UnsupportedOperationException("hostActivity:null at w9NbmBnuE8QEgrwWhypSJ3Ug"));
                }

                ((MainActivity2) hostActivity).refreshItemList();
            }
        }
    }

    /**
     * Opens a link in the browser: the page the WebView shows when it has a real URL, otherwise
     * the current item's primaryUrl, unless PlaybackStateStore.enabled is true, in which case
     * nothing is opened and the miss is logged.
     */
    public static final class BrowseLinkClickListener implements View.OnClickListener {
        public static final String logTag = "com.daldebex.mobile.android.beeReader.ui.fragment.f." + BrowseLinkClickListener.class.getSimpleName();

        public final ChannelItemDetailsFragment fragment;

        public BrowseLinkClickListener(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            Context context = (AppCompatActivity) fragment.getActivity();

            if(null == context)
                context = AppHelper.AppContextHolder.appContext;

            if(null == fragment.webView) {
                final String msg = "print:this.mWebView:null;it will be returned";

                Log.w(logTag, msg);

                return;
            }

            String sCurrentUrl = fragment.webView.getUrl();

            if((null != sCurrentUrl) && (0 < sCurrentUrl.length()) && (true != "about:blank".equals(sCurrentUrl))) {
                ShareHelper.openInBrowser(context, Uri.parse(sCurrentUrl));
            } else if(true == AppHelper.PlaybackStateStore.enabled) {
                final String msg = "print:this.mWebView.url:null:FXayeTL6yajuxfDMhLXfWcLx";

                AnalyticsLogger.logWarn("FXayeTL6yajuxfDMhLXfWcLx", "ChannelItemDetails", "browseLink", "this.mWebView.url:null");

                Log.w(logTag, msg);
            } else {
                Result result = ChannelHolders.createItemCursor();
                BaseItem itemObj = (BaseItem) result.value;

                if (null == itemObj) {
                    final String msg = "print:" + (result.message) + ":it's value is found null;it will be returned";

                    Log.w(logTag, msg);
                } else {
                    ShareHelper.openInBrowser(context, Uri.parse(itemObj.primaryUrl));
                }
            }
        }
    }

    /**
     * Forces a reload of the current item by calling dataObserver.onNotify directly, bypassing the
     * holder. The map asks not to load the cache first and names the link to refresh: the
     * WebView's URL, or pendingUrl when it has none or shows about:blank.
     */
    public static final class RefreshClickListener implements View.OnClickListener {
        public static final String logTag = "com.daldebex.mobile.android.beeReader.ui.fragment.f." + RefreshClickListener.class.getSimpleName();

        public final ChannelItemDetailsFragment fragment;

        public RefreshClickListener(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            final ChannelItemDetailsFragment f = fragment;
            final WebView fWV = f.webView;

            if(null == fWV) {
                final String msg = "print:this.mWebView:null;it will be returned";

                Log.w(logTag, msg);

                return;
            }

            Result result = ChannelHolders.createItemCursor();
            BaseItem itemObj = (BaseItem) result.value;

            if(null == itemObj) {
                final String msg = "print:" + (result.message) + ":it's value is found null;it will be returned";

                Log.w(logTag, msg);

                return;
            }

            final String sCurrentUrl = fWV.getUrl();
            String link =
                    ((null == sCurrentUrl) || (0 >= sCurrentUrl.length()) || (true == "about:blank".equals(sCurrentUrl)) ?
                            f.pendingUrl : sCurrentUrl);
            final HashMap<String,Object> map = new HashMap<>(2);

            map.put("mShouldLoadCacheFirst", Boolean.FALSE);
            map.put("mRefreshLink", link);

            f.dataObserver.onNotify(itemObj, map);
        }
    }

    /**
     * Toggles the deleted flag of a channel item. Status 4 reports an undo; status 8 reports a
     * deletion and marks housekeeping as pending; 0, 1, 2 and 16777216 throw
     * IllegalStateException, and other values UnsupportedOperationException. The buttons are
     * updated through ChannelItemUtils.updateStatusButtons.
     */
    public static final class MarkDeletedClickListener implements View.OnClickListener {
        public static final String logTag = "com.daldebex.mobile.android.beeReader.ui.fragment.f." + MarkDeletedClickListener.class.getSimpleName();

        public final ChannelItemDetailsFragment fragment;

        public MarkDeletedClickListener(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            AppCompatActivity hostActivity = (AppCompatActivity) fragment.getActivity();
            Context context = hostActivity;

            if(null == context)
                context = AppHelper.AppContextHolder.appContext;

            ChannelItem channelItem = (ChannelItem) ChannelHolders.channelHolder.getValue();

            if(null == channelItem) {
                final String msg = "print:" + ChannelHolders.channelItemKey + ":it's value is found null;it will be returned";

                Log.w(logTag, msg);

                return;
            }

            Result result = ChannelItemUtils.toggleItemDeleted(channelItem);
            boolean proceed;

            if(true == (result.enabled)) {
                final int status = (Integer) result.value;
                final int textId;

                switch(status) {
                    case 4:
                        textId = R.string.channelItemDetails_message_itemUndo;

                        break;
                    case 8:
                        PreferenceStore.SyncState.setHousekeepingPending(true);

                        textId = R.string.channelItemDetails_message_itemDeleted;

                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 16777216: {
                        final String msg = String.format(Locale.ENGLISH, "unexpected item status (0x%08X)", status);

                        AnalyticsLogger.logError("tZSJqgxB52zaX7nzCaYaNbum", "IllegalState", "ChannelItem", msg);

                        throw(new IllegalStateException(msg + " at tZSJqgxB52zaX7nzCaYaNbum"));
                    }
                    default: {
                        final String msg = String.format(Locale.ENGLISH, "unknown item status (0x%08X)", status);

                        AnalyticsLogger.logError("LLP9FYLYqBXTZG3MxT4HygFq", "UnsupportedOperation", "ChannelItem", msg);

                        throw(new UnsupportedOperationException(msg + " at LLP9FYLYqBXTZG3MxT4HygFq"));
                    }
                }

                ChannelItemUtils.updateStatusButtons(fragment, status);

                if(1 != (PreferenceStore.NumericSettings.getNavigationControls() & 1))
                    Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();

                proceed = true;
            } else {
                // When the toggle fails, the status is reread from the database and written into
                // the cached item; only 16777216 is accepted, any other value throws, and the
                // buttons show that status with a deleted-physically toast.
                long itemId = channelItem.id;
                final int status = ItemDao.getStatusById(itemId, new TransactionManager(1).readDatabase);

                channelItem.setLayoutAndMode(status);

                if(16777216 != status) {
                    final String msg = String.format(Locale.ENGLISH, "unknown item status (0x%08X)", status);

                    AnalyticsLogger.logError("CdyAmrPutvC7hJMYKHAE6eUq", "UnsupportedOperation", "ChannelItem", msg);

                    throw(new UnsupportedOperationException(msg + " at CdyAmrPutvC7hJMYKHAE6eUq"));
                }

                ChannelItemUtils.updateStatusButtons(fragment, status);

                Toast.makeText(context, R.string.channelItemDetails_message_itemDeletedPhysically, Toast.LENGTH_SHORT).show();

                proceed = false;
            }

            // The item list is refreshed in both outcomes, but the action bar titles are rebuilt
            // only after a successful toggle.
            if(null != hostActivity) {
                MainActivity2 activity2 = (MainActivity2) hostActivity;

                if(true == proceed) {
                    String[] titles = ChannelItemUtils.buildChannelTitles(activity2, (CursorRow) ChannelHolders.cursorHolder.getValue());

                    activity2.updateActionBarTitle(titles[0], R.id.drawer_flow_channelItemListFragment, titles[1]);
                }

                activity2.refreshItemList();
            } else {
                AnalyticsLogger.logWarn("5m88tqmbpR6YjG2EmZkRxHv7", "ChannelItemDetails", "getActivity", "hostActivity:null");

                final String msg = "print:hostActivity:null:5m88tqmbpR6YjG2EmZkRxHv7";

                Log.w(logTag, msg);
            }
        }
    }

    /**
     * Archive version of the delete toggle. Status 0 reports an undo; status 8 reports a deletion
     * and marks the archive as pending; 1, 2, 4 and 16777216 throw IllegalStateException. The
     * delete buttons show state 0 only for status 0, otherwise 1, and stay enabled after a
     * successful toggle.
     */
    public static final class MarkDeletedPrimaryClickListener implements View.OnClickListener {
        public static final String logTag = "com.daldebex.mobile.android.beeReader.ui.fragment.f." + MarkDeletedPrimaryClickListener.class.getSimpleName();

        public final ChannelItemDetailsFragment fragment;

        public MarkDeletedPrimaryClickListener(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            AppCompatActivity hostActivity = (AppCompatActivity) fragment.getActivity();
            Context context = hostActivity;

            if(null == context)
                context = AppHelper.AppContextHolder.appContext;

            ArchiveItem archiveItem = (ArchiveItem) ChannelHolders.archiveHolder.getValue();

            if(null == archiveItem) {
                final String msg = "print:" + ChannelHolders.archiveItemKey + ":it's value is found null;it will be returned";

                Log.w(logTag, msg);

                return;
            }

            Result result = ChannelItemUtils.toggleArchiveItemDeleted(archiveItem);
            boolean proceed;

            if(true == (result.enabled)) {
                final int status = (Integer) result.value;
                final int textId;

                switch(status) {
                    case 0:
                        textId = R.string.channelItemDetails_message_itemUndo;

                        break;
                    case 8:
                        PreferenceStore.SyncState.setArchivePending(true);

                        textId = R.string.channelItemDetails_message_itemDeleted;

                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 16777216: {
                        final String msg = String.format(Locale.ENGLISH, "unexpected item status (0x%08X)", status);

                        AnalyticsLogger.logError("Pnv8FKhLyYvwP8XvHaEDgHTL", "IllegalState", "ChannelItem", msg);

                        throw(new IllegalStateException(msg + " at Pnv8FKhLyYvwP8XvHaEDgHTL"));
                    }
                    default: {
                        final String msg = String.format(Locale.ENGLISH, "unknown item status (0x%08X)", status);

                        AnalyticsLogger.logError("PEtKQd6y4ApBDgTEhEcZkuFL", "UnsupportedOperation", "ChannelItem", msg);

                        throw(new UnsupportedOperationException(msg + " at PEtKQd6y4ApBDgTEhEcZkuFL"));
                    }
                }

                fragment.setDeletedButtonState((0 == status) ? 0 : 1);
                fragment.setDeletedButtonsEnabled(true);

                if(1 != (PreferenceStore.NumericSettings.getNavigationControls() & 1))
                    Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();

                proceed = true;
            } else {
                // When the toggle fails, the status is reread through CursorMapper and stored in
                // the archive item; only 16777216 is accepted, and since it is nonzero the buttons
                // show the undo state, disabled.
                long itemId = archiveItem.id;
                final int status = CursorMapper.getStatusById(itemId, new app.database.DatabaseHelper(1).readDatabase);

                archiveItem.layoutType = status;

                if(16777216 != status) {
                    final String msg = String.format(Locale.ENGLISH, "unknown item status (0x%08X)", status);

                    AnalyticsLogger.logError("7F9gddDv6AZn6XcN9sHK4YJX", "UnsupportedOperation", "ChannelItem", msg);

                    throw(new UnsupportedOperationException(msg + " at 7F9gddDv6AZn6XcN9sHK4YJX"));
                }

                fragment.setDeletedButtonState((0 == status) ? 0 : 1);
                fragment.setDeletedButtonsEnabled(false);

                Toast.makeText(context, R.string.channelItemDetails_message_itemDeletedPhysically, Toast.LENGTH_SHORT).show();

                proceed = false;
            }

            // As in the channel version, the item list is always refreshed when there is a host,
            // and the titles only after success.
            if(null != hostActivity) {
                MainActivity2 activity2 = (MainActivity2) hostActivity;

                if(true == proceed) {
                    String[] titles = ChannelItemUtils.buildChannelTitles(activity2, (CursorRow) ChannelHolders.cursorHolder.getValue());

                    activity2.updateActionBarTitle(titles[0], R.id.drawer_flow_channelItemListFragment, titles[1]);
                }

                activity2.refreshItemList();
            } else {
                AnalyticsLogger.logWarn("37Qy3c8ef2Gs3aMnrtTa9HhE", "ChannelItemDetails", "getActivity", "hostActivity:null");

                final String msg = "print:hostActivity:null:37Qy3c8ef2Gs3aMnrtTa9HhE";

                Log.w(logTag, msg);
            }
        }
    }

    /**
     * Chooses the delete listener on its first click, under the fragment's monitor, from the
     * adapter type current at that moment, and forwards every click to it. An unknown type throws
     * when ChannelHolders.cursorAdapter is set; with no adapter the delegate stays null, the click
     * is ignored, and the choice is tried again on the next click.
     */
    public static final class DispatchingClickListener implements View.OnClickListener {
        public View.OnClickListener delegate = null;

        public final ChannelItemDetailsFragment fragment;

        public DispatchingClickListener(ChannelItemDetailsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            synchronized(fragment) {
                if(null == delegate) {
                    switch(ChannelHolders.cursorAdapterType) {
                        case 1:
                            delegate = new MarkDeletedPrimaryClickListener(fragment);

                            break;
                        case 2:
                            delegate = new MarkDeletedClickListener(fragment);

                            break;
                        default: {
                            if(null != ChannelHolders.cursorAdapter) {
                                final String msg = "unknown cursor adapter type (" + ChannelHolders.cursorAdapterType + ")";

                                AnalyticsLogger.logError("ehp943nXVGJDdjamPJVSspYV", "UnsupportedOperation", "itemCursor", msg);

                                throw(new UnsupportedOperationException(msg + " at ehp943nXVGJDdjamPJVSspYV"));
                            }
                        }
                    }
                }
            }

            if(null != delegate)
                delegate.onClick(v);
        }
    }

    /**
     * Resumes the WebView from the message queue, once the fragment's own resume has returned.
     */
    public static final class ResumeWebViewRunnable implements Runnable {
        public final WebView webView;

        public ResumeWebViewRunnable(WebView webView) {
            this.webView = webView;
        }

        @Override
        public final void run() {
            // Only onResume is called on the WebView here; resumeTimers is called only on the
            // paused path of the fragment's onResume.
            webView.onResume();
        }
    }
}
