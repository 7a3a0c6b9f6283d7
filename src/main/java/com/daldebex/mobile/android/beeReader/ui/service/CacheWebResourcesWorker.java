/*
 * Runs as a WorkManager job that, when its input allows and Wi-Fi is up, reads the ids of the
 * items returned by ChannelItemService.queryRecentItems into an IdBuffer. It passes each item's
 * page, image and linked URLs to CacheWebResourcesTask instances on a bounded thread pool, and
 * keeps notification 257 updated with progress. doWork sets the order of calls: onCreate builds
 * and posts the notification and takes the Wi-Fi lock (and the wake lock below API 24), cacheItems
 * then works through the ids, and afterwards come the final notification, a 90-day housekeeping
 * check and the job messenger callback. onDestroy releases the executor, the notification and the
 * locks. The fields carry the services, locks, executor and notification builder between these
 * methods, and the builder is guarded by synchronizing on itself.
 */
package com.daldebex.mobile.android.beeReader.ui.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.i_2;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.datastore.preferences.protobuf.h_2;
import androidx.work.ForegroundInfo;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.receiver.CacheWebResourcesReceiver;
import com.daldebex.mobile.android.beeReader.ui.receiver.WakeupApplicationReceiver2;

import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.util.AppConstants;
import app.db.tables.ItemDao;
import app.database.TransactionManager;
import app.channel3.BaseChannelItem;
import app.channel3.BaseItem;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.KeyValue;
import app.channel3.PrefDefaults;
import app.network.CaptivePortalDetector;
import app.prefs.PreferenceStore;
import app.channel2.ChannelItemService;
import app.io.IdBuffer;
import app.io.IoUtils;
import app.sync.CacheWebResourcesTask;
import app.sync.ExecutorUtils;
import app.pool.CursorRow;
import web.resource.WebResourceHelper;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Shows notification 257 and, over Wi-Fi only, caches the web resources of the items returned by
 * ChannelItemService.queryRecentItems. WorkManager runs it after SynchronizeRssWorker, on a
 * background thread; doWork runs onCreate first and onDestroy last.
 */
public class CacheWebResourcesWorker extends Worker
{
    public static final String MESSENGER_EXTRA = h_2.e("CacheWebResourcesForegroundService", ".jobScheduleMessenger");
    public static final String WHAT_EXTRA = h_2.e("CacheWebResourcesForegroundService", ".jobScheduleWhat");
    /**
     * Set by onCreate on its first run. getForegroundInfo, cacheItems and doWork all read strings
     * through it.
     */
    public Resources resources;
    /**
     * Created lazily with argument 3 by cacheItems or doWork, whichever needs it first, and then
     * reused by both.
     */
    public TransactionManager transactionManager = null;
    /**
     * Assigned in doWork before cacheItems runs. cacheItems uses it for its Wi-Fi checks and hands
     * it to every task.
     */
    public ConnectivityManager connectivityManager = null;
    public PowerManager.WakeLock wakeLock = null;
    public WifiManager.WifiLock wifiLock = null;
    /**
     * A new pool is created on each cacheItems call. onDestroy calls shutdownNow on it only if it
     * has not already been shut down.
     */
    public ThreadPoolExecutor executor = null;
    /**
     * Guards the one-time build in onCreate, so that getForegroundInfo and doWork can both call
     * onCreate without building the notification twice.
     */
    public boolean notificationInitialized = false;
    public NotificationCompat.Builder notificationBuilder = null;
    public NotificationManagerCompat notificationManager = null;
    public Notification notification = null;
    public String appName = null;
    public String progressText = null;
    /**
     * Together with processedCount, gives the progress percent as processedCount * 100 /
     * totalCount. cacheItems replaces the starting value of 100 with the real item count.
     */
    public int totalCount = 100;
    public int processedCount = 0;

    public CacheWebResourcesWorker(Context context, WorkerParameters workerParameters)
    {
        super(context, workerParameters);
    }

    /**
     * The request that follows a sync; SynchronizeRssWorker's output is its input.
     */
    public static OneTimeWorkRequest createWorkRequest()
    {
        // No constraints are set on the request, so the Wi-Fi requirement is checked inside doWork
        // and cacheItems rather than by WorkManager.
        return new OneTimeWorkRequest.Builder(CacheWebResourcesWorker.class).build();
    }

    /**
     * Shown when the request runs expedited below Android 12: notification 257.
     */
    @NonNull
    @Override
    public ForegroundInfo getForegroundInfo()
    {
        // Calling onCreate here also posts the notification and takes the locks. When doWork later
        // calls onCreate again, the build is skipped, but the notification is reposted and each
        // lock is taken only if it is not already held.
        if (!notificationInitialized)
            onCreate();
        return new ForegroundInfo(257, notification);
    }

