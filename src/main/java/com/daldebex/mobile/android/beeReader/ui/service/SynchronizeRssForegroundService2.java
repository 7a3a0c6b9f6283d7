package com.daldebex.mobile.android.beeReader.ui.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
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

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import async.TaskParams;

import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.app.ActivityHolder;
import com.daldebex.mobile.android.beeReader.app.SyncState;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListActions;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListFragment2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2;
import com.daldebex.mobile.android.beeReader.ui.fragment.FragmentNavigator;
import com.daldebex.mobile.android.beeReader.ui.receiver.SynchronizeRssReceiver;
import com.daldebex.mobile.android.beeReader.ui.receiver.WakeupApplicationReceiver2;

import logging.Log;

import maintenance.ArticleCounter;
import maintenance.MaintenanceScheduler;

import model.FaviconParams;
import model.Feed;
import model.OperationResult;
import model.PrioritizedEntry;
import model.SyncTask;

import network.NetworkChecker;

import persistence.DatabaseHelper;

import repository.ChannelRepository;

import serialization.Serializer;

import settings.Preferences;

import storage.DatabaseProvider;
import storage.DatabaseUtil;

import task.DownloadFaviconTask;
import task.DownloadItemsTask;
import task.WakeLockHelper;

import update.FeedUpdates;

import util.Analytics;
import util.Clock;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("UseSparseArrays")
public class SynchronizeRssForegroundService2 extends IntentService {
	
	protected static final String TAG = SynchronizeRssForegroundService2.class.getSimpleName();
	public static final String CHANNEL_OBJS_EXTRA = TAG + ".channelObjs";
	public static final String JOB_MESSENGER_EXTRA = TAG + ".jobScheduleMessenger";
	public static final String JOB_WHAT_EXTRA = TAG + ".jobScheduleWhat";
	/**
	 * Entries come out by ascending priority, so a lower value runs first.
	 */
	public static final PriorityBlockingQueue<PrioritizedEntry<Feed,SyncTask>> pendingJobs = new PriorityBlockingQueue<PrioritizedEntry<Feed,SyncTask>>(10, new Comparator<PrioritizedEntry<Feed,SyncTask>>() {
		@Override
		public int compare(PrioritizedEntry<Feed,SyncTask> lhs, PrioritizedEntry<Feed,SyncTask> rhs) {
			return lhs.getPriority() - rhs.getPriority();
		}
	});
	public static int maxProgress = 100;
	/**
	 * One map shared by every SyncTask this class creates, synchronized because the tasks run on
	 * pool threads.
	 */
	private static final SortedMap<Long,Integer> jobCounts = Collections.synchronizedSortedMap(new TreeMap<Long,Integer>());

	private int syncId;
	private final DatabaseHelper database = new DatabaseHelper();
	protected ConnectivityManager connectivityManager = null;
	protected PowerManager powerManager = null;
	protected PowerManager.WakeLock wakeLock = null;
	protected WifiManager.WifiLock wifiLock = null;
	private ThreadPoolExecutor threadPoolExecutor = null;
	
	private List<Feed> feedsToSync = new ArrayList<Feed>(0);
	/**
	 * Keyed by notification id; a missing entry counts as notifiable, and false stops
	 * updateProgress from posting that id again.
	 */
	protected final ConcurrentHashMap<Integer,Boolean> channelNotifiable = new ConcurrentHashMap<Integer,Boolean>();
	protected boolean foregroundShown = false;
	protected NotificationCompat.Builder notificationBuilder = null;
	protected NotificationManagerCompat notificationManager = null;
	protected Notification notification = null;
	protected Intent wakeupIntent = null;
	protected String appName = null;
	protected String resultMessage = null;
	protected String summaryMessage = null;
	private int processedCount = 0;
	private int failedCount = 0;
	
	public SynchronizeRssForegroundService2() {
		super(SynchronizeRssForegroundService2.class.getSimpleName());
		// When the process is killed before onHandleIntent returns, the intent is delivered again.
		super.setIntentRedelivery(true);		
	}

