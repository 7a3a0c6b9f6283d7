/*
 * Runs in the background to refresh the stored favicon of one label channel, the one whose id is
 * given to the constructor, for each queued load state. For each state it collects candidate URLs:
 * the origins of the channel's description and subtitle, each with /favicon.ico appended, and the
 * primary URL of the first stored item of that channel. It tries these over HTTP in order and
 * reuses per-URL results cached in the state's pages map. A response counts when it starts with a
 * known image signature, or when it is an HTML page whose head names an icon link. The outcome
 * decides whether new image bytes, a raised failure counter or a cleared icon is written back in a
 * database transaction, and a randomized next-fetch date is put on the channel whenever the
 * download loop finishes.
 */
package app.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.i_2;
import androidx.datastore.preferences.protobuf.h_2;
import androidx.datastore.preferences.protobuf.n_2;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;

import app.analytics.AnalyticsLogger;
import app.channel2.ChannelStore;
import app.channel3.BaseChannelItem;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.LoadState;
import app.channel3.Result;
import app.database.JoinQuery2;
import app.database.SqliteOperations;
import app.database.TransactionManager;
import app.db.tables.ItemDao;
import app.db.tables.ItemTable;
import okhttp3.OkHttpClient;
import app.io.IoUtils;
import app.network.CaptivePortalDetector;
import pool.ChannelItemPool;
import app.pool.CursorRow;
import app.util.StringUtils;
import app.util.AppConstants;
import web.resource.WebResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Each input row carries a LoadState as its source, plus a Context and a ConnectivityManager under
 * row keys; the task returns those same states in input order.
 */
public final class FaviconLoader extends AsyncTask<CursorRow<LoadState>, Integer, LoadState[]> {

    /**
     * Only a channel whose id equals this value is updated; a state pointing at any other channel
     * is skipped, both before the downloads and again before anything is saved.
     */
    public final long labelChannelId;
    public final String logPrefix;

    public FaviconLoader(long labelChannelId) {
        super();
        this.labelChannelId = labelChannelId;
        // Pads the id to at least four digits, so 7 gives {0007}, while 12345 stays {12345}
        // without being cut; Locale.ENGLISH keeps the digits ASCII.
        this.logPrefix = String.format(Locale.ENGLISH, "{%04d}", Long.valueOf(labelChannelId));
    }