    /**
     * Reads up to count ids from itemIds, loads each item, decides from its channel what to cache,
     * gathers the URLs and submits one CacheWebResourcesTask per item that has any URL. Items with
     * no URL go straight into cachedIds, which is also every task's listener. The loop stops early
     * when Wi-Fi is lost, an id cannot be read, the executor rejects a task, or
     * AppHelper.ConnectionState.advanceState returns true. It expects resources and
     * connectivityManager to be set already, as doWork arranges.
     */
    public final void cacheItems(IdBuffer itemIds, int count)
    {
        // The pool's maximum size is kept as the queue limit for the wait loop further down, and
        // the queue itself is watched directly.
        int maximumPoolSize = (executor = ExecutorUtils.createExecutor("com.daldebex.mobile.android.beeReader.ui.service.CacheWebResourcesWorker", 5, true)).getMaximumPoolSize();
        Collection queue = executor.getQueue();
        totalCount = count;
        int i = 0;
        // The same Integer 0 is paired with every URL added as a KeyValue in this method.
        Integer integer = 0;
        processedCount = 0;
        // The single row holds the key array for the extra URLs, so urlKeys[0][j] is the key of
        // the j-th URL.
        long[][] urlKeys = {BaseItem.ItemLayoutKinds.ItemIdGroups.idsOffset0};
        // One map is shared by every task of this run through urlsByHash, so all tasks see the
        // same entries.
        ConcurrentSkipListMap<Integer, Object> discardedUrls = new ConcurrentSkipListMap<>();
        // cachedIds is opened before any task can report to it, and is closed only after the
        // executor has drained.
        IdBuffer cachedIds = new IdBuffer();
        cachedIds.begin();
        // The list is reused while items add nothing to it, and is replaced after each submission
        // because the submitted task keeps the old list through its params.
        ArrayList resourceUrls = new ArrayList<>();
        ChannelObj channel = new ChannelObj();
        ChannelItem item = new ChannelItem();
        // Starting at -1 makes the first item always load its channel settings. After that, the
        // settings are reloaded only when the channel id changes from one item to the next.
        Long lastChannelId = -1L;
        String[] selectors = new String[2];
        boolean shouldCacheArticle = false;
        boolean shouldCacheThumbnail = false;
        // The loop runs once per id, so at most count items are handled.
        while (i < count && true != AppHelper.ConnectionState.advanceState())
        {
            // Wi-Fi is checked before every item. Losing it ends the loop, but tasks already
            // submitted still finish during the shutdown wait after the loop.
            if (!CaptivePortalDetector.isWifiConnected(getApplicationContext(), connectivityManager))
            {
                HashMap logTags = AppConstants.LOG_TAGS;
                Log.w("CacheWebResourcesForegroundService",
                        "print:CaptivePortalDetector.isWifiConnected:false;it will be returned");
                break;
            }
            // processedCount counts every item started, including ones skipped later. For example,
            // the 3rd of 40 items gives 3 * 100 / 40 = 7 percent.
            i = processedCount = i + 1;
            String error;
            // Leaving this block through a break logs the error and stops caching
            readItem:
            {
                long itemId;
                try
                {
                    // An IOException leaves readItem with error set, so the error is logged and
                    // caching stops.
                    itemId = itemIds.readNext();
                }
                catch (IOException e1)
                {
                    AnalyticsLogger.logError("5CgkgrASv44GAdXjQx8TCwnp", "SystemResource", AnalyticsLogger.describeException(e1), "failed to read item ID");
                    HashMap logTags = AppConstants.LOG_TAGS;
                    error = h_2.i("CacheWebResourcesForegroundService",
                            "error:failed to read item ID:5CgkgrASv44GAdXjQx8TCwnp", "error:").append(AppConstants.stackTraceOf(e1))
                            .toString();
                    break readItem;
                }
                if (transactionManager == null)
                    transactionManager = new TransactionManager(super.getApplicationContext(), 3);
                // An id with no matching row is skipped without a progress update, and the loop
                // moves on.
                if (ItemDao.loadItemById(transactionManager.readDatabase, itemId, item) != null)
                {
                    Long channelId = item.channelId;
                    if (!lastChannelId.equals(channelId))
                    {
                        BaseChannelItem.configureLabel(getApplicationContext(), channel, channelId, "");
                        // If the channel caches web pages, thumbnails are always cached as well.
                        // Otherwise the thumbnail choice comes from the global show-thumbnail
                        // setting.
                        shouldCacheArticle = PreferenceStore.CacheSettings.isCacheWebPage(channel);
                        if (true == shouldCacheArticle)
                        {
                            shouldCacheThumbnail = true;
                            lastChannelId = channelId;
                        } else
                        {
                            shouldCacheThumbnail = PreferenceStore.NumericSettings.isShowItemThumbnail();
                            lastChannelId = channelId;
                        }
                    }
                    // Integer division rounds down. For example, 7 of 9 items gives 700 / 9 = 77.
                    int percent = processedCount * 100 / totalCount;
                    if (true == shouldCacheArticle && true == shouldCacheThumbnail)
                    {
                        // The counts are formatted with the default locale's number format (for
                        // example with grouping separators), while the template itself is
                        // formatted with Locale.ENGLISH.
                        NumberFormat instance = NumberFormat.getInstance();
                        Locale locale = Locale.ENGLISH;
                        String string = resources.getString(R.string.cacheWebResources_step01a);
                        Object[] formatArgs = new Object[2];
                        formatArgs[0] = instance.format(processedCount);
                        formatArgs[1] = instance.format(totalCount);
                        this.progressText = String.format(locale, string, formatArgs);
                    } else
                    if (true == shouldCacheThumbnail)
                    {
                        NumberFormat instance = NumberFormat.getInstance();
                        Locale locale = Locale.ENGLISH;
                        String string = resources.getString(R.string.cacheWebResources_step01b);
                        Object[] formatArgs = new Object[2];
                        formatArgs[0] = instance.format(processedCount);
                        formatArgs[1] = instance.format(totalCount);
                        this.progressText = String.format(locale, string, formatArgs);
                    } else
                    if (shouldCacheArticle || shouldCacheThumbnail)
                    {
                        String state = "{shouldCacheArticle=" + shouldCacheArticle + ", shouldCacheThumbnail=" + shouldCacheThumbnail + "}";
                        String logMessage = i_2.g("error:illegal state:", state);
                        HashMap logTags = AppConstants.LOG_TAGS;
                        Log.e("CacheWebResourcesForegroundService", logMessage);
                        String message = "illegal state:" + state;
                        AnalyticsLogger.logError("Lu3E72JdWYrHbQ2QpHbmuZpB", "IllegalState", "cacheItems", message);
                        throw new IllegalStateException(message.concat(" at Lu3E72JdWYrHbQ2QpHbmuZpB"));
                    }
                    if (this.notificationManager != null)
                    {
                        Notification progressNotification;
                        // onCreate and doWork lock on the same builder, so the text, progress and
                        // build here are never interleaved with theirs.
                        synchronized (notificationBuilder)
                        {
                            // This follows the layout set in onCreate: below API 24 the title
                            // stays the app name and progress goes in the text, and from 24 on
                            // progress replaces the title.
                            if (24 > Build.VERSION.SDK_INT)
                                notificationBuilder.setContentText(this.progressText);
                            else
                                notificationBuilder.setContentTitle(this.progressText);
                            notificationBuilder.setProgress(100, percent, false);
                            progressNotification = notificationBuilder.build();
                        }
                        // Reposting id 257 replaces the notification instead of adding a second one.
                        this.notificationManager.notify(257, progressNotification);
                    }
                    String link = item.primaryUrl;
                    // An item without a link only logs a warning. It is neither submitted nor
                    // added to cachedIds.
                    if (true == TextUtils.isEmpty(link))
                    {
                        String message = "itemLink empty:" + item.subtitle;
                        AnalyticsLogger.logWarn("P5MnbQAsY3WwgfJUPFSQR3UQ", "WebResource", "itemLink empty", message);
                        String logMessage = i_2.h("print:", message, ":P5MnbQAsY3WwgfJUPFSQR3UQ");
                        HashMap logTags = AppConstants.LOG_TAGS;
                        Log.w("CacheWebResourcesForegroundService", logMessage);
                    } else
                    {
                        if (true == shouldCacheArticle)
                        {
                            // Both selector slots start out the same. selectors[0] may be widened
                            // further down when the item has no image URL.
                            selectors[0] = "img[^data-], img[src], input[src], link[href], script[src], style";
                            selectors[1] = "img[^data-], img[src], input[src], link[href], script[src], style";
                            // The page link itself is always the first URL in the list.
                            resourceUrls.add(new KeyValue(link, integer));
                            String html;
                            // The text parsed for img tags comes from fallbackUrl when that is
                            // non-empty, and from bodyUrl otherwise.
                            if (true == TextUtils.isEmpty(item.fallbackUrl))
                                html = item.bodyUrl;
                            else
                                html = item.fallbackUrl;
                            if (!TextUtils.isEmpty(html))
                            {
                                try
                                {
                                    AbstractCollection images = Jsoup.parse(html, link).select("img");
                                    if (images != null && images.size() > 0)
                                    {
                                        for (Element element : (AbstractCollection<Element>) images)
                                        {
                                            String src = element.attr("abs:src");
                                            // The filter skips empty sources, any source whose
                                            // first four characters are not "http" in any case (so
                                            // "https" passes and "data:" does not), and URLs
                                            // already in the list.
                                            if (true == TextUtils.isEmpty(src)
                                                    || !"http".regionMatches(true, 0, src, 0, 4)
                                                    || true == KeyValue.containsKey(resourceUrls, src))
                                                continue;
                                            resourceUrls.add(new KeyValue(src, integer));
                                        }
                                    }
                                }
                                catch (IllegalArgumentException e1)
                                {
                                    String description = AnalyticsLogger.describeException(e1);
                                    String message = i_2.t(description, ":", link);
                                    String logMessage = i_2.i("JTnC3uBEnjqd4CVTjLp4p8ex", "WebResource", description, message, "error:", message,
                                            ":JTnC3uBEnjqd4CVTjLp4p8ex");
                                    HashMap logTags = AppConstants.LOG_TAGS;
                                    Log.e("CacheWebResourcesForegroundService",
                                            h_2.i("CacheWebResourcesForegroundService", logMessage, "error:")
                                            .append(AppConstants.stackTraceOf(e1)).toString());
                                }
                            }
                            // Extras map 1 holds the URL count under key 1L and the URLs under the
                            // keys in BaseItem.ItemLayoutKinds.ItemIdGroups.idsOffset0. A count larger than that key array
                            // would index past its end.
                            Map<Long, Object> extras = (Map) item.getExtras().get(1);
                            // The extra URLs pass the same empty, "http" prefix and duplicate
                            // checks as the image sources.
                            if (extras != null && extras.size() > 0)
                            {
                                Integer[] urlCounts = new Integer[1];
                                Integer urlCount = (Integer) extras.get(1L);
                                urlCounts[0] = urlCount;
                                if (urlCount != null && urlCount.intValue() > 0)
                                {
                                    // For a stored count of 3, the keys urlKeys[0][0] to
                                    // urlKeys[0][2] are read.
                                    for (int j = 0; j < urlCounts[0].intValue(); j++)
                                    {
                                        String url = (String) extras.get(urlKeys[0][j]);
                                        if (true != TextUtils.isEmpty(url) && "http".regionMatches(true, 0, url, 0, 4)
                                                && true != KeyValue.containsKey(resourceUrls, url))
                                            resourceUrls.add(new KeyValue(url, integer));
                                    }
                                }
                            }
                        } else
                        {
                            // Without page caching, empty selectors are handed to the task.
                            selectors[0] = "";
                            selectors[1] = "";
                        }
                        if (true == shouldCacheThumbnail)
                        {
                            String imageUrl = item.getImageUrl(link);
                            KeyValue keyValue;
                            // With no image URL, page caching adds meta to selectors[0]. Without
                            // page caching, selectors[0] becomes just "meta" and the page link is
                            // queued on its own.
                            if (true == TextUtils.isEmpty(imageUrl))
                            {
                                if (true == shouldCacheArticle)
                                {
                                    selectors[0] = "img[^data-], img[src], input[src], link[href], meta, script[src], style";
                                } else
                                {
                                    selectors[0] = "meta";
                                    keyValue = new KeyValue<>(link, integer);
                                    resourceUrls.add(keyValue);
                                }
                            } else
                            if (true != KeyValue.containsKey(resourceUrls, imageUrl))
                            {
                                keyValue = new KeyValue<>(imageUrl, integer);
                                resourceUrls.add(keyValue);
                            }
                        }
                        // Submitted items leave through the continue below, so only items with no
                        // URL reach cachedIds.append.
                        if (resourceUrls.size() != 0)
                        {
                            CacheWebResourcesTask task = new CacheWebResourcesTask(item.id, link, item.secondaryUrl, selectors);
                            task.listener = cachedIds;
                            task.urlsByHash = discardedUrls;
                            // The task's single parameter holds the URL list, with the application
                            // context under KEY_3 and the connectivity manager under KEY_2.
                            CursorRow params = new CursorRow<>(resourceUrls);
                            params.put(CursorRow.KEY_3, getApplicationContext());
                            params.put(CursorRow.KEY_2, connectivityManager);
                            try
                            {
                                // A RejectedExecutionException leaves readItem with error set,
                                // which logs the error and stops caching.
                                task.executeOnExecutor(executor, new CursorRow[] {params});
                            }
                            catch (RejectedExecutionException e1)
                            {
                                AnalyticsLogger.logError("UppYcazQmfN9RkhVM93w8TPm", "SystemService", AnalyticsLogger.describeException(e1),
                                        "failed to execute a new CacheWebResourcesAsyncTask");
                                HashMap logTags = AppConstants.LOG_TAGS;
                                error = h_2.i("CacheWebResourcesForegroundService",
                                        "error:failed to execute a new CacheWebResourcesAsyncTask:UppYcazQmfN9RkhVM93w8TPm",
                                        "error:").append(AppConstants.stackTraceOf(e1)).toString();
                                break readItem;
                            }
                            resourceUrls = new ArrayList<>();
                            // Wait while the executor queue is full
                            while ((long) maximumPoolSize <= queue.size())
                            {
                                // The queue is polled every 500 ms, and a new item is started only
                                // when the queue is shorter than the pool's maximum size.
                                try
                                {
                                    Thread.sleep(500L);
                                    continue;
                                }
                                catch (InterruptedException e1)
                                {
                                    // The interrupt flag is set again so that later blocking calls
                                    // on this thread still see the interrupt.
                                    Thread.currentThread().interrupt();
                                    String description = AnalyticsLogger.describeException(e1);
                                    String message = description + ":waiting CacheWebResourcesAsyncTask to complete";
                                    AnalyticsLogger.logError("83QJMfaGcqX8nJmuV2hr5vze", "InterruptedException", description, message);
                                    String logMessage = i_2.h("error:", message, ":83QJMfaGcqX8nJmuV2hr5vze");
                                    HashMap logTags = AppConstants.LOG_TAGS;
                                    Log.e("CacheWebResourcesForegroundService",
                                            h_2.i("CacheWebResourcesForegroundService", logMessage, "error:")
                                            .append(AppConstants.stackTraceOf(e1)).toString());
                                }
                                // Reached only after an interrupt. The wait ends and the next item
                                // is started even if the queue is still full.
                                break;
                            }
                            continue;
                        }
                        cachedIds.append(item.id);
                    }
                }
                // Leaving readItem normally skips the error log below, so only the break readItem
                // paths reach it.
                continue;
            }
            Log.e("CacheWebResourcesForegroundService", error);
            break;
        }
        // The order matters: closing itemIds and waiting for the executor to finish before closing
        // cachedIds keeps tasks from reporting into a closed buffer.
        itemIds.close();
        ExecutorUtils.awaitExecutorShutdown(executor, "com.daldebex.mobile.android.beeReader.ui.service.CacheWebResourcesWorker");
        cachedIds.close();
    }