	/**
	 * Queues one entry per feed, last feed first, all with the given priority and a single run id
	 * taken once for the whole batch.
	 */
	public static List<PrioritizedEntry<Feed,SyncTask>> createSyncEntries(List<Feed> channels, int syncId, int priority) {
		// the entries are queued directly into pendingJobs; the returned list stays empty
		List<PrioritizedEntry<Feed,SyncTask>> result = new ArrayList<PrioritizedEntry<Feed,SyncTask>>();
		int runId = Preferences.SyncIds.nextId();
		for (int i = channels.size()-1; 0 < i+1; i--) {
			SyncTask item = new SyncTask();
			PrioritizedEntry<Feed,SyncTask> entry = new PrioritizedEntry<Feed,SyncTask>(channels.get(i), item, priority);
			SynchronizeRssForegroundService2.pendingJobs.add(entry);
			item.setSyncId(syncId);
			item.setRunId(runId);
			item.setJobCounts(jobCounts);
			Feed channel = entry.getFeed();
			item.setFeed(channel);
			item.setKey(Preferences.SyncIds.getFeedKey(channel));
			item.setToken(Preferences.SyncIds.getToken(channel));
		}
		return result;
	}

	@Override
    public void onCreate() {
    	super.onCreate();
    	if (false == this.foregroundShown) {
    		this.showStartupNotification();
    		// Called from onCreate so the service enters the foreground right away, which
    		// startForegroundService requires on Android 8.0 and later; id 258 is the progress
    		// notification and 259 the result notification.
    		super.startForeground(258, this.notification);
    	}
		// Below Android 7.0 the wake lock is held for the whole life of the service and released
		// in onDestroy; on later versions it is taken in onHandleIntent only.
		if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
	    	this.powerManager = (PowerManager) super.getSystemService(Context.POWER_SERVICE);
	    	if (null == this.powerManager) {
		    	Analytics.trackWarning("hMPsdFmyXVDscJFufnxV5m9F", "SystemService", "power", "failed to acquire a power service");
		    	Log.print(TAG, "print:failed to acquire a power service:hMPsdFmyXVDscJFufnxV5m9F");
	    	} else {
		    	if ((null == this.wakeLock) || (false == this.wakeLock.isHeld())) {
		    		this.wakeLock = WakeLockHelper.acquireWakeLock(this.powerManager, TAG);
		    	}
	    	}
		}
    	if ((null == this.wifiLock) || (false == this.wifiLock.isHeld())) {
			// Below Android 7.0 the Wi-Fi service is taken from the application context.
			WifiManager wifiManager = (WifiManager) ((Build.VERSION_CODES.N > Build.VERSION.SDK_INT) ? super.getApplicationContext().getSystemService(Context.WIFI_SERVICE) : super.getSystemService(Context.WIFI_SERVICE));
	    	if (null == wifiManager) {
		    	Analytics.trackWarning("jAfdDQ33aZxx4Y6sWsnjbS6k", "SystemService", "wifi", "failed to acquire a wifi service");
		    	Log.print(TAG, "print:failed to acquire a wifi service:jAfdDQ33aZxx4Y6sWsnjbS6k");
	    	} else {
		    	this.wifiLock = WakeLockHelper.acquireWifiLock(wifiManager, TAG);
	    	}
    	}
    }
	
	@Override
    public void onDestroy() {
		if ((null != this.threadPoolExecutor) && (false == this.threadPoolExecutor.isShutdown())) {
			this.threadPoolExecutor.shutdownNow();
		}
		if (null != this.notificationManager) {
			// Cancels the progress notification only once and marks it so later updateProgress
			// calls do not post it again.
			Boolean notifiable = this.channelNotifiable.get(258);
			if ((null == notifiable) || (true == notifiable)) {
				this.channelNotifiable.put(258, false);
				this.notificationManager.cancel(258);
			}
		}
		WakeLockHelper.releaseWifiLock(this.wifiLock);
		if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
			WakeLockHelper.releaseWakeLock(this.wakeLock, TAG);
		}
    	super.onDestroy();
    	// Before Android 7.0 the notification is kept; on later versions it is detached from the
    	// service rather than removed.
    	if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
    		super.stopForeground(false);
    	} else {
    		super.stopForeground(STOP_FOREGROUND_DETACH);
    	}
    }

	@SuppressLint("NewApi")
	@Override
	protected void onHandleIntent(Intent intent) {
		// set when a database has been vacuumed during this run
		boolean vacuumed = false;
		if (null == intent) {
			Analytics.trackWarning("DUumV74MkYsCy7y3rGvS9BrE", "Sync", "intent", "intent null");
			Log.print(TAG, "print:intent null:DUumV74MkYsCy7y3rGvS9BrE");
		} else {
			byte[] data = intent.getByteArrayExtra(CHANNEL_OBJS_EXTRA);
			@SuppressWarnings("unchecked")
			List<Feed> channels = (List<Feed>) Serializer.deserialize(data);
			this.feedsToSync = WakeLockHelper.filterFeeds(this.database, channels);
			if (this.feedsToSync.size() > 0) {
				// acquire the wake lock here when not started by a job
				if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
					// A job messenger means the sync was started by a scheduled job, so no extra
					// wake lock is taken here.
					Messenger parcel = intent.getParcelableExtra(JOB_MESSENGER_EXTRA);
					if (null == parcel) {
						PowerManager powerManager = (PowerManager) super.getSystemService(Context.POWER_SERVICE);
				    	if (null == powerManager) {
					    	Analytics.trackWarning("5GegUjebNkzdw3RYyqNzW5KD", "SystemService", "power", "failed to acquire a power service");
					    	Log.print(TAG, "print:failed to acquire a power service:5GegUjebNkzdw3RYyqNzW5KD");
				    	} else {
					    	if ((null == this.wakeLock) || (false == this.wakeLock.isHeld())) {
					    		this.wakeLock = WakeLockHelper.acquireWakeLock(powerManager, TAG);
					    	}
				    	}
					}
				}
		    	this.connectivityManager = (ConnectivityManager) super.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (null == this.connectivityManager) {
					Analytics.trackWarning("eECPzjkrPcGL87xegxBAC9tE", "SystemService", "connectivity", "failed to acquire a connectivity manager");
					Log.print(TAG, "print:failed to acquire a connectivity manager:eECPzjkrPcGL87xegxBAC9tE");
				} else {
					OperationResult<Boolean> result = NetworkChecker.checkWithTimeout(this, this.connectivityManager, 30);
					if (false == result.isSuccess()) {
						SyncState.setState(5);
						Log.print(TAG, "assign:" + SyncState.stateName + ":FAILED;no network connection available so that the request will be skipped");
						this.summaryMessage = super.getString(R.string.sychronizationRss_completedWithFailure);
						this.resultMessage = result.getMessage();
					} else {
						WakeLockHelper.refreshFeeds(this, this.feedsToSync, true);
						
						// refreshFeeds can empty the list; an empty list is reported as no Wi-Fi
						// connection in the else branch below.
						if (this.feedsToSync.size() > 0) {
							// share the same syncId for all the steps of this session
							Date now = Clock.now();
							// The session id is the hash of the current time formatted to the
							// millisecond, so it can be negative; every entry of this run and the
							// result count share it.
							this.syncId = new SimpleDateFormat("yyyyMddHHmmssSSS", Locale.ENGLISH).format(now).hashCode();
							List<PrioritizedEntry<Feed,SyncTask>> entries = createSyncEntries(this.feedsToSync, this.syncId, 256);
							pendingJobs.addAll(entries);
							this.threadPoolExecutor = ThreadPools.create(TAG, 5, true);
							SyncState.setState(2);
							try {
								if (false == WakeLockHelper.isCancelled()) {
									this.downloadItems(now);
								}
								if (false == WakeLockHelper.isCancelled()) {
									this.downloadFavicons();
								}
								// Waits for every item and favicon task before the clear step
								// runs.
								ThreadPools.await(this.threadPoolExecutor, 5, TAG);
								int bizId = Preferences.SyncIds.nextId();
								DownloadItemsTask.clear(this.database, bizId);
							} catch (Exception e) {
								Analytics.trackError("zhum9P6Cp5vrD6NrU2n2dQ47", "Sync", Analytics.describe(e), "failed to join threads");
								Log.error(TAG, "error:failed to join threads:zhum9P6Cp5vrD6NrU2n2dQ47");
								Log.error(TAG, "error:" + Log.toText(e));
							} finally {
								// Runs even when joining the threads failed; any feed still in the
								// list is passed to failFeeds.
								if ((null != this.feedsToSync) && (this.feedsToSync.size() > 0)) {
									FeedUpdates.failFeeds(this.feedsToSync, TAG, "");
								}
								// Both counters count runs since the last vacuum of their
								// database.
								int count = Preferences.SyncCounters.getGeneralCount() + 1;
								int counter = Preferences.SyncCounters.getArchiveCount() + 1;
								// this.powerManager is assigned only in onCreate below Android
								// 7.0, so on later versions it is null here, interactive is true
								// and only the higher thresholds of 450 and 600 runs apply.
								boolean interactive = ((null == this.powerManager) || (Build.VERSION_CODES.KITKAT_WATCH > Build.VERSION.SDK_INT)) ? ((null == this.powerManager) || this.powerManager.isScreenOn()) : this.powerManager.isInteractive();
								// The general database is vacuumed after more than 300 runs while
								// the screen is off, or after more than 450 runs in any case; the
								// counter then restarts at 0.
								if (((false == interactive) && (300 < count)) || (450 < count)) {
									SQLiteDatabase db = this.database.getWritable();
									long sizeBefore = DatabaseUtil.size(db);
									DatabaseUtil.vacuum(db);
									long sizeAfter = DatabaseUtil.size(db);
									SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd HH:mm", Locale.ENGLISH);
									DecimalFormat decimalFormat = new DecimalFormat("#,###");
									String text = dateFormat.format(new Date(System.currentTimeMillis())) + ":vacuumed general database from " + decimalFormat.format(sizeBefore) + " to " + decimalFormat.format(sizeAfter) + " at " + Integer.toString(count);
									Analytics.trackEvent("972m9cyq7WeMgrEE6cE9LXjg", "Database", "generalDatabase", text);
									count = 0;
									vacuumed = true;
								}
								Preferences.SyncCounters.setGeneralCount(count);
								// The archive database uses higher thresholds, 450 runs with the
								// screen off or 600 in any case, and its maintenance is scheduled
								// before the vacuum runs.
								if (((false == interactive) && (450 < counter)) || (600 < counter)) {
									MaintenanceScheduler.schedule(8);
									SQLiteDatabase db = DatabaseProvider.getHelper().getWritableDatabase();
									long sizeBefore = DatabaseUtil.size(db);
									DatabaseProvider.vacuumArchive(db);
									long sizeAfter = DatabaseUtil.size(db);
									SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd HH:mm", Locale.ENGLISH);
									DecimalFormat decimalFormat = new DecimalFormat("#,###");
									String text = dateFormat.format(new Date(System.currentTimeMillis())) + ":vacuumed archive database from " + decimalFormat.format(sizeBefore) + " to " + decimalFormat.format(sizeAfter) + " at " + Integer.toString(counter);
									Analytics.trackEvent("BXxPALAFRVvzFzrBfYRUDxXT", "Database", "archiveDatabase", text);
									counter = 0;
									vacuumed = true;
								}
								Preferences.SyncCounters.setArchiveCount(counter);
								this.processedCount++;
								// report the result of synchronization
								int state = SyncState.getState();
								// States 1 and 2 end as success and switch to state 3; states 4
								// and 6 end as cancelled; state 5 keeps the failure message set
								// earlier.
								if ((1 == state) || (2 == state)) {
									int[] counters = ArticleCounter.countResults(this.database, this.syncId);
									// With no new articles the plain success text is used,
									// otherwise the details text gets counters[1] and counters[0]
									// in the device locale.
									if (counters[0] == 0) {
										this.summaryMessage = super.getString(R.string.sychronizationRss_completedWithSuccess);
									} else {
										NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
										this.summaryMessage = String.format(Locale.ENGLISH, super.getString(R.string.sychronizationRss_completedWithDetails), numberFormat.format(counters[1]), numberFormat.format(counters[0]));
									}
									this.resultMessage = this.summaryMessage;
									SyncState.setState(3);
								} else if ((6 == state) || (4 == state)) {
									this.summaryMessage = super.getString(R.string.sychronizationRss_completedWithCancel);
									this.resultMessage = this.summaryMessage;
								}
							}
						} else {
							SyncState.setState(5);
							Log.print(TAG, "assign:" + SyncState.stateName + ":FAILED;no wifi connection available so that the request will be skipped");
							this.summaryMessage = super.getString(R.string.sychronizationRss_completedWithFailure);
							this.resultMessage = super.getString(R.string.message_warning_wifiConnectionUnavailable);
						}
					}
				}
        	} else {
        		Analytics.trackWarning("qh3xz4wv7TvA5xAyyGGsZCva", "Sync", "feed", "no feed needed to sync");
        		Log.print(TAG, "print:no feed needed to sync:qh3xz4wv7TvA5xAyyGGsZCva");
        	}
		}
		// The result notification is posted only when showStartupNotification obtained a
		// notification manager.
		if ((null != this.notificationManager)) {
			int flag = Preferences.SyncIds.getNotifyFlags();
			int type = 0;
			int[] color = null;
			if ((flag & 1) > 0) {
				if (5 != SyncState.getState()) {
					type |= Notification.DEFAULT_LIGHTS;
				} else {
					// On failure state 5 the light is red, 300 ms on and 1000 ms off, in place of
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
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "DEFAULT");
			notificationBuilder.setSmallIcon(R.drawable.launcher_small_icon);
			notificationBuilder.setTicker(this.summaryMessage);
			if (17 <= Build.VERSION.SDK_INT) {
				notificationBuilder.setShowWhen(true);
				notificationBuilder.setWhen(Clock.now().getTime());
			}
	    	notificationBuilder.setAutoCancel(true);
	    	notificationBuilder.setOnlyAlertOnce(true);
			// Request code 259 keeps this pending intent apart from the one with code 258 on the
			// progress notification, though both wrap wakeupIntent.
			notificationBuilder.setContentIntent(PendingIntent.getBroadcast(this, 259, this.wakeupIntent, PendingIntent.FLAG_UPDATE_CURRENT));
			
			if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
				notificationBuilder.setContentTitle(this.appName);
				notificationBuilder.setContentText(this.resultMessage);
			} else {
				if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
					notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
				}
				notificationBuilder.setChannelId("SYNCHRONIZATION_RESULT");
				notificationBuilder.setContentText(this.resultMessage);
			}
			
			// Zero max and progress removes the progress bar from the result notification.
			notificationBuilder.setProgress(0, 0, false);
			notificationBuilder.setDefaults(type);
			if (null != color) {
				notificationBuilder.setLights(color[0], color[1], color[2]);
			}
			
			Notification notification = notificationBuilder.build();
			this.notificationManager.notify(259, notification);
		}
		this.summaryMessage = "";
		this.resultMessage = "";
		// The activity may be null when no screen is open; then only a warning is logged and the
		// UI refresh is skipped.
		e.d_2 activity = ActivityHolder.activity;
		if (null == activity) {
			String text = ActivityHolder.activityName + ":null";
			Analytics.trackWarning("XbfKTZVdkPzCAXNpREpUjAJq", "App", ActivityHolder.activityName, text);
			Log.print(TAG, "print:" + text + ":XbfKTZVdkPzCAXNpREpUjAJq");
		} else {
			boolean referred = false;
			if (activity instanceof MainActivity2) {
				MainActivity2 mainActivity = (MainActivity2) activity;
				ChannelListFragment2 fragment = mainActivity.getChannelListFragment();
				if ((null != fragment) && fragment.isReady()) {
					referred = true;
					// A ready channel list is refreshed by navigation; otherwise an update of the
					// feeds shown by the activity is started.
					FragmentNavigator.navigate(activity, new HashMap<>(0), 1);
				}
			}
			if (false == referred) {
				List<Feed> channels1 = FragmentNavigator.collectFeeds(activity);
				FeedUpdates.startUpdate(new TaskParams<List<Feed>>(channels1), null, 2);
			}
			// After a vacuum the open item list is reloaded; a selected id of -1 means nothing is
			// selected and gives an empty selection.
			if ((true == vacuumed) && (activity instanceof MainActivity2)) {
				MainActivity2 mainActivity = (MainActivity2) activity;
				long[] selection = (-1L == mainActivity.getSelectedId().longValue()) ? new long[0] : new long[]{mainActivity.getSelectedId().longValue()};
				ChannelItemListActions.openItems(activity, mainActivity.getFragmentState(), selection);
			}
			activity.runOnUiThread(new Runnable() {
				final String threadTag = SynchronizeRssForegroundService2.TAG + "..runOnUiThread";
				@Override
				public void run() {
					// ActivityHolder is read again because the activity can change before this
					// runs on the UI thread.
					e.d_2 activity = ActivityHolder.activity;
					if (null == activity) {
						String text = ActivityHolder.activityName + ":null";
						Analytics.trackWarning("xNDBzbZ2EBvN6eSHEpNEQY23", "App", ActivityHolder.activityName, text);
						Log.print(this.threadTag, "print:" + text + ":xNDBzbZ2EBvN6eSHEpNEQY23");
					} else {
						if (activity instanceof MainActivity2) {
							MainActivity2 mainActivity = (MainActivity2) activity;
							ChannelListFragment2 fragment = mainActivity.getChannelListFragment();
							SwipeRefreshLayout refresher = fragment.getSwipeRefreshLayout();
							if (null != refresher) {
								refresher.setRefreshing(false);
							}
							ChannelItemListFragment2 fragment1 = mainActivity.getItemListFragment();
							if (null != fragment1) {
								refresher = fragment1.getSwipeRefreshLayout();
								if (null != refresher) {
									refresher.setRefreshing(false);
								}
							}
						}
					}
				}
			});
		}
		// report the synchronization status back to Application
		Messenger messenger = (null != intent) ? (Messenger) intent.getParcelableExtra(JOB_MESSENGER_EXTRA) : null;
		// The job is told the sync finished before web resource caching starts, which gets the
		// same messenger and what code.
		if ((null != messenger) && (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)) {
			int what = intent.getIntExtra(JOB_WHAT_EXTRA, -1);
			WakeLockHelper.sendMessage(messenger, what);
		}
		// Caching is skipped after a network failure or a cancel.
		if ((5 != SyncState.getState()) && (false == WakeLockHelper.isCancelled())) {
			// request caching web resources
			Intent downloaderIntent = new Intent(this, CacheWebResourcesForegroundService.class);
			Messenger messenger1 = (null != intent) ? (Messenger) intent.getParcelableExtra(JOB_MESSENGER_EXTRA) : null;
			if (null != messenger1) {
				downloaderIntent.putExtra(CacheWebResourcesForegroundService.MESSENGER_EXTRA, messenger1);
				int what1 = intent.getIntExtra(JOB_WHAT_EXTRA, -1);
				downloaderIntent.putExtra(CacheWebResourcesForegroundService.WHAT_EXTRA, what1);
			}
			if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
				super.startService(downloaderIntent);
			} else {
				super.startForegroundService(downloaderIntent);	// start foreground only on Android 8 and beyond
			}
		}
    	// Releases the lock that onHandleIntent took on Android 7.0 and later.
    	if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
    		WakeLockHelper.releaseWakeLock(this.wakeLock, TAG);
    	}
    }
	
	protected void showStartupNotification() {
		// Both notification ids start out notifiable for this service instance.
		this.channelNotifiable.put(258, true);
		this.channelNotifiable.put(259, true);
		this.notificationManager = NotificationManagerCompat.from(this);
		if (null == this.notificationManager) {
			Analytics.trackWarning("b2GFhwcqbR5L3FHkYMZjXPW5", "SystemService", "notification", "failed to acquire a notification service");
			Log.print(TAG, "print:failed to acquire a notification service:b2GFhwcqbR5L3FHkYMZjXPW5");
		} else {
			this.wakeupIntent = new Intent(this, WakeupApplicationReceiver2.class);
			this.wakeupIntent.setFlags(0);
			this.wakeupIntent.setAction("com.daldebex.mobile.android.beeReader.intent.action.WAKEUP_APPLICATION");
			Intent cancelIntent = new Intent(this, SynchronizeRssReceiver.class);
			cancelIntent.setAction("com.daldebex.mobile.android.beeReader.intent.action.SYNCHRONIZE_RSS");
			cancelIntent.setFlags(0);
			// Tapping cancel sends the SYNCHRONIZE_RSS broadcast to SynchronizeRssReceiver.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Action.Builder cancelAction = new NotificationCompat.Action.Builder(
					R.drawable.blue_navigation_cancel_small, super.getText(R.string.button_cancel), pendingIntent);
			this.appName = super.getString(R.string.application_name);
			if (null ==  this.notificationBuilder) {
				this.notificationBuilder = new NotificationCompat.Builder(this, "DEFAULT");
			}
			// The builder is shared with updateProgress, which runs on pool threads, so every use
			// holds its lock.
			synchronized (this.notificationBuilder) {
				this.notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_sync);
				this.notificationBuilder.setTicker(super.getString(R.string.sychronizationRss_startup));
				if (17 <= Build.VERSION.SDK_INT) {
					this.notificationBuilder.setShowWhen(true);
					this.notificationBuilder.setWhen(Clock.now().getTime());
				}
				if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
					this.notificationBuilder.setContentTitle(this.appName);
					this.notificationBuilder.setContentText(super.getString(R.string.sychronizationRss_startup));
				} else {
					if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
						this.notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
					}
					this.notificationBuilder.setChannelId("SYNCHRONIZATION_IN_PROGRESS");
					this.notificationBuilder.setContentTitle(super.getString(R.string.sychronizationRss_startup));
				}
				// Indeterminate progress until the first task reports.
				this.notificationBuilder.setProgress(100, 0, true);
				this.notificationBuilder.setAutoCancel(true);
				this.notificationBuilder.setOngoing(true);
				this.notificationBuilder.setOnlyAlertOnce(true);
				this.notificationBuilder.setContentIntent(PendingIntent.getBroadcast(this, 258, this.wakeupIntent, PendingIntent.FLAG_UPDATE_CURRENT));
				this.notificationBuilder.addAction(cancelAction.build());
				this.notification = this.notificationBuilder.build();
				this.foregroundShown = true;
			}	
		}
	}

	/**
	 * Called from task threads, so the counters are updated under the service lock.
	 */
	public synchronized void updateProgress(int id, String message, int finalCount, int failureCount) {
		this.processedCount = this.processedCount + finalCount;
		this.failedCount = this.failedCount + failureCount;
		if (null != this.notificationManager) {
			// Percent of the total fixed in downloadItems; for example 6 processed out of a
			// maxProgress of 12 gives 50.
			int percent = (this.processedCount * 100) / maxProgress;
			Notification notification;
			synchronized (this.notificationBuilder) {
				if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
					this.notificationBuilder.setContentTitle(this.appName);
					this.notificationBuilder.setContentText(message);
				} else {
					if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
						this.notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
					}
					this.notificationBuilder.setChannelId("SYNCHRONIZATION_IN_PROGRESS");
					this.notificationBuilder.setContentTitle(message);
				}
				this.notificationBuilder.setProgress(100,  percent, true);
				notification = this.notificationBuilder.build();
			}
			// Posting is skipped once onDestroy has marked the id as not notifiable.
			Boolean notifiable = this.channelNotifiable.get(id);
			if ((null == notifiable) || (true == notifiable)) {
				this.notificationManager.notify(id, notification);
			}
		}
	}
	
	/**
	 * Hands queued entries to the pool until the queue stays empty for 15 seconds, the thread is
	 * interrupted or the pool rejects a task, each returning false; true only when the sync is
	 * cancelled.
	 */
	private boolean downloadItems(Date now) {
		// Progress total is the feeds already processed plus the queued entries plus 3 extra
		// steps; with 0 processed and 9 queued, maxProgress becomes 12.
		int count = this.processedCount + pendingJobs.size() + 3;
		maxProgress = count;
		int corePoolSize = this.threadPoolExecutor.getCorePoolSize();
		while (false == WakeLockHelper.isCancelled()) {
			// block if all core threads are occupied
			while (corePoolSize <= this.threadPoolExecutor.getActiveCount()) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					Analytics.trackError("7suFxsKy47GxpKHVKXuBdYY6", "InterruptedException", Analytics.describe(e), "waiting for mThreadPoolExecutor ready to run next task");
					Log.error(TAG, "downloadChannelItems(Date):error:waiting for mThreadPoolExecutor ready to run next task:7suFxsKy47GxpKHVKXuBdYY6");
					Log.error(TAG, "downloadChannelItems(Date):error:" + Log.toText(e));
				}
			}
			PrioritizedEntry<Feed,SyncTask> entry;
			try {
				entry = pendingJobs.poll(15, TimeUnit.SECONDS);
				if (null == entry) {
					// no more job applicable at the moment
					return false;
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				Analytics.trackError("wQLkNggpPegrGfLfEBguUCrJ", "InterruptedException", Analytics.describe(e), "waiting for cSyncPairList to return next object");
				Log.error(TAG, "downloadChannelItems(Date):error:waiting for cSyncPairList to return next object:wQLkNggpPegrGfLfEBguUCrJ");
				Log.error(TAG, "downloadChannelItems(Date):error:" + Log.toText(e));
				return false;
			}

			Feed feed = entry.getFeed();
			// a feed without url is skipped like a feed removed from the database
			Feed channel = null;
			if (false == TextUtils.isEmpty(feed.getUrl())) {
				channel = ChannelRepository.findFeedById(this.database.getConnection(), feed.getId());
			}
			if (null == channel) {
				Log.print(TAG, "downloadChannelItems(Date):print:beingLabelChannelObj:null;it was skipped as the given channel " + Log.describeFeed(feed) + " was already removed from DB");
				// Dropping the feed keeps it out of the favicon and failure steps, and counting it
				// keeps the progress total reachable.
				this.feedsToSync.remove(feed);
				this.processedCount++;
				continue;
			} else {
				FeedUpdates.markFeed(channel, TAG, "downloadChannelItems(Date):");
			}

			// The stored date and counters are reset on the queued feed object, not on the copy
			// read from the database.
			feed.setSyncDate(now);
			feed.setFailureCount(0);
			feed.setRetryCount(0);
			
			SyncTask task = entry.getTask();
			task.setService(this);
			// An entry queued without a session id joins this session and is added to the feeds
			// handled afterwards.
			if (task.getSyncId() == -1) {
				task.setSyncId(this.syncId);
				if (false == this.feedsToSync.contains(feed)) {
					this.feedsToSync.add(feed);
				}
			}
			
			TaskParams<SyncTask> params = new TaskParams<SyncTask>(task);
			params.put(TaskParams.CONTEXT, this);
			params.put(TaskParams.CONNECTIVITY_MANAGER, this.connectivityManager);
			try {	
				new DownloadItemsTask(feed.getId()).executeOnExecutor(this.threadPoolExecutor, params);
			} catch (RejectedExecutionException e) {
				Analytics.trackError("YWXXfUtEwFG3wBSWQQkKTJe2", "Sync", Analytics.describe(e), "failed to execute a new DownloadChannelItemsAsyncTask");
				Log.error(TAG, "downloadChannelItems(Date):error:failed to execute a new DownloadChannelItemsAsyncTask:YWXXfUtEwFG3wBSWQQkKTJe2");
				Log.error(TAG, "downloadChannelItems(Date):error:" + Log.toText(e));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Starts a favicon task for each feed whose last sync date is missing or not later than the
	 * start of this step, sharing one byte cache; a rejected task stops the remaining feeds.
	 */
	private void downloadFavicons() {
		long maxTime = System.currentTimeMillis();
		ConcurrentHashMap<String,byte[]> cache = new ConcurrentHashMap<String,byte[]>();
		for (Feed channel : this.feedsToSync) {
			if (true == WakeLockHelper.isCancelled()) {
				break;
			}
			Date lastSyncDate = channel.getLastSyncDate(1, 2L);
			if ((null == lastSyncDate) || (0 >= lastSyncDate.getTime() - maxTime)) {
				FaviconParams value = new FaviconParams();
				value.setCache(cache);
				value.setFeed(channel);
				value.setToken(Preferences.SyncIds.getToken(channel));
				value.setStartTime(maxTime);
				TaskParams<FaviconParams> params = new TaskParams<FaviconParams>(value);
				params.put(TaskParams.CONTEXT, this);
				params.put(TaskParams.CONNECTIVITY_MANAGER, this.connectivityManager);
				try {
					new DownloadFaviconTask(channel.getId()).executeOnExecutor(this.threadPoolExecutor, params);
				} catch (RejectedExecutionException e) {
					Analytics.trackError("27ZDqCEu4e6vaRuHhHysHbxM", "Sync", Analytics.describe(e), "failed to execute a new DownloadChannelFaviconAsyncTask");
					Log.error(TAG, "error:failed to execute a new DownloadChannelFaviconAsyncTask:27ZDqCEu4e6vaRuHhHysHbxM");
					Log.error(TAG, "error:" + Log.toText(e));
					break;
				}
			}
		}
	}
}