    @Override
    public final LoadState[] doInBackground(CursorRow<LoadState>[] items) {
        String logPrefix = StringUtils.concat(new StringBuilder(), this.logPrefix, "");
        LoadState[] results = new LoadState[items.length];
        int countOfProcessedItems = 0;
        fetchItems:
        for (CursorRow<LoadState> itemRow : items) {
            // Cancellation is checked before each item, before each channel URL, and before the
            // database lookup, so a timed-out task stops between steps rather than in the middle
            // of a request.
            if (true == this.isCancelled()) {
                Log.w("g3.c", String.format("%s%s", logPrefix, "print:interrupted by timed out"));
                break fetchItems;
            }
            final Context itemContext = (Context) itemRow.getObject(CursorRow.KEY_3);
            final ConnectivityManager cm = (ConnectivityManager) itemRow.getObject(CursorRow.KEY_2);
            LoadState itemState = (LoadState) itemRow.source;
            // The state is recorded in the results before any of the checks below, so skipped
            // items are still returned to the caller.
            results[countOfProcessedItems++] = itemState;
            // A new session is created for each item and replaces the field; the transactions at
            // the end of the loop body use whichever session was created last.
            this.session = new TransactionManager(itemContext, 3);
            ChannelObj itemLabelChannel = itemState.channel;
            if (null == itemLabelChannel) {
                AnalyticsLogger.logWarn("NNw2Up2xQjpTQYE8uZbwvfdW", "WebResource", "LabelChannelObj",
                        "labelChannelObj:null;favicon will not be updated");
                Log.w("g3.c", String.format("%s%s:NNw2Up2xQjpTQYE8uZbwvfdW", logPrefix,
                        "print:labelChannelObj:null;favicon will not be updated"));
                continue;
            }
            // A mismatch means the state's channel is not the one this task was built for, so
            // nothing is fetched or written for it.
            if (this.labelChannelId != itemLabelChannel.id.longValue()) {
                String errMsg = "labelChannelObj(" + this.labelChannelId + "):in use by another instance(" + itemLabelChannel.id
                        + ");favicon will not be updated";
                AnalyticsLogger.logWarn("MacNYR6MrRDRFzsjww29ArNs", "WebResource", "LabelChannelObj", errMsg);
                Log.w("g3.c", logPrefix + "print:" + errMsg + ":MacNYR6MrRDRFzsjww29ArNs");
                continue;
            }
            String urlListLogPrefix = StringUtils.concat(new StringBuilder(), this.logPrefix, "initFavIconUrlList(LabelChannelObj):");
            ArrayList<String> urlList = new ArrayList<>();
            // When containsPathSegment holds for the subtitle, only the description is used as a
            // source URL; otherwise the description comes first and the subtitle second.
            String[] channelUriStrList = true == AppConstants.containsPathSegment(itemLabelChannel.subtitle, "apps", "app")
                    ? new String[]{itemLabelChannel.description}
                    : new String[]{itemLabelChannel.description, itemLabelChannel.subtitle};
            URL channelUri;
            String urlStr;
            extractUrlAuthority:
            for (int indxOfChannelUri = 0; indxOfChannelUri < channelUriStrList.length; indxOfChannelUri++) {
                if (true == this.isCancelled()) {
                    Log.w("g3.c", String.format("%s%s", urlListLogPrefix, "print:interrupted by timed out"));
                    break extractUrlAuthority;
                }
                // An empty or null source string is logged and skipped; the other source string is
                // still tried.
                if (true == TextUtils.isEmpty(channelUriStrList[indxOfChannelUri])) {
                    Log.w("g3.c", h_2.h(urlListLogPrefix, "print:p_labelChannelObj:").append(AppConstants.describeChannel(itemLabelChannel))
                            .append(";it's url (").append(channelUriStrList[indxOfChannelUri])
                            .append(") is either null or empty, so it will be skipped").toString());
                    continue;
                }
                try {
                    // A string that java.net.URL cannot parse is logged and skipped, so one bad
                    // source does not stop the other from being tried.
                    channelUri = new URL(channelUriStrList[indxOfChannelUri]);
                } catch (MalformedURLException e) {
                    final String errName = AnalyticsLogger.describeException(e);
                    Log.e("g3.c", urlListLogPrefix + "error:"
                            + h_2.f(h_2.h(errName, ":"), channelUriStrList[indxOfChannelUri],
                            "Yfva6Wdp86bPDCKEjT9dMXqs", "WebResource", errName)
                            + ":Yfva6Wdp86bPDCKEjT9dMXqs");
                    Log.e("g3.c", urlListLogPrefix + "error:" + AppConstants.stackTraceString(e));
                    continue;
                }
                if (-1 == channelUri.getPort()) {
                    urlStr = new StringBuilder().append(channelUri.getProtocol()).append("://").append(channelUri.getHost()).toString();
                } else {
                    urlStr = new StringBuilder().append(channelUri.getProtocol()).append("://").append(channelUri.getHost()).append(":").append(channelUri.getPort()).toString();
                }
                // The contains checks keep the list free of duplicates, so a description and
                // subtitle on the same origin add only two entries, not four.
                if (false == urlList.contains(urlStr)) {
                    urlList.add(urlStr);
                }
                // The bare origin is queued before its /favicon.ico path, so a page at the site
                // root is tried before the conventional icon file.
                urlStr = String.format("%s/favicon.ico", urlStr);
                if (false == urlList.contains(urlStr)) {
                    urlList.add(urlStr);
                }
            }
            if (false == this.isCancelled()) {
                long channelId = itemLabelChannel.id;
                // This lookup reads through a TransactionManager of its own rather than through
                // the per-item session.
                SQLiteDatabase sdb = new TransactionManager(1).readDatabase;
                JoinQuery2 queryObj = new JoinQuery2(4);
                queryObj.setProjection(n_2.q(ItemDao.plainColumns));
                queryObj.filterChannelId(channelId);
                Cursor cur = SqliteOperations.query(sdb, queryObj);
                ChannelItem selectedItem;
                if (null == cur) {
                    selectedItem = null;
                } else {
                    try {
                        // Only the first row of the channel's items is read; the pooled item is
                        // released right after its primaryUrl is copied, so it must not be used
                        // past that point.
                        if (true == cur.moveToPosition(0)) {
                            selectedItem = ChannelItemPool.acquire("xNXVtw6qEAZPm8rD8se858Gh");
                            ItemDao.readItem(cur, selectedItem);
                        } else {
                            selectedItem = null;
                        }
                    } finally {
                        cur.close();
                    }
                }
                if (null != selectedItem) {
                    // The item's primary URL is appended last and without the duplicate check used
                    // for the origins.
                    urlList.add(selectedItem.primaryUrl);
                    ChannelItemPool.release(selectedItem, "PhU8s9JqrJyTvTDy2sP7P3hS");
                }
            }
            // With no candidate URL the item is skipped before any network work, and no next-fetch
            // date is set.
            if (urlList.size() <= 0) {
                continue;
            }
            OkHttpClient httpClient;
            // For an active state, requests are bound to the Wi-Fi network by giving OkHttp that
            // network's socket factory; when no Wi-Fi network is found, the item is skipped
            // entirely.
            if (true == itemState.active) {
                final Network wifiNetwork = CaptivePortalDetector.findWifiNetwork(itemContext, cm);
                if (null == wifiNetwork) {
                    Log.w("g3.c", String.format("%s%s", logPrefix, "print:interrupted by no wifi connection"));
                    continue;
                }
                // The builder starts from the shared client's settings, so only the socket factory
                // differs from the client used for inactive states.
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder(WebResourceHelper.getClient(itemContext));
                clientBuilder.socketFactory(wifiNetwork.getSocketFactory());
                httpClient = new OkHttpClient(clientBuilder);
            } else {
                httpClient = WebResourceHelper.getClient(itemContext);
            }
            String downloadLogPrefix = StringUtils.concat(new StringBuilder(), this.logPrefix, "");
            BaseChannelItem bitmapObj = itemState.channel;
            // The same headers, a fixed desktop-browser User-Agent and a five-minute
            // Cache-Control, are sent with the candidate request and with any follow-up icon
            // request.
            HashMap<String, String> requiredHeaders = new HashMap<>(5);
            requiredHeaders.put("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/109.0.5414.117 Safari/537.36");
            requiredHeaders.put("Cache-Control", "max-age=300");
            // 0: nothing loaded, 1: not modified, 2: new favicon stored
            int bitmapResult = 0;
            loadFavouriteFile:
            for (String requestUrl : urlList) {
                // The pages map caches one CursorRow per URL; its source is a Result whose enabled
                // flag marks a usable answer, and KEY_5 holds the URL the bytes really came from.
                CursorRow memo = itemState.pages.get(requestUrl);
                Result memObj;
                if (null == memo) {
                    // Wi-Fi is checked again before each uncached request; losing it ends the loop
                    // with nothing loaded.
                    if (true == itemState.active && false == CaptivePortalDetector.isWifiConnected(itemContext, cm)) {
                        bitmapResult = 0;
                        break loadFavouriteFile;
                    }
                    Result binding = WebResourceHelper.fetchResource(httpClient, null, requestUrl, requiredHeaders);
                    memObj = new Result<>(false);
                    CursorRow staleMemo = new CursorRow<>(memObj);
                    staleMemo.put(CursorRow.KEY_5, requestUrl);
                    // A fetch is usable only when its Result is enabled and its errorCode is 5;
                    // anything else is cached as a disabled entry so the URL is not requested
                    // again from this state.
                    if (!binding.enabled || 5 != binding.errorCode) {
                        WebResourceHelper.releaseResources((Object[]) binding.value);
                        itemState.pages.put(requestUrl, staleMemo);
                        continue;
                    }
                    // In the resource array, index 1 holds the HTTP status as an Integer and index
                    // 3 the body stream; releaseResources must be called on the array on every
                    // path.
                    Object[] bindingResources = (Object[]) binding.value;
                    if (200 == ((Integer) bindingResources[1]).intValue()) {
                        byte[] fileContent;
                        try {
                            // The finally block releases the response whether or not the read
                            // succeeds; a failed read caches the disabled entry and moves to the
                            // next URL.
                            fileContent = IoUtils.readAllBytes((InputStream) bindingResources[3]);
                            memObj.value = fileContent;
                        } catch (IOException e) {
                            String errName = AnalyticsLogger.describeException(e);
                            String errMsg = errName + ":" + requestUrl;
                            AnalyticsLogger.logError("NNw2Up2xQjpTQYE8uZbwvfdW", "WebResource", errName, errMsg);
                            Log.e("g3.c", downloadLogPrefix + "error:" + errMsg + ":NNw2Up2xQjpTQYE8uZbwvfdW");
                            Log.e("g3.c", downloadLogPrefix + "error:" + AppConstants.stackTraceString(e));
                            itemState.pages.put(requestUrl, staleMemo);
                            continue;
                        } finally {
                            WebResourceHelper.releaseResources(bindingResources);
                        }
                        // An empty body is treated as a miss and cached as disabled.
                        if (fileContent.length <= 0) {
                            itemState.pages.put(requestUrl, staleMemo);
                            continue;
                        }
                        // PNG, ICO, GIF89a or GIF87a signature
                        if (startsWith(fileContent, new byte[]{-119, 80, 78, 71, 13, 10, 26, 10})
                                || startsWith(fileContent, new byte[]{0, 0, 1, 0})
                                || startsWith(fileContent, new byte[]{71, 73, 70, 56, 57, 97})
                                || startsWith(fileContent, new byte[]{71, 73, 70, 56, 55, 97})) {
                            // A body with a recognised signature is taken as the icon itself: the
                            // entry becomes enabled with status 200 and keeps the bytes set above.
                            memObj.enabled = true;
                            memObj.errorCode = (Integer) bindingResources[1];
                            itemState.pages.put(requestUrl, staleMemo);
                        } else {
                            String pageText;
                            try {
                                AnalyticsLogger.logDebug("s57dAu7KwgZCrd5yu4ncFbbC", "WebResource", "favicon", "url:" + requestUrl);
                                // Bytes that carry no image signature are read as UTF-8 text to
                                // test whether the server sent an HTML page instead of an icon.
                                pageText = new String(fileContent, "UTF-8");
                            } catch (IllegalCharsetNameException | UnsupportedEncodingException e) {
                                String errName = AnalyticsLogger.describeException(e);
                                String errMsg = i_2.t(errName, ":", requestUrl);
                                AnalyticsLogger.logError("rPADMdMnKEK2uqkQ3CV9qkr3", "WebResource", errName, errMsg);
                                Log.e("g3.c", downloadLogPrefix + "error:" + errMsg + ":rPADMdMnKEK2uqkQ3CV9qkr3");
                                i_2.p(e, new StringBuilder().append(downloadLogPrefix).append("error:"), "g3.c");
                                continue;
                            }
                            // A non-image body with neither HTML marker is neither image nor page,
                            // so it is cached as a miss.
                            if (AppConstants.indexOf(pageText, "html>") <= 0 && AppConstants.indexOf(pageText, "<html") <= 0) {
                                itemState.pages.put(requestUrl, staleMemo);
                            } else {
                                // an HTML page was returned: look up the icon declared in its head
                                String iconUrl = requestUrl;
                                String parseLogPrefix = StringUtils.concat(new StringBuilder(), this.logPrefix, "");
                                // A fresh Result replaces memObj, so the disabled staleMemo, which
                                // still wraps the old Result, is what gets cached when the page
                                // yields no icon.
                                memObj = new Result<>(new byte[0], false);
                                parsePage:
                                {
                                    Element document;
                                    try {
                                        // The request URL serves as the base URI, which lets
                                        // abs:href below turn relative icon links into absolute
                                        // URLs.
                                        document = Jsoup.parse(pageText, iconUrl);
                                    } catch (IllegalArgumentException e) {
                                        String errName = AnalyticsLogger.describeException(e);
                                        Log.e("g3.c", parseLogPrefix + "error:"
                                                + h_2.f(h_2.h(errName, ":"), iconUrl,
                                                "xEX4PuYB45C5gSccabtW9B6n", "WebResource", errName)
                                                + ":xEX4PuYB45C5gSccabtW9B6n");
                                        Log.e("g3.c", parseLogPrefix + "error:" + AppConstants.stackTraceString(e));
                                        break parsePage;
                                    }
                                    Elements headElements = document.getElementsByTag("head");
                                    int iconSize = AppHelper.AppContextHolder.appResources.getDimensionPixelSize(R.dimen.favicon_size);
                                    // The wanted size is rounded down to a multiple of 16: a
                                    // dimension of 50 px gives 50 % 16 = 2 and becomes 48, while
                                    // 32 stays 32.
                                    int sizeRemainder = iconSize % 16;
                                    if (sizeRemainder != 0) {
                                        iconSize -= sizeRemainder;
                                    }
                                    String iconHref = selectIconHref(headElements, "link[rel=icon][href]", iconSize);
                                    // Link types are tried in order, plain icon, then shortcut
                                    // icon, then apple-touch-icon, and the first that gives a
                                    // non-empty href wins.
                                    if (iconHref.length() != 0
                                            || (iconHref = selectIconHref(headElements, "link[rel=shortcut icon][href]", iconSize)).length() != 0
                                            || (iconHref = selectIconHref(headElements, "link[rel=apple-touch-icon][href]", iconSize)).length() != 0) {
                                        Result iconBinding = WebResourceHelper.fetchResource(httpClient, null, iconHref, requiredHeaders);
                                        if (true == iconBinding.enabled && 5 == iconBinding.errorCode) {
                                            Object[] iconResources = (Object[]) iconBinding.value;
                                            // The status is copied even when it is not 200, but
                                            // enabled stays false in that case, so the page is
                                            // still treated as a miss below.
                                            memObj.errorCode = (Integer) iconResources[1];
                                            if (200 == ((Integer) iconResources[1]).intValue()) {
                                                try {
                                                    memObj.value = IoUtils.readAllBytes((InputStream) iconResources[3]);
                                                    memObj.enabled = true;
                                                    // Only after the icon body is read does iconUrl
                                                    // switch to the linked address; these bytes get no
                                                    // signature check and are judged only when
                                                    // BitmapFactory decodes them.
                                                    iconUrl = iconHref;
                                                } catch (IOException e) {
                                                    String errName = AnalyticsLogger.describeException(e);
                                                    String errMsg = errName + ":" + iconHref;
                                                    AnalyticsLogger.logError("DKDAhmkJzBhyyKGgMrLYrctk", "WebResource", errName, errMsg);
                                                    Log.e("g3.c", parseLogPrefix + "error:" + errMsg + ":DKDAhmkJzBhyyKGgMrLYrctk");
                                                    Log.e("g3.c", parseLogPrefix + "error:" + AppConstants.stackTraceString(e));
                                                } finally {
                                                    WebResourceHelper.releaseResources(iconResources);
                                                }
                                            } else {
                                                WebResourceHelper.releaseResources((Object[]) iconBinding.value);
                                            }
                                        } else {
                                            WebResourceHelper.releaseResources((Object[]) iconBinding.value);
                                        }
                                    }
                                }
                                if (true != memObj.enabled) {
                                    itemState.pages.put(requestUrl, staleMemo);
                                    continue;
                                }
                                CursorRow iconMemo = new CursorRow<>(memObj);
                                iconMemo.put(CursorRow.KEY_5, iconUrl);
                                // The entry is cached under the page URL and, when different,
                                // under the icon URL too, and requestUrl is moved so the stored
                                // source URL names the icon itself.
                                itemState.pages.put(requestUrl, iconMemo);
                                if (!requestUrl.equalsIgnoreCase(iconUrl)) {
                                    itemState.pages.put(iconUrl, iconMemo);
                                    requestUrl = iconUrl;
                                }
                            }
                        }
                    } else {
                        int statusCode = (Integer) bindingResources[1];
                        WebResourceHelper.releaseResources(bindingResources);
                        // A 304 is cached as an enabled entry with errorCode 304, which later
                        // counts as "not modified"; any other status is cached as disabled.
                        if (304 == statusCode) {
                            Result notModified = (Result) staleMemo.source;
                            notModified.enabled = true;
                            notModified.errorCode = 304;
                        }
                        itemState.pages.put(requestUrl, staleMemo);
                    }
                } else {
                    // A cached entry that is disabled is skipped without a new request; an enabled
                    // one takes its stored source URL, so a page URL resolves to the icon URL it
                    // led to.
                    memObj = (Result) memo.source;
                    if (true != memObj.enabled) {
                        continue;
                    }
                    requestUrl = memo.getString(CursorRow.KEY_5);
                }
                int statusCode = memObj.errorCode;
                if (200 == statusCode) {
                    byte[] iconBytes = (byte[]) memObj.value;
                    if (null == iconBytes || iconBytes.length <= 0) {
                        continue;
                    }
                    Bitmap bitmapData;
                    if (iconBytes.length <= 0) {
                        bitmapData = null;
                    } else {
                        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                        // Decoding serves only to check that the bytes form an image and to read
                        // its size; the raw bytes, not the decoded bitmap, are what get stored.
                        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                        bitmapData = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length, bitmapFactoryOptions);
                    }
                    // Bytes that BitmapFactory cannot decode do not end the loop; the next
                    // candidate URL is tried.
                    if (null == bitmapData) {
                        continue;
                    }
                    bitmapObj.data = (byte[]) memObj.value;
                    bitmapObj.blobStale = false;
                    bitmapObj.width = bitmapData.getWidth();
                    bitmapObj.height = bitmapData.getHeight();
                    // Extra key 4 of category 3 records the URL the icon came from; it is removed
                    // again if the icon is later cleared.
                    bitmapObj.putExtra(null, 3, 4L, requestUrl);
                    bitmapResult = 2;
                } else {
                    if (304 != statusCode) {
                        continue;
                    }
                    // A 304 ends the search with result 1, leaving the existing icon in place.
                    bitmapResult = 1;
                }
                // Reached only after a stored icon or a 304, so the first usable candidate ends
                // the search and later URLs are not fetched.
                break loadFavouriteFile;
            }
            Calendar lastChannelFetchDate = Calendar.getInstance();
            // The next-fetch date is midnight of the day of lastUpdated plus 3 to 6 days, since
            // nextInt(4) yields 0 to 3; a timestamp of 14:30 on one day becomes midnight of that
            // day, then moves 3 to 6 days ahead.
            lastChannelFetchDate.setTimeInMillis(itemState.lastUpdated);
            lastChannelFetchDate.set(Calendar.HOUR_OF_DAY, 0);
            lastChannelFetchDate.set(Calendar.MINUTE, 0);
            lastChannelFetchDate.set(Calendar.SECOND, 0);
            lastChannelFetchDate.set(Calendar.MILLISECOND, 0);
            lastChannelFetchDate.add(Calendar.DATE, (new Random()).nextInt(4) + 3);
            itemLabelChannel.putExtra(null, 3, 2L, lastChannelFetchDate.getTime());
            // The channel id is checked again after the network work, so nothing is saved for a
            // channel whose id no longer matches this task.
            if (this.labelChannelId != itemLabelChannel.id.longValue()) {
                String errMsg = "labelChannelObj(" + this.labelChannelId + "):in use by another instance(" + itemLabelChannel.id
                        + ");favicon will not be updated";
                AnalyticsLogger.logWarn("MgaLXgBDTfc9PXvsmLae77hw", "WebResource", "LabelChannelObj", errMsg);
                Log.w("g3.c", logPrefix + "print:" + errMsg + ":MgaLXgBDTfc9PXvsmLae77hw");
                continue;
            }
            // Extra key 3 of category 3 counts consecutive failed runs; both success outcomes
            // remove it.
            Long extraKey = 3L;
            Integer category = 3;
            int saveMode;
            switch (bitmapResult) {
                case 2:
                    itemLabelChannel.removeExtra(category, extraKey);
                    saveMode = 1;
                    break;
                case 1:
                    itemLabelChannel.removeExtra(category, extraKey);
                    saveMode = 0;
                    break;
                case 0:
                    // The counter goes from none to 1, to 2, to 3 on successive failures; on the
                    // fourth failure it is no longer below 3, so the icon bytes, size, source URL
                    // and counter are all cleared.
                    if (null != itemLabelChannel.getIcon()) {
                        // drop the stored icon after repeated failed updates
                        Integer iconErrorCounter = itemLabelChannel.getExtra(category, extraKey);
                        if (null == iconErrorCounter) {
                            iconErrorCounter = 0;
                        }
                        if (3 > iconErrorCounter.intValue()) {
                            itemLabelChannel.putExtra(null, category, extraKey, iconErrorCounter.intValue() + 1);
                            saveMode = 0;
                            break;
                        }
                        itemLabelChannel.data = null;
                        itemLabelChannel.blobStale = false;
                        itemLabelChannel.width = 0;
                        itemLabelChannel.height = 0;
                        itemLabelChannel.removeExtra(category, 4L);
                        itemLabelChannel.removeExtra(category, extraKey);
                        saveMode = 1;
                        break;
                    }
                    // With no stored icon, a failure leaves nothing to clear and only the extras
                    // are saved.
                    saveMode = 0;
                    break;
                default:
                    String errMsg = i_2.f("unknown bitmap processing result (", bitmapResult, ")");
                    AnalyticsLogger.logError("zYJqvNhQTaqtpS7phEPMMGWd", "WebResource", "bitmap", errMsg);
                    throw new UnsupportedOperationException(errMsg.concat(" at zYJqvNhQTaqtpS7phEPMMGWd"));
            }
            // Image changes are written with ChannelStore.updateImages and the extras sync below
            // is skipped; setTransactionSuccessful is reached only when the update does not throw,
            // and endTransaction always runs.
            if (1 == saveMode) {
                ArrayList<ChannelObj> labelList = new ArrayList<>(1);
                labelList.add(itemLabelChannel);
                session.beginTransaction("nwdfFJmzWf5jWCV2MEjkEkEG");
                try {
                    ChannelStore.updateImages(session, labelList);
                    session.setTransactionSuccessful();
                } finally {
                    session.endTransaction("nwdfFJmzWf5jWCV2MEjkEkEG");
                }
                continue;
            }
            session.beginTransaction("nJW8846vdxbMDhsUfhqpzaDa");
            try {
                // The other outcomes write back only the category-3 extras, which hold the
                // next-fetch date and the failure counter.
                Map<Long, Object> extras = (Map) itemLabelChannel.loadExtras(null).get(category);
                ItemTable.config.syncCategory(session.readDatabase, session.writeDatabase, itemLabelChannel.id, 3, extras);
                session.setTransactionSuccessful();
            } finally {
                session.endTransaction("nJW8846vdxbMDhsUfhqpzaDa");
            }
        }
        return results;
    }

    /**
     * Returns false when the data is shorter than the signature, so a body of 3 bytes never
     * matches the 4-byte signature.
     */
    private static boolean startsWith(byte[] data, byte[] signature) {
        if (data.length < signature.length) {
            return false;
        }
        for (int index = 0; index < signature.length; index++) {
            if (signature[index] != data[index]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns "" when the query matches nothing, and the href of the single match without looking
     * at its sizes attribute.
     */
    public static String selectIconHref(Elements headElements, String cssQuery, int size) {
        String iconHrefValue = "";
        Elements elementsBySelectedCssQuery = headElements.select(cssQuery);
        if (null != elementsBySelectedCssQuery) {
            switch (elementsBySelectedCssQuery.size()) {
                case 0:
                    return iconHrefValue;
                case 1:
                    iconHrefValue = elementsBySelectedCssQuery.get(0).attr("abs:href");
                    return iconHrefValue;
                // With two or more matches, each element is scored by the distance between the
                // first number in its sizes attribute and the wanted size; with a size of 48,
                // sizes 32x32 scores 16.
                default: {
                    String candidateHrefValue = null;
                    int bestDiffSize = Integer.MAX_VALUE;
                    Iterator<Element> elementsIter = elementsBySelectedCssQuery.iterator();
                    while (true) {
                        if (false == elementsIter.hasNext()) {
                            break;
                        }
                        Element iconElement = elementsIter.next();
                        String sizesValue = iconElement.attr("sizes");
                        int diffSize;
                        // A missing, empty or non-numeric sizes value such as any scores
                        // Integer.MAX_VALUE, so such a link is picked only if no better one
                        // exists.
                        if (null != sizesValue && 0 < sizesValue.length()) {
                            String[] iconSize = sizesValue.split("[xX]");
                            try {
                                diffSize = Math.abs(Integer.parseInt(iconSize[0].trim()) - size);
                            } catch (NumberFormatException ignored) {
                                diffSize = Integer.MAX_VALUE;
                            }
                        } else {
                            diffSize = Integer.MAX_VALUE;
                        }
                        // An exact size match stops the search at once and is returned.
                        if (0 == diffSize) {
                            iconHrefValue = iconElement.attr("abs:href");
                            break;
                        } else if (diffSize < bestDiffSize || null == candidateHrefValue) {
                            candidateHrefValue = iconElement.attr("abs:href");
                            bestDiffSize = diffSize;
                        }
                    }
                    // With no exact match, the closest candidate is returned.
                    if (true == "".equals(iconHrefValue)) {
                        return candidateHrefValue;
                    }
                    return iconHrefValue;
                }
            }
        }
        return iconHrefValue;
    }

    /**
     * Holds the session created for the item being processed, which the transactions at the end of
     * doInBackground use.
     */
    public TransactionManager session = null;
}