    /**
     * Whatever the outcome of caching, the final notification, the housekeeping check, the job
     * callback and the API 24+ wake lock release always run. SynchronizeRssWorker's output tells
     * whether to cache ("cacheWebResources") and, under "timestamp", where the job's messenger is.
     */
    @NonNull
    @Override
    public final Result doWork()
    {
        try
        {
            // Runs first so that resources, the notification and the Wi-Fi lock exist before any
            // caching.
            onCreate();
            Map<String, Object> intent;
            // The string literal is interned, so every caller that locks on "timestamp" shares
            // this lock. Removing the entry hands the messenger map out only once. A missing input
            // key makes the lookup use -1.
            synchronized ("timestamp")
            {
                intent = (Map<String, Object>) AppHelper.TimestampCache.cache.remove(getInputData().getLong("timestamp", -1L));
            }
            // A missing "cacheWebResources" flag counts as true, so caching runs by default.
            if (true == getInputData().getBoolean("cacheWebResources", true))
            {
                // From API 24 the wake lock is taken here, and only when no job messenger came
                // with the input. Below 24, onCreate has already taken it.
                if (24 <= Build.VERSION.SDK_INT && (intent == null || (Messenger) intent.get("jobScheduleMessenger") == null))
                {
                    PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService("power");
                    if (powerManager == null)
                    {
                        AnalyticsLogger.logWarn("zpQTmqMARdquJew8y343bNWq", "SystemService", "power", "failed to acquire a power service");
                        HashMap logTags = AppConstants.LOG_TAGS;
                        Log.w("CacheWebResourcesForegroundService", "print:failed to acquire a power service:zpQTmqMARdquJew8y343bNWq");
                    } else
                    {
                        PowerManager.WakeLock currentWakeLock = wakeLock;
                        if (currentWakeLock == null || !currentWakeLock.isHeld())
                            wakeLock = SynchronizeRssForegroundServiceHelper.acquireWakeLock(powerManager, "CacheWebResourcesForegroundService");
                    }
                }
                ConnectivityManager connectivitymanager = (ConnectivityManager) getApplicationContext().getSystemService("connectivity");
                connectivityManager = connectivitymanager;
                // Without a connectivity service caching is skipped, but the final notification,
                // the housekeeping check and the callback still run.
                if (connectivitymanager == null)
                {
                    AnalyticsLogger.logWarn("DzGXnNSy6SkqJg2kVxrc3j4B", "SystemService", "connectivity",
                            "failed to acquire a connectivity service");
                    HashMap logTags = AppConstants.LOG_TAGS;
                    Log.w("CacheWebResourcesForegroundService", "print:failed to acquire a connectivity service:DzGXnNSy6SkqJg2kVxrc3j4B");
                } else
                {
                    // If no Wi-Fi network is found, only a warning is logged and caching is
                    // skipped.
                    boolean wifiConnected = CaptivePortalDetector.waitForWifiNetwork(getApplicationContext(), connectivitymanager);
                    StringBuilder builder;
                    String suffix;
                    String message;
                    if (!wifiConnected)
                    {
                        builder = new StringBuilder("print:isWifiConnected:");
                        builder.append(wifiConnected);
                        suffix = ";it will be returned";
                        message = builder.append(suffix).toString();
                        HashMap logTags = AppConstants.LOG_TAGS;
                        Log.w("CacheWebResourcesForegroundService", message);
                    } else
                    {
                        String httpCacheDir = PreferenceStore.CacheSettings.getHttpCacheDir(ChannelObj.getAllChannels(AppHelper.AppContextHolder.appContext));
                        File file = new File(httpCacheDir);
                        // An existing folder is used as it is. Otherwise IoUtils.ensureFolder must
                        // create it, and if that fails caching is skipped.
                        if (file.exists() || IoUtils.ensureFolder(file, getApplicationContext()))
                        {
                            // The state is set to 2 before querying and back to 3 afterwards,
                            // whether or not any items were found.
                            AppHelper.ConnectionState.setState(2);
                            if (transactionManager == null)
                                transactionManager = new TransactionManager(super.getApplicationContext(), 3);
                            app.channel3.Result result = ChannelItemService.queryRecentItems(transactionManager);
                            if (true == result.enabled)
                            {
                                Cursor cursor = (Cursor) result.value;
                                if (cursor != null)
                                {
                                    boolean moveToPosition;
                                    try
                                    {
                                        // If positioning throws, the cursor is closed before the
                                        // exception is rethrown, so it is not left open.
                                        moveToPosition = cursor.moveToPosition(0);
                                    }
                                    catch (Throwable e1)
                                    {
                                        cursor.close();
                                        throw e1;
                                    }
                                    if (true == moveToPosition)
                                    {
                                        IdBuffer idBuffer = new IdBuffer();
                                        idBuffer.begin();
                                        int i = 0;
                                        try
                                        {
                                            // Each row's _id is appended and counted in i. The
                                            // finally block closes the cursor even if reading a
                                            // row throws.
                                            do
                                            {
                                                ItemDao.ItemTable table = ItemDao.table;
                                                idBuffer.append(cursor.getLong(cursor.getColumnIndex("_id")));
                                                i++;
                                            } while (true == cursor.moveToNext());
                                        }
                                        finally
                                        {
                                            cursor.close();
                                        }
                                        // The buffer is finished before cacheItems starts reading
                                        // ids from it.
                                        idBuffer.finish();
                                        cacheItems(idBuffer, i);
                                    } else
                                    {
                                        // A cursor with no rows is closed, and cacheItems is not
                                        // called.
                                        cursor.close();
                                    }
                                }
                            }
                            AppHelper.ConnectionState.setState(3);
                        } else
                        {
                            builder = i_2.m("print:sOfflineHttpFolder:", httpCacheDir);
                            suffix = ";it will be returned as no permission to create folder";
                            message = builder.append(suffix).toString();
                            HashMap logTags = AppConstants.LOG_TAGS;
                            Log.w("CacheWebResourcesForegroundService", message);
                        }
                    }
                }
            }
            // resources is set in onCreate, which always runs first.
            progressText = resources.getString(R.string.cacheWebResources_step02);
            // The final notification replaces the progress text with the step02 string and shows
            // an indeterminate bar.
            if (this.notificationManager != null)
            {
                Notification finishedNotification;
                synchronized (this.notificationBuilder)
                {
                    int i = Build.VERSION.SDK_INT;
                    if (24 > i)
                    {
                        this.notificationBuilder.setContentTitle(this.appName);
                        this.notificationBuilder.setContentText(progressText);
                    } else
                    {
                        // Priority is set to 0 on API 24 and 25 only. The channel id set next is
                        // used from API 26.
                        if (26 > i)
                            this.notificationBuilder.setPriority(0);
                        NotificationCompat.Builder builder = this.notificationBuilder;
                        builder.setChannelId("CACHE_WEB_RESOURCES_IN_PROGRESS");
                        builder.setContentTitle(progressText);
                    }
                    this.notificationBuilder.setProgress(100, 100, true);
                    finishedNotification = this.notificationBuilder.build();
                }
                this.notificationManager.notify(257, finishedNotification);
            }
            // Schedule the next housekeeping of the offline HTTP folder 90 days ahead once the stored date has passed
            Object lock = PreferenceStore.SyncState.lock;
            String[] keys = new String[2];
            Object[] housekeepingPref = PrefDefaults.PrefTable.housekeepingDateHttpFolder;
            keys[1] = keys[0] = (String) housekeepingPref[0];
            Calendar calendar = PreferenceStore.getCalendar(keys, (Calendar) housekeepingPref[2]);
            // Housekeeping runs when no date is stored or when the stored date is already past.
            if (calendar == null || System.currentTimeMillis() > calendar.getTimeInMillis())
            {
                Calendar instance = Calendar.getInstance();
                // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, and field 5 is
                // DATE. A run at 15:42 therefore stores midnight of the same day plus 90 days.
                instance.set(11, 0);
                instance.set(12, 0);
                instance.set(13, 0);
                instance.set(14, 0);
                instance.add(5, 90);
                String[] newKeys = new String[2];
                newKeys[1] = newKeys[0] = (String) housekeepingPref[0];
                Calendar defaultCalendar = (Calendar) housekeepingPref[2];
                PreferenceStore.setCalendar(newKeys, instance);
                // The new date is saved before the stale entries are evicted.
                WebResourceHelper.evictStaleCacheEntries();
            }
            // The messenger comes from the map removed from the cache above. Without it, no job
            // callback is sent.
            Messenger messenger = intent == null ? null : (Messenger) intent.get("jobScheduleMessenger");
            if (messenger != null)
                SynchronizeRssForegroundServiceHelper.notifyJobFinished(messenger, (Integer) intent.get("jobScheduleWhat"));
            return Result.success();
        }
        finally
        {
            // Inside finally, so it runs even if caching throws. The wake lock taken on API 24+ is
            // released here, and onDestroy releases the one taken below 24.
            if (24 <= Build.VERSION.SDK_INT)
                SynchronizeRssForegroundServiceHelper.releaseWakeLock(wakeLock);
            onDestroy();
        }
    }

