/*
 * Runs one feed synchronization as a WorkManager job. doWork takes its arguments from
 * TimestampCache, deserializes and deduplicates the channels, waits for a network, and puts one
 * entry per feed into the static pendingQueue. downloadItems then polls that queue and starts an
 * RssSyncTask per feed on the run's executor, and downloadFavicons starts a FaviconLoader for each
 * channel whose check date has passed. After the executor finishes, doWork trims item counts, may
 * vacuum both databases, posts result notification 259, reloads the open list and hands the job
 * messenger on through its output data. The tasks report back through updateProgress, and every
 * loop stops once ServiceState.advanceState returns true; onCreate runs first and onDestroy last,
 * in the finally block.
 */
package com.daldebex.mobile.android.beeReader.ui.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Messenger;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.daldebex.mobile.android.beeReader.AppHelper.ActivityHolder;
import com.daldebex.mobile.android.beeReader.AppHelper.ServiceState;
import com.daldebex.mobile.android.beeReader.AppHelper.TimestampCache;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.receiver.SynchronizeRssReceiver;
import com.daldebex.mobile.android.beeReader.ui.receiver.WakeupApplicationReceiver2;

import app.analytics.AnalyticsLogger;
import app.analytics.DateUtils2;
import app.channel2.ChannelItemService;
import app.channel3.ChannelObj;
import app.channel3.LoadState;
import app.channel3.PrefDefaults;
import app.channel3.SizedCache;
import app.channel3.SyncState;
import app.database.TransactionManager;
import app.db.DatabaseHelper;
import app.db.RssDbHelper;
import app.db.tables.ItemTable;
import app.network.CaptivePortalDetector;
import app.pool.CursorRow;
import app.prefs.PreferenceStore;
import app.sync.ExecutorUtils;
import app.sync.FaviconLoader;
import app.sync.RefreshIndicatorReset;
import app.sync.RssSyncTask;
import app.util.GzipSerializer;
import pool.LabelChannelPool;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Each instance handles one run, but the queue, counters and jobCounts are static and so are
 * shared by every run and by code that queues channels from outside.
 */
@SuppressLint("UseSparseArrays")
public class SynchronizeRssWorker extends Worker {
	
	protected static final String TAG = SynchronizeRssWorker.class.getName();
	/**
	 * Formats the start time of a run; its hash is the session id shared by every step of the run.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMddHHmmssSSS", Locale.ENGLISH);
	/**
	 * Static, so entries that other classes add while a run is polling are picked up by the same
	 * downloadItems loop; the order of polling comes from PriorityComparator, not from the order
	 * of insertion.
	 */
	public static final PriorityBlockingQueue<SizedCache> pendingQueue = new PriorityBlockingQueue<SizedCache>(10, new PriorityComparator());
	/**
	 * Channels queued while a run is going on (ChannelListHelper adds to it).
	 */
	public static int pendingCount = 0;
	/**
	 * Denominator of the percentage in updateProgress. It stays 100, or the previous run's value,
	 * until downloadItems sets it to at least 3, so it is never zero there.
	 */
	public static int totalCount = 100;
	/**
	 * One synchronized map shared by reference as positionsById with every SyncState, across all
	 * runs, since the field is static.
	 */
	private static final SortedMap<Long,Integer> jobCounts = Collections.synchronizedSortedMap(new TreeMap<Long,Integer>());

	/**
	 * Stays 0 until doWork hashes the run's start time; the same value tags queued entries and is
	 * passed to countItems for the report.
	 */
	private int syncId;
	/**
	 * Created in doWork with 3 and used for deduplication, lookups in downloadItems,
	 * distributeCounts and countItems.
	 */
	private TransactionManager transactionManager = null;
	public final Context context;
	protected ConnectivityManager connectivityManager = null;
	protected PowerManager powerManager = null;
	protected PowerManager.WakeLock wakeLock = null;
	protected WifiManager.WifiLock wifiLock = null;
	private ThreadPoolExecutor threadPoolExecutor = null;
	
	/**
	 * Starts as the deduplicated channels, loses feeds that are no longer in the database, gains
	 * feeds from entries queued elsewhere, and is what downloadFavicons walks and what goes back
	 * to LabelChannelPool at the end.
	 */
	private List<ChannelObj> feedsToSync = new ArrayList<ChannelObj>(0);
	/**
	 * Notification id to whether it may still be posted; onDestroy sets 258 to false so that a
	 * late updateProgress from a running task cannot post the progress notification again after it
	 * has been cancelled.
	 */
	public final ConcurrentHashMap<Integer,Boolean> notificationStates = new ConcurrentHashMap<Integer,Boolean>();
	/**
	 * Set only after showStartupNotification has built the notification, so a getForegroundInfo
	 * call before doWork keeps onCreate from building it a second time.
	 */
	protected boolean foregroundShown = false;
	public NotificationCompat.Builder notificationBuilder = null;
	public NotificationManagerCompat notificationManager = null;
	protected Notification notification = null;
	protected Intent wakeupIntent = null;
	public String title = null;
	protected String resultMessage = null;
	protected String summaryMessage = null;
	/**
	 * Count of processed steps: the finalCount of each updateProgress call, each skipped feed, and
	 * one more after the housekeeping.
	 */
	public int progress = 0;
	private int failedCount = 0;
	