    /**
     * Runs at the start of doWork: posts notification 257 and takes the locks.
     */
    public final void onCreate()
    {
        Context context = getApplicationContext();
        // The notification is built once per worker instance; later onCreate calls reuse it.
        if (!notificationInitialized)
        {
            // resources is set inside this guard, so the first call to onCreate is what makes it
            // available to the other methods.
            resources = context.getResources();
            this.notificationManager = NotificationManagerCompat.from(context);
            // Tapping the notification sends a broadcast to WakeupApplicationReceiver2.
            Intent intent = new Intent(context, WakeupApplicationReceiver2.class);
            intent.setAction("com.daldebex.mobile.android.beeReader.intent.action.WAKEUP_APPLICATION");
            intent.setFlags(0);
            int i = Build.VERSION.SDK_INT;
            // The flags are PendingIntent.FLAG_CANCEL_CURRENT, with FLAG_IMMUTABLE added from API
            // 31, where a mutability flag is required.
            PendingIntent pendingintent = PendingIntent.getBroadcast(context, 0, intent, 31 > i ? 268435456 : 335544320);
            Intent intent1 = new Intent(context, CacheWebResourcesReceiver.class);
            intent1.setAction("com.daldebex.mobile.android.beeReader.intent.action.CACHE_WEB_RESOURCES");
            intent1.setFlags(0);
            // The cancel action broadcasts to CacheWebResourcesReceiver. It uses
            // FLAG_UPDATE_CURRENT, with FLAG_IMMUTABLE added from API 31.
            PendingIntent pendingintent1 = PendingIntent.getBroadcast(context, 0, intent1, 31 > i ? 134217728 : 201326592);
            CharSequence cancelText = resources.getText(R.string.button_cancel);
            IconCompat iconcompat = IconCompat.createWithResource(null, "", R.drawable.blue_navigation_cancel_small);
            Bundle bundle = new Bundle();
            CharSequence actionTitle = cancelText;
            appName = resources.getString(R.string.application_name);
            // An existing builder is kept, and only its settings are applied again.
            if (this.notificationBuilder == null)
                this.notificationBuilder = new NotificationCompat.Builder(context, "DEFAULT");
            synchronized (this.notificationBuilder)
            {
                NotificationCompat.Builder builder = this.notificationBuilder;
                builder.setSmallIcon(android.R.drawable.stat_sys_download);
                String startupText = resources.getString(R.string.cacheWebResources_startup);
                builder.setTicker(startupText);
                NotificationCompat.Builder whenBuilder = this.notificationBuilder;
                whenBuilder.setShowWhen(true);
                long time = new Date().getTime();
                whenBuilder.setWhen(time);
                // Below API 24 the title is the app name and the startup text goes in the content.
                // From 24 on, the startup text becomes the title.
                if (24 > i)
                {
                    this.notificationBuilder.setContentTitle(appName);
                    this.notificationBuilder.setContentText(resources.getString(R.string.cacheWebResources_startup));
                } else
                {
                    if (26 > i)
                        this.notificationBuilder.setPriority(0);
                    NotificationCompat.Builder channelBuilder = this.notificationBuilder;
                    channelBuilder.setChannelId("CACHE_WEB_RESOURCES_IN_PROGRESS");
                    channelBuilder.setContentTitle(resources.getString(R.string.cacheWebResources_startup));
                }
                // The bar starts indeterminate. cacheItems later switches it to a determinate
                // percent.
                this.notificationBuilder.setProgress(100, 0, true);
                this.notificationBuilder.setAutoCancel(true);
                // Ongoing keeps the notification from being swiped away while work runs, and
                // only-alert-once keeps the progress reposts silent.
                this.notificationBuilder.setOngoing(true);
                this.notificationBuilder.setOnlyAlertOnce(true);
                NotificationCompat.Builder actionBuilder = this.notificationBuilder;
                actionBuilder.setContentIntent(pendingintent);
                actionBuilder.addAction(new NotificationCompat.Action.Builder(iconcompat, actionTitle, pendingintent1).addExtras(bundle).build());
                notification = this.notificationBuilder.build();
                notificationInitialized = true;
            }
        }
        // Runs on every call, including calls after the first build, so notification 257 is always
        // shown again.
        this.notificationManager.notify(257, notification);
        int i = Build.VERSION.SDK_INT;
        // Below API 24 the wake lock is taken here. From 24 on, doWork takes it.
        if (24 > i)
        {
            PowerManager powerManager = (PowerManager) context.getSystemService("power");
            if (powerManager == null)
            {
                AnalyticsLogger.logWarn("zpQTmqMARdquJew8y343bNWq", "SystemService", "power", "failed to acquire a power service");
                HashMap logTags = AppConstants.LOG_TAGS;
                Log.w("CacheWebResourcesForegroundService", "print:failed to acquire a power service:zpQTmqMARdquJew8y343bNWq");
            } else
            {
                PowerManager.WakeLock currentWakeLock = wakeLock;
                if (currentWakeLock == null || !currentWakeLock.isHeld())
                    wakeLock = SynchronizeRssForegroundServiceHelper.acquireWakeLock(powerManager, "CacheWebResourcesForegroundService");
            }
        }
        WifiManager.WifiLock currentWifiLock = this.wifiLock;
        // A new Wi-Fi lock is taken only when none is held, so repeated onCreate calls do not
        // stack locks.
        if (currentWifiLock == null || !currentWifiLock.isHeld())
        {
            // Below API 24 the Wi-Fi service is looked up through the application context, and
            // from 24 on through this context.
            WifiManager wifimanager = (WifiManager) (24 > i ? context.getApplicationContext().getSystemService("wifi")
                    : context.getSystemService("wifi"));
            if (wifimanager == null)
            {
                AnalyticsLogger.logWarn("U3ysjBswfcXGwwbYYRs6wZRd", "SystemService", "wifi", "failed to acquire a wifi service");
                HashMap logTags = AppConstants.LOG_TAGS;
                Log.w("CacheWebResourcesForegroundService", "print:failed to acquire a wifi service:U3ysjBswfcXGwwbYYRs6wZRd");
            } else
            {
                this.wifiLock = SynchronizeRssForegroundServiceHelper.acquireWifiLock(wifimanager, "CacheWebResourcesForegroundService");
            }
        }
    }

    /**
     * Runs at the end of doWork.
     */
    public final void onDestroy()
    {
        ThreadPoolExecutor currentExecutor = executor;
        // cacheItems normally shuts the pool down already. This stops it if doWork ended with it
        // still running.
        if (currentExecutor != null && !currentExecutor.isShutdown())
            executor.shutdownNow();
        NotificationManagerCompat manager = this.notificationManager;
        if (manager != null)
            manager.cancel(257);
        WifiManager.WifiLock currentWifiLock = this.wifiLock;
        if (currentWifiLock != null && true == currentWifiLock.isHeld())
            currentWifiLock.release();
        int sdkInt = Build.VERSION.SDK_INT;
        // Releases the wake lock that onCreate took below API 24. From 24 on, doWork's finally
        // block has already released it.
        if (24 > sdkInt)
            SynchronizeRssForegroundServiceHelper.releaseWakeLock(wakeLock);
    }
}