	public SynchronizeRssWorker(Context context, WorkerParameters workerParameters) {
		super(context, workerParameters);
		this.context = context;
	}

	/**
	 * The tag of a sync started by a receiver, such as "Receiver-SR:20261216030034123".
	 */
	public static String getJobId(String refId) {
		// The month pattern has a single M, so a month before October adds one digit to the id
		// instead of two.
		return refId + ":" + DATE_FORMAT.format(DateUtils2.now());
	}

	/**
	 * A new tag with the given prefix, unique to the request.
	 */
	public static String newRequestId(String prefix) {
		return prefix + ":" + UUID.randomUUID().toString();
	}

	/**
	 * The scheduled sync: tagged "SynchronizeRss", on a network that is not roaming.
	 */
	public static OneTimeWorkRequest buildRequest(Data.Builder inputData) {
		// WorkManager holds the request until a network that is not roaming is connected.
		Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.NOT_ROAMING).build();
		return new OneTimeWorkRequest.Builder(SynchronizeRssWorker.class).setConstraints(constraints)
				.addTag("SynchronizeRss").setInputData(inputData.build()).build();
	}

	/**
	 * Queues one entry per feed, last feed first, all with the given priority and the cache limit
	 * in total, taken once for the whole batch, as the item count a synced channel keeps.
	 */
	public static List<SizedCache> buildWorkItems(int syncId, int priority, List<ChannelObj> channels) {
		// the entries are queued directly into pendingQueue; the returned list stays empty
		List<SizedCache> result = new ArrayList<SizedCache>();
		// Read once before the loop, so every entry of the batch carries the same limit even if
		// the setting changes meanwhile.
		int cacheLimit = PreferenceStore.CacheSettings.getCacheLimitInTotal();
		// The condition 0 < i+1 means i >= 0; with 3 channels the entries are added for indexes 2,
		// 1 and 0 in that order.
		for (int i = channels.size()-1; 0 < i+1; i--) {
			SyncState item = new SyncState();
			SizedCache entry = new SizedCache(channels.get(i), priority, item);
			SynchronizeRssWorker.pendingQueue.add(entry);
			// downloadItems treats -1 here as an entry queued from elsewhere and gives it the
			// current syncId; entries built here already carry it.
			item.selectedPosition = syncId;
			item.newCount = cacheLimit;
			item.positionsById = jobCounts;
			ChannelObj channel = entry.key;
			item.channel = channel;
			// channels to be synced over Wi-Fi only
			item.running = PreferenceStore.CacheSettings.isSyncOnWifiOnly(channel);
		}
		return result;
	}

	/**
	 * Shown when the request runs expedited below Android 12: the progress notification 258.
	 */
	@NonNull
	@Override
	public ForegroundInfo getForegroundInfo() {
		// WorkManager can call this before doWork; the flag makes onCreate reuse the notification
		// built here instead of building another.
		if (false == this.foregroundShown) {
			this.showStartupNotification();
		}
		// this.notification stays null when showStartupNotification could not get a notification
		// manager.
		return new ForegroundInfo(258, this.notification);
	}

	/**
	 * Runs at the start of doWork: posts the progress notification 258 (259 is the result
	 * notification) and takes the locks.
	 */
    private void onCreate() {
    	// The notification is posted here only when getForegroundInfo has not already built it.
    	if (false == this.foregroundShown) {
    		this.showStartupNotification();
    		if (null != this.notificationManager) {
    			this.notificationManager.notify(258, this.notification);
    		}
    	}
		// Below Android 7.0 the wake lock is held for the whole run and released in onDestroy;
		// on later versions it is taken in doWork only.
		if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
	    	// Below Android 7.0 the power service is kept in the field, which is also what the
	    	// screen check after the run reads.
	    	this.powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
	    	if (null == this.powerManager) {
		    	AnalyticsLogger.logWarn("hMPsdFmyXVDscJFufnxV5m9F", "SystemService", "power", "failed to acquire a power service");
		    	Log.w(TAG, "print:failed to acquire a power service:hMPsdFmyXVDscJFufnxV5m9F");
	    	} else {
		    	if ((null == this.wakeLock) || (false == this.wakeLock.isHeld())) {
		    		this.wakeLock = SynchronizeRssForegroundServiceHelper.acquireWakeLock(this.powerManager, TAG);
		    	}
	    	}
		}
    	if ((null == this.wifiLock) || (false == this.wifiLock.isHeld())) {
			// Below Android 7.0 the application context supplies the Wi-Fi service; later versions
			// use the worker's context.
			WifiManager wifiManager = (WifiManager) ((Build.VERSION_CODES.N > Build.VERSION.SDK_INT) ? super.getApplicationContext().getSystemService(Context.WIFI_SERVICE) : this.context.getSystemService(Context.WIFI_SERVICE));
	    	if (null == wifiManager) {
		    	AnalyticsLogger.logWarn("jAfdDQ33aZxx4Y6sWsnjbS6k", "SystemService", "wifi", "failed to acquire a wifi service");
		    	Log.w(TAG, "print:failed to acquire a wifi service:jAfdDQ33aZxx4Y6sWsnjbS6k");
	    	} else {
		    	// The Wi-Fi lock is taken on every version and released in onDestroy.
		    	this.wifiLock = SynchronizeRssForegroundServiceHelper.acquireWifiLock(wifiManager, TAG);
	    	}
    	}
    }
	
	/**
	 * Runs at the end of doWork.
	 */
    private void onDestroy() {
		// Stops tasks still running, for example when doWork left by an exception before
		// awaitExecutorShutdown.
		if ((null != this.threadPoolExecutor) && (false == this.threadPoolExecutor.isShutdown())) {
			this.threadPoolExecutor.shutdownNow();
		}
		if (null != this.notificationManager) {
			Boolean notifiable = this.notificationStates.get(258);
			if ((null == notifiable) || (true == notifiable)) {
				// The flag is cleared before the cancel so that updateProgress, which checks it,
				// does not post 258 again.
				this.notificationStates.put(258, false);
				this.notificationManager.cancel(258);
			}
		}
		if ((null != this.wifiLock) && (true == this.wifiLock.isHeld())) {
			this.wifiLock.release();
		}
		if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
			SynchronizeRssForegroundServiceHelper.releaseWakeLock(this.wakeLock);
		}
    }

	@SuppressLint("NewApi")
	@SuppressWarnings("unchecked")
	@NonNull
	@Override
	public Result doWork() {
		// The arguments were registered under the timestamp of the input data when the work was
		// requested (see SynchronizeRssForegroundServiceHelper).
		Map<String, Object> args;
		// A string literal is interned, so this and the block that stores the arguments for the
		// next worker lock the same object.
		synchronized ("timestamp") {
			// remove makes the arguments usable once; with no timestamp the key is -1 and the
			// lookup gives null, which takes the "intent null" branch below.
			args = (Map<String, Object>) TimestampCache.cache.remove(getInputData().getLong("timestamp", -1L));
		}
		String uniqueName = getInputData().getString("uniqueName");
		if (null != uniqueName) {
			// Links the unique work name to this run's work id.
			PreferenceStore.SyncState.registerWorker(uniqueName, getId().toString());
		}
		try {
			this.onCreate();
			this.transactionManager = new TransactionManager(this.context, 3);
			// set when a database has been vacuumed during this run
			boolean vacuumed = false;
			if (null == args) {
				AnalyticsLogger.logWarn("DUumV74MkYsCy7y3rGvS9BrE", "Sync", "intent", "intent null");
				Log.w(TAG, "print:intent null:DUumV74MkYsCy7y3rGvS9BrE");
			} else {
				byte[] data = (byte[]) args.get("channelObjs");
				// The channel list arrives as gzip-serialized bytes under "channelObjs".
				List<ChannelObj> channels = (List<ChannelObj>) GzipSerializer.deserialize(data);
				// The deduplicated list replaces the empty one, so an empty result reaches the "no
				// feed needed to sync" branch.
				this.feedsToSync = SynchronizeRssForegroundServiceHelper.collectUniqueChannels(this.transactionManager, channels);
				if (this.feedsToSync.size() > 0) {
					// acquire the wake lock here when not started by a job
					if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
						Messenger parcel = (Messenger) args.get("jobScheduleMessenger");
						if (null == parcel) {
							PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
					    	if (null == powerManager) {
						    	AnalyticsLogger.logWarn("5GegUjebNkzdw3RYyqNzW5KD", "SystemService", "power", "failed to acquire a power service");
						    	Log.w(TAG, "print:failed to acquire a power service:5GegUjebNkzdw3RYyqNzW5KD");
					    	} else {
						    	if ((null == this.wakeLock) || (false == this.wakeLock.isHeld())) {
						    		this.wakeLock = SynchronizeRssForegroundServiceHelper.acquireWakeLock(powerManager, TAG);
						    	}
					    	}
						}
					}
			    	this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (null == this.connectivityManager) {
						AnalyticsLogger.logWarn("eECPzjkrPcGL87xegxBAC9tE", "SystemService", "connectivity", "failed to acquire a connectivity manager");
						Log.w(TAG, "print:failed to acquire a connectivity manager:eECPzjkrPcGL87xegxBAC9tE");
					} else {
						// waits up to 30 seconds for a network
						app.channel3.Result<Boolean> result = CaptivePortalDetector.waitForDataNetwork(this.context, this.connectivityManager);
						// Without a network the state becomes 5 and nothing is queued; the failure
						// text is shown in the result notification below.
						if (false == result.enabled) {
							ServiceState.setState(5);
							Log.w(TAG, "assign:" + ServiceState.stateKey + ":FAILED;no network connection available so that the request will be skipped");
							this.summaryMessage = this.context.getString(R.string.sychronizationRss_completedWithFailure);
							this.resultMessage = result.message;
						} else {
							SynchronizeRssForegroundServiceHelper.removeUnavailableChannels(this.context, this.feedsToSync);
						
							// removeUnavailableChannels can empty the list; an empty list is reported as no Wi-Fi
							// connection in the else branch below.
							if (this.feedsToSync.size() > 0) {
								// share the same syncId for all the steps of this session
								Date now = DateUtils2.now();
								// Example: two runs started in different milliseconds format to
								// different texts and so, in general, to different hashes.
								this.syncId = DATE_FORMAT.format(now).hashCode();
								List<SizedCache> entries = buildWorkItems(this.syncId, 256, this.feedsToSync);
								pendingQueue.addAll(entries);
								// The executor is created only for a run with feeds, which is why
								// onDestroy checks it for null.
								this.threadPoolExecutor = ExecutorUtils.createExecutor(TAG, 5, true);
								// State 2 is set before the loops; a true advanceState before a
								// step skips that step.
								ServiceState.setState(2);
								try {
									if (false == ServiceState.advanceState()) {
										this.downloadItems(now);
									}
									if (false == ServiceState.advanceState()) {
										this.downloadFavicons();
									}
									// Waits for the sync and favicon tasks before the counts are
									// trimmed and the report is counted.
									ExecutorUtils.awaitExecutorShutdown(this.threadPoolExecutor, TAG);
									// trims the channels to the cache limit in total
									RssSyncTask.distributeCounts(this.transactionManager, PreferenceStore.CacheSettings.getCacheLimitInTotal());
								} catch (Exception e) {
									AnalyticsLogger.logError("zhum9P6Cp5vrD6NrU2n2dQ47", "Sync", AnalyticsLogger.describeException(e), "failed to join threads");
									Log.e(TAG, "error:failed to join threads:zhum9P6Cp5vrD6NrU2n2dQ47");
									Log.e(TAG, "error:" + Log.getStackTraceString(e));
								} finally {
									// Runs even when joining the threads failed; any feed still in the
									// list goes back to the pool.
									if ((null != this.feedsToSync) && (this.feedsToSync.size() > 0)) {
										// Whatever feeds remain, including ones added from queued
										// entries, go back to the pool here.
										LabelChannelPool.releaseList(this.feedsToSync, TAG);
									}
									// Index 0 of each preference array is its key and index 2 its
									// default; each run adds 1 to the stored run count.
									Object[] generalPref = PrefDefaults.PrefTable.housekeepingThresholdGeneralDatabase;
									Object[] archivePref = PrefDefaults.PrefTable.housekeepingThresholdArchiveDatabase;
									// Example: a stored 300 becomes 301, which vacuums only with
									// the screen off; a stored 450 becomes 451, which vacuums in
									// any case.
									int count = PreferenceStore.getInt((Integer) generalPref[2], new String[]{(String) generalPref[0], (String) generalPref[0]}) + 1;
									int counter = PreferenceStore.getInt((Integer) archivePref[2], new String[]{(String) archivePref[0], (String) archivePref[0]}) + 1;
									// API 20 and later read isInteractive, earlier versions
									// isScreenOn; without a power manager the device counts as
									// interactive. On Android 7.0 and later onCreate does not set
									// this.powerManager, so there only the higher thresholds
									// apply.
									boolean interactive = ((null == this.powerManager) || (Build.VERSION_CODES.KITKAT_WATCH > Build.VERSION.SDK_INT)) ? ((null == this.powerManager) || this.powerManager.isScreenOn()) : this.powerManager.isInteractive();
									if (((false == interactive) && (300 < count)) || (450 < count)) {
										SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
										// File length before and after the vacuum, only for the
										// debug log.
										long sizeBefore = new File(db.getPath()).length();
										DatabaseHelper.vacuumDatabase(db);
										long sizeAfter = new File(db.getPath()).length();
										SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd HH:mm", Locale.ENGLISH);
										DecimalFormat decimalFormat = new DecimalFormat("#,###");
										String text = dateFormat.format(new Date(System.currentTimeMillis())) + ":vacuumed general database from " + decimalFormat.format(sizeBefore) + " to " + decimalFormat.format(sizeAfter) + " at " + Integer.toString(count);
										AnalyticsLogger.logDebug("972m9cyq7WeMgrEE6cE9LXjg", "Database", "generalDatabase", text);
										// After a vacuum the counter restarts at 0 and is stored
										// as 0 below.
										count = 0;
										vacuumed = true;
									}
									// The counter is stored on every run, whether or not it
									// reached the threshold.
									PreferenceStore.setInt(new String[]{(String) generalPref[0], (String) generalPref[0]}, count);
									// The archive database uses higher thresholds, 450 runs with the
									// screen off or 600 in any case.
									if (((false == interactive) && (450 < counter)) || (600 < counter)) {
										SQLiteDatabase db = RssDbHelper.getInstance(this.context).getWritableDatabase();
										long sizeBefore = new File(db.getPath()).length();
										RssDbHelper.vacuum(db);
										long sizeAfter = new File(db.getPath()).length();
										SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd HH:mm", Locale.ENGLISH);
										DecimalFormat decimalFormat = new DecimalFormat("#,###");
										String text = dateFormat.format(new Date(System.currentTimeMillis())) + ":vacuumed archive database from " + decimalFormat.format(sizeBefore) + " to " + decimalFormat.format(sizeAfter) + " at " + Integer.toString(counter);
										AnalyticsLogger.logDebug("BXxPALAFRVvzFzrBfYRUDxXT", "Database", "archiveDatabase", text);
										counter = 0;
										vacuumed = true;
									}
									PreferenceStore.setInt(new String[]{(String) archivePref[0], (String) archivePref[0]}, counter);
									// One of the 3 extra steps counted into totalCount.
									this.progress++;
									// report the result of synchronization
									int state = ServiceState.getState();
									// States 1 and 2 are reported as finished and set to 3; states
									// 4 and 6 as cancelled; any other state keeps the messages set
									// earlier.
									if ((1 == state) || (2 == state)) {
										// channels with new items, and the new items of this session
										int[] counters = ChannelItemService.countItems(this.transactionManager, this.syncId);
										if (counters[0] == 0) {
											this.summaryMessage = this.context.getString(R.string.sychronizationRss_completedWithSuccess);
										} else {
											NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
											// The item count is the first argument and the channel
											// count the second.
											this.summaryMessage = String.format(Locale.ENGLISH, this.context.getString(R.string.sychronizationRss_completedWithDetails), numberFormat.format(counters[1]), numberFormat.format(counters[0]));
										}
										this.resultMessage = this.summaryMessage;
										ServiceState.setState(3);
									} else if ((6 == state) || (4 == state)) {
										this.summaryMessage = this.context.getString(R.string.sychronizationRss_completedWithCancel);
										this.resultMessage = this.summaryMessage;
									}
								}
							} else {
								ServiceState.setState(5);
								Log.w(TAG, "assign:" + ServiceState.stateKey + ":FAILED;no wifi connection available so that the request will be skipped");
								this.summaryMessage = this.context.getString(R.string.sychronizationRss_completedWithFailure);
								this.resultMessage = this.context.getString(R.string.message_warning_wifiConnectionUnavailable);
							}
						}
					}
	        	} else {
	        		AnalyticsLogger.logWarn("qh3xz4wv7TvA5xAyyGGsZCva", "Sync", "feed", "no feed needed to sync");
	        		Log.w(TAG, "print:no feed needed to sync:qh3xz4wv7TvA5xAyyGGsZCva");
	        	}
			}
			// Reached on every path of the run, including the failures and an empty feed list, as
			// long as a notification manager was obtained.
			if ((null != this.notificationManager)) {
				// bits: 1 lights, 2 sound, 4 vibration
				int flag = PreferenceStore.CacheSettings.getSyncDoneAlarms();
				int type = 0;
				int[] color = null;
				if ((flag & 1) > 0) {
					if (5 != ServiceState.getState()) {
						type |= Notification.DEFAULT_LIGHTS;
					} else {
						// On failure the lights blink red, 300 ms on and 1000 ms off, instead of
						// the default lights.
						int colors[] = {0xFF0000, 300, 1000};
						color = colors;
					}
				}
				if ((flag & 2) > 0) {
					type |= Notification.DEFAULT_SOUND;
				}
				if ((flag & 4) > 0) {
					type |= Notification.DEFAULT_VIBRATE;
				}
				// A new builder, so the result notification carries none of the progress settings
				// or the cancel action.
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.context, "DEFAULT");
				notificationBuilder.setSmallIcon(R.drawable.launcher_small_icon);
				notificationBuilder.setTicker(this.summaryMessage);
				// 17 is the API level from which the time is shown.
				if (17 <= Build.VERSION.SDK_INT) {
					notificationBuilder.setShowWhen(true);
					notificationBuilder.setWhen(DateUtils2.now().getTime());
				}
		    	notificationBuilder.setAutoCancel(true);
		    	notificationBuilder.setOnlyAlertOnce(true);
				// The broadcast wakes the application; wakeupIntent is set whenever a notification
				// manager was obtained, which this block requires.
				notificationBuilder.setContentIntent(PendingIntent.getBroadcast(this.context, 259, this.wakeupIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			
				// Below Android 7.0 the application name is the title; later versions use the
				// SYNCHRONIZATION_RESULT channel with text only.
				if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
					notificationBuilder.setContentTitle(this.title);
					notificationBuilder.setContentText(this.resultMessage);
				} else {
					if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
						notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
					}
					notificationBuilder.setChannelId("SYNCHRONIZATION_RESULT");
					notificationBuilder.setContentText(this.resultMessage);
				}
			
				// A zero maximum removes the progress bar.
				notificationBuilder.setProgress(0, 0, false);
				notificationBuilder.setDefaults(type);
				if (null != color) {
					notificationBuilder.setLights(color[0], color[1], color[2]);
				}
			
				Notification notification = notificationBuilder.build();
				this.notificationManager.notify(259, notification);
			}
			// Cleared after posting so a later notification does not carry this run's text.
			this.summaryMessage = "";
			this.resultMessage = "";
			AppCompatActivity activity = ActivityHolder.activity;
			if (null == activity) {
				String text = ActivityHolder.activityKey + ":null";
				AnalyticsLogger.logWarn("XbfKTZVdkPzCAXNpREpUjAJq", "App", ActivityHolder.activityKey, text);
				Log.w(TAG, "print:" + text + ":XbfKTZVdkPzCAXNpREpUjAJq");
			} else {
				// The open item list is reloaded to show the new items, and the refresh indicators
				// are stopped.
				if (activity instanceof MainActivity2) {
					final MainActivity2 mainActivity = (MainActivity2) activity;
					// Posted to the UI thread because doWork runs on a background thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mainActivity.startLoadingItems();
						}
					});
				}
				activity.runOnUiThread(new RefreshIndicatorReset());
			}
			// report the synchronization status back to Application
			Messenger messenger = (null != args) ? (Messenger) args.get("jobScheduleMessenger") : null;
			// Only from Lollipop on is a job messenger told that the job finished.
			if ((null != messenger) && (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)) {
				// The code that came with the messenger goes back with the finish message.
				int what = (Integer) args.get("jobScheduleWhat");
				SynchronizeRssForegroundServiceHelper.notifyJobFinished(messenger, what);
			}
			// CacheWebResourcesWorker follows this worker and gets its output. Caching is skipped
			// after a network failure or a cancel.
			Data.Builder output = new Data.Builder();
			// True only when the run neither failed for lack of a network (state 5) nor was
			// stopped through advanceState.
			output.putBoolean("cacheWebResources", (5 != ServiceState.getState()) && (false == ServiceState.advanceState()));
			if (null != messenger) {
				Map<String, Object> cacheArgs = new java.util.HashMap<String, Object>();
				cacheArgs.put("jobScheduleMessenger", messenger);
				cacheArgs.put("jobScheduleWhat", args.get("jobScheduleWhat"));
				long timestamp;
				// Same handshake as at the start of doWork: the next worker finds its arguments
				// under the timestamp passed in its input.
				synchronized ("timestamp") {
					timestamp = TimestampCache.now();
					TimestampCache.cache.put(timestamp, cacheArgs);
				}
				output.putLong("timestamp", timestamp);
			}
			// The work always reports success; failure and cancel show up only in ServiceState and
			// the notification.
			return Result.success(output.build());
		} finally {
			// Releases the lock that doWork took on Android 7.0 and later.
			if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
				// The lock taken in doWork is released before onDestroy releases the Wi-Fi lock.
				SynchronizeRssForegroundServiceHelper.releaseWakeLock(this.wakeLock);
			}
			this.onDestroy();
		}
    }
	
	/**
	 * Builds the progress notification with a cancel action that broadcasts SYNCHRONIZE_RSS to
	 * SynchronizeRssReceiver and a content intent that wakes the application; it marks 258 and 259
	 * as notifiable before anything else, and sets foregroundShown only when a notification
	 * manager was obtained.
	 */
	protected void showStartupNotification() {
		this.notificationStates.put(258, true);
		this.notificationStates.put(259, true);
		this.notificationManager = NotificationManagerCompat.from(this.context);
		if (null == this.notificationManager) {
			AnalyticsLogger.logWarn("b2GFhwcqbR5L3FHkYMZjXPW5", "SystemService", "notification", "failed to acquire a notification service");
			Log.w(TAG, "print:failed to acquire a notification service:b2GFhwcqbR5L3FHkYMZjXPW5");
		} else {
			this.wakeupIntent = new Intent(this.context, WakeupApplicationReceiver2.class);
			this.wakeupIntent.setFlags(0);
			this.wakeupIntent.setAction("com.daldebex.mobile.android.beeReader.intent.action.WAKEUP_APPLICATION");
			Intent cancelIntent = new Intent(this.context, SynchronizeRssReceiver.class);
			cancelIntent.setAction("com.daldebex.mobile.android.beeReader.intent.action.SYNCHRONIZE_RSS");
			cancelIntent.setFlags(0);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationCompat.Action.Builder cancelAction = new NotificationCompat.Action.Builder(
					R.drawable.blue_navigation_cancel_small, this.context.getText(R.string.button_cancel), pendingIntent);
			this.title = this.context.getString(R.string.application_name);
			// The builder is reused if it exists and is locked because updateProgress changes it
			// from task threads.
			if (null ==  this.notificationBuilder) {
				this.notificationBuilder = new NotificationCompat.Builder(this.context, "DEFAULT");
			}
			synchronized (this.notificationBuilder) {
				this.notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_sync);
				this.notificationBuilder.setTicker(this.context.getString(R.string.sychronizationRss_startup));
				if (17 <= Build.VERSION.SDK_INT) {
					this.notificationBuilder.setShowWhen(true);
					this.notificationBuilder.setWhen(DateUtils2.now().getTime());
				}
				if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
					this.notificationBuilder.setContentTitle(this.title);
					this.notificationBuilder.setContentText(this.context.getString(R.string.sychronizationRss_startup));
				} else {
					if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
						this.notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
					}
					this.notificationBuilder.setChannelId("SYNCHRONIZATION_IN_PROGRESS");
					this.notificationBuilder.setContentTitle(this.context.getString(R.string.sychronizationRss_startup));
				}
				// Indeterminate until the first updateProgress sets a percentage.
				this.notificationBuilder.setProgress(100, 0, true);
				this.notificationBuilder.setAutoCancel(true);
				this.notificationBuilder.setOngoing(true);
				this.notificationBuilder.setOnlyAlertOnce(true);
				this.notificationBuilder.setContentIntent(PendingIntent.getBroadcast(this.context, 258, this.wakeupIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				this.notificationBuilder.addAction(cancelAction.build());
				this.notification = this.notificationBuilder.build();
				this.foregroundShown = true;
			}	
		}
	}

	/**
	 * Called by the sync tasks, which get this worker through task.worker; it is synchronized so
	 * the counters add up across threads. It posts only while the id's entry in notificationStates
	 * is null or true.
	 */
	public synchronized void updateProgress(int id, String message, int finalCount, int failureCount) {
		this.progress = this.progress + finalCount;
		this.failedCount = this.failedCount + failureCount;
		if (null != this.notificationManager) {
			// Percent of the total fixed in downloadItems; for example 6 processed out of a
			// totalCount of 12 gives 50.
			int percent = (this.progress * 100) / totalCount;
			Notification notification;
			synchronized (this.notificationBuilder) {
				if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
					this.notificationBuilder.setContentTitle(this.title);
					this.notificationBuilder.setContentText(message);
				} else {
					if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
						this.notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
					}
					this.notificationBuilder.setChannelId("SYNCHRONIZATION_IN_PROGRESS");
					this.notificationBuilder.setContentTitle(message);
				}
				this.notificationBuilder.setProgress(100,  percent, false);
				notification = this.notificationBuilder.build();
			}
			Boolean notifiable = this.notificationStates.get(id);
			if ((null == notifiable) || (true == notifiable)) {
				this.notificationManager.notify(id, notification);
			}
		}
	}
	
	/**
	 * Returns false when the queue stays empty for 15 seconds, on interruption or when the
	 * executor rejects a task, and true only when advanceState stops the loop; doWork ignores the
	 * result.
	 */
	private boolean downloadItems(Date now) {
		// Progress total is the feeds already processed plus the queued entries plus 3 extra
		// steps; with 0 processed and 9 queued, totalCount becomes 12.
		pendingCount = pendingQueue.size();
		// With 2 processed and 9 queued, totalCount becomes 14.
		int count = this.progress + pendingCount + 3;
		totalCount = count;
		int corePoolSize = this.threadPoolExecutor.getCorePoolSize();
		while (false == ServiceState.advanceState()) {
			// block if all core threads are occupied
			while (corePoolSize <= this.threadPoolExecutor.getActiveCount()) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					AnalyticsLogger.logError("7suFxsKy47GxpKHVKXuBdYY6", "InterruptedException", AnalyticsLogger.describeException(e), "waiting for mThreadPoolExecutor ready to run next task");
					Log.e(TAG, "downloadChannelItems(Date):error:waiting for mThreadPoolExecutor ready to run next task:7suFxsKy47GxpKHVKXuBdYY6");
					Log.e(TAG, "downloadChannelItems(Date):error:" + Log.getStackTraceString(e));
				}
			}
			SizedCache entry;
			try {
				// Entries that other code adds during the wait are taken too, so the run can grow
				// beyond the feeds it started with.
				entry = pendingQueue.poll(15, TimeUnit.SECONDS);
				if (null == entry) {
					// no more job applicable at the moment
					return false;
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				AnalyticsLogger.logError("wQLkNggpPegrGfLfEBguUCrJ", "InterruptedException", AnalyticsLogger.describeException(e), "waiting for cSyncPairList to return next object");
				Log.e(TAG, "downloadChannelItems(Date):error:waiting for cSyncPairList to return next object:wQLkNggpPegrGfLfEBguUCrJ");
				Log.e(TAG, "downloadChannelItems(Date):error:" + Log.getStackTraceString(e));
				return false;
			}

			ChannelObj feed = entry.key;
			// a feed without an address (subtitle, the feed url) is skipped like a feed removed from the database
			ChannelObj channel = null;
			if (false == TextUtils.isEmpty(feed.subtitle)) {
				// A feed with an empty address is never looked up and so counts as removed.
				channel = ItemTable.findById(feed.id, this.transactionManager.readDatabase);
			}
			if (null == channel) {
				Log.w(TAG, "downloadChannelItems(Date):print:beingLabelChannelObj:null;it was skipped as the given channel " + feed + " was already removed from DB");
				// Removed so that downloadFavicons skips it and it is not released to the pool
				// again at the end.
				this.feedsToSync.remove(feed);
				// Counted as processed so the percentage still reaches its end.
				this.progress++;
				continue;
			} else {
				// the copy read from the database only tells that the channel still exists
				LabelChannelPool.release(channel, TAG);
			}

			SyncState task = entry.value;
			task.worker = this;
			// An entry queued from elsewhere joins this session and its feed joins the list of
			// this run.
			if (task.selectedPosition == -1) {
				task.selectedPosition = this.syncId;
				if (false == this.feedsToSync.contains(feed)) {
					this.feedsToSync.add(feed);
				}
			}
			
			// The task gets the sync state as source, the context under KEY_3 and the connectivity
			// manager under KEY_2, the same layout downloadFavicons uses.
			CursorRow<SyncState> params = new CursorRow<SyncState>(task);
			params.put(CursorRow.KEY_3, this.context);
			params.put(CursorRow.KEY_2, this.connectivityManager);
			try {	
				new RssSyncTask(feed.id).executeOnExecutor(this.threadPoolExecutor, params);
			} catch (RejectedExecutionException e) {
				AnalyticsLogger.logError("YWXXfUtEwFG3wBSWQQkKTJe2", "Sync", AnalyticsLogger.describeException(e), "failed to execute a new DownloadChannelItemsAsyncTask");
				Log.e(TAG, "downloadChannelItems(Date):error:failed to execute a new DownloadChannelItemsAsyncTask:YWXXfUtEwFG3wBSWQQkKTJe2");
				Log.e(TAG, "downloadChannelItems(Date):error:" + Log.getStackTraceString(e));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Starts a FaviconLoader on the same executor for each listed channel whose stored check date
	 * has passed, until advanceState returns true or the executor rejects a task.
	 */
	private void downloadFavicons() {
		long maxTime = System.currentTimeMillis();
		// One map handed as pages to every loader of this run.
		ConcurrentHashMap<String,CursorRow<app.channel3.Result<byte[]>>> cache = new ConcurrentHashMap<String,CursorRow<app.channel3.Result<byte[]>>>();
		for (ChannelObj channel : this.feedsToSync) {
			if (true == ServiceState.advanceState()) {
				break;
			}
			// the next check date that FaviconLoader stores in the channel's extras
			Map<Long, Object> faviconExtras = channel.getExtras().get(3);
			Date lastSyncDate = (null == faviconExtras) ? null : (Date) faviconExtras.get(2L);
			// Example: a check date one hour ahead of maxTime gives a positive difference and the
			// channel is skipped; a date equal to maxTime or earlier, or none, loads it.
			if ((null == lastSyncDate) || (0 >= lastSyncDate.getTime() - maxTime)) {
				LoadState value = new LoadState();
				value.pages = cache;
				value.channel = channel;
				value.lastUpdated = maxTime;
				CursorRow<LoadState> params = new CursorRow<LoadState>(value);
				params.put(CursorRow.KEY_3, this.context);
				params.put(CursorRow.KEY_2, this.connectivityManager);
				try {
					new FaviconLoader(channel.id).executeOnExecutor(this.threadPoolExecutor, params);
				} catch (RejectedExecutionException e) {
					AnalyticsLogger.logError("27ZDqCEu4e6vaRuHhHysHbxM", "Sync", AnalyticsLogger.describeException(e), "failed to execute a new DownloadChannelFaviconAsyncTask");
					Log.e(TAG, "error:failed to execute a new DownloadChannelFaviconAsyncTask:27ZDqCEu4e6vaRuHhHysHbxM");
					Log.e(TAG, "error:" + Log.getStackTraceString(e));
					// After a rejection no further loaders are started for the remaining channels.
					break;
				}
			}
		}
	}
}
