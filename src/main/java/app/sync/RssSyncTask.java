package app.sync;

import android.app.Notification;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemListFragment3;
import com.daldebex.mobile.android.beeReader.ui.service.SynchronizeRssWorker;

import app.analytics.AnalyticsLogger;
import app.channel2.ChannelItemService;
import app.channel2.ChannelStore;
import app.channel3.BaseItem;
import app.channel3.ChannelItem;
import app.channel3.ChannelObj;
import app.channel3.LabelChannelHelper;
import app.channel3.Result;
import app.channel3.SpecialIds;
import app.channel3.SyncState;
import app.database.JoinQuery2;
import app.database.QueryBuilder;
import app.database.SettingsTable;
import app.database.SqliteOperations;
import app.database.TransactionManager;
import app.database.WhereClause;
import app.db.tables.ItemDao;
import app.db.tables.ItemTable;
import app.db.tables.RecordStore;
import app.io.IdBuffer;
import app.network.CaptivePortalDetector;
import app.pool.CursorRow;
import app.prefs.PreferenceStore;
import app.channel3.KeyValue;
import web.resource.WebResourceHelper;
import app.unread.UnreadItemService;
import app.util.AppConstants;
import androidx.core.content.ContextCompat;
import okhttp3.OkHttpClient;
import pool.ChannelItemPool;
import pool.LabelChannelPool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Synchronizes the subscribed RSS channels in the background.
 */
public final class RssSyncTask
        extends AsyncTask<CursorRow<SyncState>, Integer, SyncState[]> {
    public TransactionManager transactionManager = null;
    public final String taskId;

    public RssSyncTask(long id) {
        super();
        // Example: id 7 gives "{0007}" and -5 gives "{-005}". 12345 gives "{12345}" because the
        // width is only a minimum.
        taskId = String.format(Locale.ENGLISH, "{%04d}", id);
    }

    /**
     * Reads up to totalCount item rows in descending t0030_c00c0 order and hands their ids to
     * importIdsFromStream. Items of layout types 1, 2 and 8 that UnreadItemService does not hold
     * yet are recorded as omits. Type 16 reads across all channels and type 32 only the given
     * channel; any other type throws.
     */
    public static void updateChannelCount(
            TransactionManager transactionManager, ChannelObj channelObj, int totalCount) {
        final SQLiteDatabase db = transactionManager.readDatabase;
        final JoinQuery2 selectQueryBuilder2 = new JoinQuery2(4);

        // Id
        selectQueryBuilder2.registerIdColumn();
        // Label ids
        selectQueryBuilder2.registerChannelIdColumn();
        // Each index is taken from queryCount before the increment, so it names the column added
        // next. The index, increment and add steps must stay together and in this order.
        selectQueryBuilder2.timeIndex = selectQueryBuilder2.queryCount;
        selectQueryBuilder2.queryCount += 1;
        selectQueryBuilder2.addAliasedColumn(
                selectQueryBuilder2.tablePrefixes[0],
                "t0030_c0070");
        selectQueryBuilder2.flagsIndex = selectQueryBuilder2.queryCount;
        selectQueryBuilder2.queryCount += 1;
        selectQueryBuilder2.addAliasedColumn(
                selectQueryBuilder2.tablePrefixes[0],
                "t0030_c00f0");
        selectQueryBuilder2.sizeIndex = selectQueryBuilder2.queryCount;
        selectQueryBuilder2.queryCount += 1;
        selectQueryBuilder2.addAliasedColumn(
                selectQueryBuilder2.tablePrefixes[0],
                "t0030_c0080");
        // Status flags
        selectQueryBuilder2.registerFlagsColumn();
        // This column gets a slot but no index field.
        selectQueryBuilder2.queryCount += 1;
        selectQueryBuilder2.addAliasedColumn(
                selectQueryBuilder2.tablePrefixes[0],
                "t0030_c00a0");

        final int channelType = channelObj.channelType;

        switch (channelType) {
            case 16: {
                break;
            }
            case 32: {
                selectQueryBuilder2.filterChannelId(channelObj.id);
                break;
            }
            case 1:
            case 256:
                final String msgString = "unexpected channel type (" + channelType + ")";
                AnalyticsLogger.logError("J3VURYWDPKXRRXp37ErztJqT",
                        "IllegalState",
                        "LabelChannelObj",
                        msgString);
                throw new IllegalStateException(msgString + " at J3VURYWDPKXRRXp37ErztJqT");
            default:
                final String msg2String = "unknown channel type (" + channelType + ")";
                AnalyticsLogger.logError("SwsMVhyxx4Ah5YPR9h8qhyjf",
                        "UnsupportedOperation",
                        "LabelChannelObj",
                        msg2String);
                throw new UnsupportedOperationException(msg2String + " at SwsMVhyxx4Ah5YPR9h8qhyjf");
        }

        selectQueryBuilder2.orderDirty = true;
        final String orderBy = selectQueryBuilder2.tablePrefixes[0] + "t0030_c00c0 DESC";
        selectQueryBuilder2.orderColumns.add(orderBy);
        selectQueryBuilder2.orderByText(" DESC");
        selectQueryBuilder2.orderDirty = true;

        // offset and row count
        final int[] limit = new int[2];
        // Slot 0 is the offset and slot 1 the row count, so the cursor holds at most totalCount
        // rows.
        selectQueryBuilder2.ids = limit;
        limit[0] = -1;
        limit[1] = totalCount;

        final Cursor cursor = SqliteOperations.query(db, selectQueryBuilder2);

        int totalCount2 = 0;
        int omitCount = 0;

        IdBuffer itemIds = null;
        IdBuffer itemOmits = null;
        boolean collected = false;

        if (null != cursor) {
            boolean hasRows;
            try {
                // A cursor that cannot move to row 0 counts as empty, and nothing is imported.
                hasRows = cursor.moveToPosition(0);
            } catch (final Throwable throwable) {
                // an unreadable cursor leaves nothing to import
                hasRows = false;
            }
            if (true == hasRows) {
                itemIds = new IdBuffer();
                itemIds.begin();
                itemOmits = new IdBuffer();
                itemOmits.begin();

                // One pooled item is refilled for every row. On a failure it is released and the
                // cursor closed before rethrowing, so the release runs once on either path.
                final ChannelItem channelItem = ChannelItemPool.acquire("t8nQPd4xakgsM2BzSarvHQXg");
                try {
                    do {
                        ItemDao.readItem(cursor, channelItem);

                        itemIds.append(channelItem.id);
                        totalCount2 += 1;
                        final int itemTypeId = channelItem.layoutType;

                        if ((1 == itemTypeId || 2 == itemTypeId || 8 == itemTypeId)
                                && (false == UnreadItemService.hasItem(
                                        transactionManager,
                                        channelItem.channelId,
                                        channelItem.primaryUrl,
                                        channelItem.secondaryUrl))) {
                            // Each omit appends two ids and two strings in this fixed order;
                            // omitCount counts items, not fields.
                            itemOmits.append(channelItem.channelId);
                            itemOmits.append(channelItem.primaryUrl);
                            itemOmits.append(channelItem.secondaryUrl);
                            itemOmits.append(QueryBuilder.toMillis(channelItem.date));
                            omitCount += 1;
                        }
                    }
                    while (true == cursor.moveToNext());
                } catch (final Throwable throwable) {
                    ChannelItemPool.release(channelItem, "hBautDKFAFCNQ58dRs4Rx6cw");
                    cursor.close();
                    throw throwable;
                }
                ChannelItemPool.release(channelItem, "hBautDKFAFCNQ58dRs4Rx6cw");
                collected = true;
            }
            cursor.close();
        }
        // Both imports run only when at least one row was read. importOmits runs even when no item
        // qualified and omitCount is 0.
        if (true == collected) {
            final int stateChange = ChannelItemService.importIdsFromStream(
                    transactionManager,
                    itemIds,
                    totalCount2);
            if (0 < stateChange) {
                PreferenceStore.SyncState.setHousekeepingPending(true);
            }
            UnreadItemService.importOmits(transactionManager, itemOmits, omitCount);
        }
    }

    /**
     * Spreads availableCount item slots over the grouped channels and trims the channels that hold
     * more than their share through updateChannelCount.
     */
    public static void distributeCounts(TransactionManager transactionManager, int availableCount) {
        final SQLiteDatabase sqLiteDatabase = transactionManager.readDatabase;
        // publisher id, channel id, item count
        final JoinQuery2 selectQueryBuilder2 = new JoinQuery2(520);

        selectQueryBuilder2.addColumn(
                selectQueryBuilder2.tablePrefixes[5] + "_id AS publisher_id");
        selectQueryBuilder2.addColumn(
                selectQueryBuilder2.tablePrefixes[3] + "_id AS channel_id");
        selectQueryBuilder2.addColumn(
                "COUNT(" + selectQueryBuilder2.tablePrefixes[0] + "_id) AS count1");

        selectQueryBuilder2.addWhere(WhereClause.or(
                QueryBuilder.likeClause(selectQueryBuilder2.tablePrefixes[5], "t0050_c0010", " = ", "CP"),
                QueryBuilder.nullClause(selectQueryBuilder2.tablePrefixes[5], "t0050_c0010", true)));

        selectQueryBuilder2.addSelectColumn(
                selectQueryBuilder2.tablePrefixes[5], "_id");
        selectQueryBuilder2.addSelectColumn(
                selectQueryBuilder2.tablePrefixes[3], "_id");
        selectQueryBuilder2.selectDirty = true;
        selectQueryBuilder2.groupByColumns.add(
                "COUNT(" + selectQueryBuilder2.tablePrefixes[0] + "_id) > 0 ");
        selectQueryBuilder2.addOrderColumn(
                "",
                "COUNT(" + selectQueryBuilder2.tablePrefixes[0] + "_id)",
                " ASC");
        selectQueryBuilder2.addOrderColumn(
                selectQueryBuilder2.tablePrefixes[5],
                "_id",
                " ASC");

        final Cursor cursor = SqliteOperations.query(sqLiteDatabase, selectQueryBuilder2);
        final List<KeyValue<long[], Integer>> selectionPairs;
        if (null == cursor) {
            selectionPairs = new ArrayList<>(0);
        } else {
            final int cursorCount1 = cursor.getCount();
            selectionPairs = new ArrayList<>(cursorCount1);

            final int publisherIdCursorIndex = cursor.getColumnIndex("publisher_id");
            final int channelIdCursorIndex = cursor.getColumnIndex("channel_id");
            final int countCursorIndex = cursor.getColumnIndex("count1");

            for (int cursorRowIndex = 0;
                 cursorRowIndex < cursorCount1;
                 cursorRowIndex++) {
                try {
                    if (true == cursor.moveToPosition(cursorRowIndex)) {
                        final long publisherId;
                        // A NULL publisher id becomes -1, so all channels without a publisher
                        // share one group.
                        if (true == cursor.isNull(publisherIdCursorIndex)) {
                            publisherId = -1L;
                        } else {
                            publisherId = cursor.getLong(publisherIdCursorIndex);
                        }
                        final long channelId = cursor.getLong(channelIdCursorIndex);
                        final int count2 = cursor.getInt(countCursorIndex);

                        final KeyValue<long[], Integer> subscriptionPair = new KeyValue<long[], Integer>(
                                new long[] { publisherId, channelId }, Integer.valueOf(count2));
                        selectionPairs.add(subscriptionPair);
                    }
                } catch (final Throwable throwable) {
                    cursor.close();
                    throw throwable;
                }
            }
            cursor.close();
        }

        {
            // publisher id -> channel id -> { weight, item count }; key 0 holds the publisher's sums
            final Map<Long, Map<Long, Integer[]>> childStructure =
                    new HashMap<Long, Map<Long, Integer[]>>();
            final ChannelObj channelObj = new ChannelObj();
            int channelCount = 0;
            int postCount = 0;

            for (final KeyValue<long[], Integer> subscriptionPair : selectionPairs) {
                final long[] publisherEntryIds = (long[]) subscriptionPair.key;
                final Integer pairCount = (Integer) subscriptionPair.value;
                // channelObj is reused for every row. initChannel reloads it as a type 32 channel
                // for the current channel id before its weight is read.
                ChannelObj.initChannel(null, channelObj, 32, publisherEntryIds[1], null, null, null);
                final int timeoutSeconds = PreferenceStore.CacheSettings.getCacheLimitPerFeed(channelObj);

                // channelCount sums weights and postCount sums item counts; both are compared
                // against availableCount in the loop below.
                channelCount += timeoutSeconds;
                postCount += pairCount.intValue();

                Map<Long, Integer[]> channelHash =
                        childStructure.get(publisherEntryIds[0]);
                if (null == channelHash) {
                    channelHash = new HashMap<Long, Integer[]>();
                    childStructure.put(publisherEntryIds[0], channelHash);

                    channelHash.put(Long.valueOf(0L), new Integer[]{ Integer.valueOf(timeoutSeconds), pairCount });
                } else {
                    // For rows without a publisher (id -1) the key-0 sums keep the first channel's
                    // values. Only real publishers accumulate them.
                    if (-1L != publisherEntryIds[0]) {
                        final Integer[] channelPair = channelHash.get(0L);
                        channelPair[0] = Integer.valueOf(channelPair[0].intValue() + timeoutSeconds);
                        channelPair[1] = Integer.valueOf(channelPair[1].intValue() + pairCount.intValue());
                    }
                }

                channelHash.put(publisherEntryIds[1], new Integer[]{ timeoutSeconds, pairCount });
            }

            final List<Long> list2 = new ArrayList<Long>();
            final List<Long> list3 = new ArrayList<Long>();

            // Water-filling loop. Each pass gives every remaining channel a share of
            // availableCount in proportion to its weight, the CacheSettings value. Channels whose
            // whole item count fits under their share are retired and their items leave the
            // budget, until a pass retires none. Example: budget 120, weights 60/60/120 with
            // 10/200/300 items gives shares 31/31/61. The first channel is retired and the budget
            // drops to 110. The next pass gives 37 and 74, which both fit, so the loop ends.
            for (; ; ) {
                // Returns without trimming anything when the remaining items or the remaining
                // total weight fall below the remaining budget. With availableCount 0 the ratios
                // are infinite or NaN; both compare false, so the method does not return here.
                if ((1.0 > (postCount * 1.0) / (availableCount * 1.0))
                        || (1.0 > (channelCount * 1.0) / (availableCount * 1.0))) {
                    return;
                }
                // intersection of supply and demand
                final double averageSize = (availableCount * 1.0) / (channelCount * 1.0);

                list2.clear();
                channelCount = 0;
                postCount = 0;
                int overflowCount = 0;

                // update count
                for (final Map.Entry<Long, Map<Long, Integer[]>> publisherEntry : childStructure.entrySet()) {
                    list3.clear();
                    final Map<Long, Integer[]> channelHash2 = publisherEntry.getValue();

                    for (final Map.Entry<Long, Integer[]> channelEntry : channelHash2.entrySet()) {
                        final long channelIdValue2 = channelEntry.getKey().longValue();
                        if (0L == channelIdValue2) {
                            continue;
                        }
                        final Integer[] subscriptionPair = channelEntry.getValue();
                        // Math.round(x + 0.5) equals floor(x) + 1 for non-negative x, so every
                        // share is one above the proportional floor: 25.0 and 25.3 both give 26.
                        final Integer timeResult = Integer.valueOf((int) Math.round((subscriptionPair[0].intValue() * averageSize)
                                + 0.5));
                        // A channel whose items all fit in its share is retired here and never
                        // trimmed. Only channels holding more than their share reach
                        // updateChannelCount below.
                        if (timeResult.intValue() > subscriptionPair[1].intValue()) {
                            subscriptionPair[0] = timeResult;
                            overflowCount += subscriptionPair[1].intValue();
                            list3.add(channelEntry.getKey());
                        } else {
                            channelCount += subscriptionPair[0].intValue();
                            postCount += subscriptionPair[1].intValue();
                        }
                    }

                    // Removal waits until the entry-set walk is over because removing from a
                    // HashMap while iterating its entry set throws
                    // ConcurrentModificationException. The same holds for list2 at the publisher
                    // level.
                    for (final Long list3Value : list3) {
                        final Integer[] subscriptionPair = channelHash2.get(list3Value);
                        channelHash2.remove(list3Value);
                    }

                    // Size 1 means only the key-0 sums entry is left, so a publisher with no
                    // channels still in play is dropped.
                    if (1 >= channelHash2.size()) {
                        list2.add(publisherEntry.getKey());
                    }
                }

                for (final Long publisherId22 : list2) {
                    childStructure.remove(publisherId22);
                }

                // Retired channels keep all their items, so their counts leave the budget before
                // the next pass.
                availableCount -= overflowCount;

                if (1 > overflowCount) {
                    break;
                }
            }
            // The loop only breaks when no channel overflowed, so channelCount here is the weight
            // sum of every channel still in childStructure.
            final double averageSize2 = (availableCount * 1.0) / (channelCount * 1.0);

            for (final Map.Entry<Long, Map<Long, Integer[]>> publisherEntry : childStructure.entrySet()) {
                final Map<Long, Integer[]> channelHash2 = publisherEntry.getValue();

                for (final Map.Entry<Long, Integer[]> channelEntry : channelHash2.entrySet()) {
                    if (0L == channelEntry.getKey().longValue()) {
                        continue;
                    }
                    final Integer[] subscriptionPair = channelEntry.getValue();

                    ChannelObj.initChannel(null, channelObj, 32, channelEntry.getKey(), null, null, null);
                    final Integer timeAverage = Integer.valueOf((int) Math.round((subscriptionPair[0].intValue() * averageSize2)
                            + 0.5));
                    // Each remaining channel is cut to floor(weight * averageSize2) + 1 rows, so
                    // the kept totals can exceed availableCount by up to one per channel.
                    updateChannelCount(transactionManager, channelObj, timeAverage.intValue());
                }
            }
        }
    }

    /**
     * Adds newCount to the stored counter and shows the new total on the list fragment when
     * MainActivity2 is the current activity. It touches the UI, so callers must be on the main
     * thread, as onPostExecute is.
     */
    public static void refreshUnreadBadge(int newCount) {
        final int counter = PreferenceStore.SyncState.getCounter();

        final int newCount2 = counter + newCount;
        PreferenceStore.SyncState.setChannelItemCountAdded(newCount2);

        final AppCompatActivity appCompatActivity = AppHelper.ActivityHolder.activity;
        if ((null != appCompatActivity) && (appCompatActivity instanceof MainActivity2)) {
            final MainActivity2 mainActivity = (MainActivity2) appCompatActivity;

            final ChannelItemListFragment3 channelItemListFragment2 =
                    mainActivity.getItemListFragment();

            if (null != channelItemListFragment2) {
                // notify unread to drawer
                channelItemListFragment2.showNewItemsCount(newCount2);
            }
        }
    }

    /**
     * Writes the status and new-item count of one channel in its own transaction.
     * transactionManager must already be set, which doInBackground does per row.
     */
    public final void updateSubscriptionStatus(
            int subscriptionStatus, int newItemCount, ChannelObj channel2) {
        final String logTag = taskId + "";
        this.transactionManager.beginTransaction("nRgSLJNKwqtCR2kgBHSevm7v");
        try {
            // The fields change on the object before the write, so they keep the new values even
            // if updateChannels fails and the transaction rolls back.
            channel2.count = subscriptionStatus;
            channel2.status = newItemCount;
            final ArrayList<ChannelObj> channels = new ArrayList<>(1);
            channels.add(channel2);
            if (true == ItemTable.updateItems(this.transactionManager.writeDatabase, channels).enabled) {
                this.transactionManager.setTransactionSuccessful();
            } else {
                final String msgString =
                        logTag + "print:this.mTransactionManager:transaction rollbacked";
                Log.i("g3.d", msgString);
            }
        } finally {
            this.transactionManager.endTransaction("nRgSLJNKwqtCR2kgBHSevm7v");
        }
    }

    @SafeVarargs
    @Override
    public final SyncState[] doInBackground(final CursorRow<SyncState>... rows) {
        final String logTag = taskId + "";

        final SyncState[] states = new SyncState[rows.length];
        int index = 0;

        for (final CursorRow<SyncState> subscriptionsCursor : rows) {
            // advanceState returning true ends the whole run. The unvisited slots of states stay
            // null, and onPostExecute skips them.
            if ((true == isCancelled()) || (true == AppHelper.ServiceState.advanceState())) {
                final String msgString = logTag + "print:interrupted by timed out";
                Log.w("g3.d", msgString);
                break;
            }

            final Context context1 =
                    (Context) subscriptionsCursor.getObject(CursorRow.KEY_3);
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) subscriptionsCursor.getObject(CursorRow.KEY_2);

            final SyncState synchronizeRssRequest2 = (SyncState) subscriptionsCursor.source;

            // The request is stored before any skip, so rows skipped for wifi or fetch errors
            // still reach onPostExecute.
            states[index] = synchronizeRssRequest2;
            index++;

            // Each row gets its own TransactionManager, which updateSubscriptionStatus and the
            // item writes below rely on.
            this.transactionManager = new TransactionManager(context1, 3);

            // A running request needs wifi. Without it the row is skipped with no count or status
            // change.
            if ((true == synchronizeRssRequest2.running)
                    && (false == CaptivePortalDetector.isWifiConnected(context1, connectivityManager))) {
                continue;
            }

            final OkHttpClient httpClient;
            if (true == synchronizeRssRequest2.running) {
                final Network network = CaptivePortalDetector.findWifiNetwork(context1, connectivityManager);
                if (null == network) {
                    final String srtString = logTag + "print:interrupted by no wifi connection";
                    Log.w("g3.d", srtString);
                    continue;
                }
                final OkHttpClient httpClient1 = WebResourceHelper.getClient(context1);
                // send the requests over the wifi network
                final OkHttpClient.Builder builder = new OkHttpClient.Builder(httpClient1);
                // Binding the client to the wifi network's socket factory sends these requests
                // over wifi even when another network is the default.
                builder.socketFactory(network.getSocketFactory());
                httpClient = new OkHttpClient(builder);
            } else {
                httpClient = WebResourceHelper.getClient(context1);
            }

            final HashMap<String, String> headers = new HashMap<String, String>(5);
            headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            headers.put("Cache-Control", "max-age=300");
            headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/109.0.5414.117 Mobile Safari/537.36");

            final ChannelObj channelObj = synchronizeRssRequest2.channel;

            final Result result = AppConstants.fetchChannels(httpClient, channelObj.subtitle, headers);
            @SuppressWarnings("unchecked")
            final List<ChannelObj> assets =
                    (List<ChannelObj>) result.value;

            // On a failed fetch the channel gets status 0, any parsed channels and their items go
            // back to their pools, and the request counts one update and one error.
            if ((false == result.enabled) || (null == assets)) {
                updateSubscriptionStatus(0, 0, channelObj);
                if ((null != assets) && (0 < assets.size())) {
                    for (final ChannelObj channelObj_ : assets) {
                        final ArrayList<ChannelItem> items = (ArrayList<ChannelItem>) channelObj_.getItems();
                        if (0 < items.size()) {
                            ChannelItemPool.releaseList(items, "GFhWS9tRXwwuaNgpt2maBUPU");
                        }
                    }
                    LabelChannelPool.releaseList(assets, "GFhWS9tRXwwuaNgpt2maBUPU");
                }
                synchronizeRssRequest2.updatedCount++;
                synchronizeRssRequest2.errorCount++;
                continue;
            }

            // An empty result is a success with no items: status 1, one update, no error.
            if (0 >= assets.size()) {
                // important for switching off spinning animation
                updateSubscriptionStatus(1, 0, channelObj);
                synchronizeRssRequest2.updatedCount++;
                continue;
            }

            final String batchLogTag = taskId + "";
            final ChannelObj existedChannel = synchronizeRssRequest2.channel;

            for (final ChannelObj channelObj_ : assets) {
                final String channelLogTag = taskId + "";
                boolean urlChanged;

                // An empty result leaves the field unchanged; a non-empty one replaces it.
                final String urlString0 = AppConstants.resolveVariation(
                        existedChannel.subtitle, channelObj_.subtitle);

                if (false == TextUtils.isEmpty(urlString0)) {
                    final ChannelObj channelObj2 =
                            ChannelStore.findChannelByName(urlString0);
                    // The new feed URL is adopted only when no other channel has it. The channel
                    // found by the lookup goes back to the pool here.
                    if (null == channelObj2) {
                        AnalyticsLogger.logDebug(
                                "GfX9r3HXkfUhEwbt6a97Vx5R",
                                "Subscription",
                                "resolveAttributesVariation",
                                "RSS updated to " + urlString0 + " from " + existedChannel.subtitle);
                        existedChannel.subtitle = urlString0;
                        urlChanged = true;
                    } else {
                        final String s31 = channelLogTag + "print:beingLabelChannelObj:"
                                + AppConstants.describe(channelObj2)
                                + ";the revised url was already used by others, so url cannot be updated";
                        Log.w("g3.d", s31);
                        LabelChannelPool.release(channelObj2, "77bbChkBkCj3LHzjvheNSrjV");
                        urlChanged = false;
                    }
                } else {
                    urlChanged = false;
                }

                final String urlString1 = AppConstants.resolveVariation(
                        existedChannel.description, channelObj_.description);
                if (false == TextUtils.isEmpty(urlString1)) {
                    AnalyticsLogger.logDebug(
                            "aM4sBbsKJFcmwF9BFE9b45xZ",
                            "Subscription",
                            "resolveAttributesVariation",
                            "Homesite updated to " + urlString1 + " from " + existedChannel.description
                                    + " for " + existedChannel.subtitle);
                    existedChannel.description = urlString1;
                    urlChanged = true;
                }

                final String urlString2 = AppConstants.resolveVariation(
                        existedChannel.subtitle, channelObj_.subtitle);
                if ((false == TextUtils.isEmpty(urlString2))
                        && (false == TextUtils.equals(urlString2, urlString0))) {
                    existedChannel.subtitle = urlString2;
                    urlChanged = true;
                }

                final String urlString3 = AppConstants.resolveVariation(
                        existedChannel.url, channelObj_.url);
                // A changed url also copies tag, label, version (into width) and feed type (into
                // height) from the fetched channel.
                if (false == TextUtils.isEmpty(urlString3)) {
                    existedChannel.url = urlString3;

                    existedChannel.tag = channelObj_.tag;
                    existedChannel.label = channelObj_.label;
                    existedChannel.width = channelObj_.getVersion();
                    existedChannel.height = channelObj_.getFeedType();

                    urlChanged = true;
                }

                final List<ChannelItem> itemList = channelObj_.getItems();
                if (null != itemList) {
                    final ArrayList<ChannelItem> items = (ArrayList<ChannelItem>) itemList;
                    // compare items
                    final int itemCount = items.size();

                    if (0 < itemCount) {
                        // Feeds with more than 150 items record their size under the channel id,
                        // and the recent-id lookup below uses it instead of the default of 150.
                        // The map is shared between requests, hence the lock.
                        if (150 < itemCount) {
                            final Map<Long, Integer> positionCatchers =
                                    synchronizeRssRequest2.positionsById;
                            synchronized (positionCatchers) {
                                positionCatchers.put(existedChannel.id, itemCount);
                            }
                        }

                        final int channelState = synchronizeRssRequest2.selectedPosition;
                        final Long channelId = existedChannel.id;

                        // date of the oldest stored record of the channel
                        final SettingsTable recordQuery = new SettingsTable(4);
                        recordQuery.queryCount += 1;
                        final String[] recordPrefixes = recordQuery.tablePrefixes;
                        recordQuery.addColumn("MIN("
                                + (true == TextUtils.isEmpty(recordPrefixes[0]) ? "" : recordPrefixes[0])
                                + "t1030_c0030) AS t1030_c0030");
                        recordQuery.whereEntryId(channelId.longValue());
                        final Cursor oldestCursor =
                                SqliteOperations.query(this.transactionManager.readDatabase, recordQuery);
                        final Result result2;
                        if (oldestCursor.getCount() > 0) {
                            oldestCursor.moveToFirst();
                            final long oldestTime = oldestCursor.getLong(oldestCursor.getColumnIndex("t1030_c0030"));
                            result2 = new Result<>(new Date(oldestTime), true);
                        } else {
                            result2 = new Result<>(null, false);
                        }
                        oldestCursor.close();

                        adjustDates:
                        {
                            if (true == result2.enabled) {
                                final Date mainTaskTime = (Date) result2.value;

                                if (null != mainTaskTime) {
                                    final Date currentTime2 = Calendar.getInstance().getTime();

                                    // drop items not newer than the oldest stored record
                                    int itemIndex = itemCount;
                                    // Walks from the end so that items.remove(itemIndex) does not
                                    // shift the items still to visit.
                                    while (0 < itemIndex) {
                                        itemIndex--;
                                        final ChannelItem channelItem =
                                                items.get(itemIndex);

                                        final Date channelItem2Date = channelItem.date;
                                        // Undated items are kept and stamped with the current time
                                        // rather than compared with the cutoff.
                                        if (null == channelItem2Date) {
                                            channelItem.kind = channelState;
                                            channelItem.channelId = channelId;

                                            channelItem.date = currentTime2;

                                            continue;
                                        }

                                        final boolean mainTaskTime2Boolean =
                                                channelItem2Date.after(mainTaskTime);
                                        // An item dated exactly at the cutoff is not after it, so
                                        // it is dropped and returned to the pool. With the oldest
                                        // record at 10:00, items at 09:00 and 10:00 go and 10:01
                                        // stays.
                                        if (false == mainTaskTime2Boolean) {
                                            items.remove(itemIndex);
                                            ChannelItemPool.release(channelItem, "vdW6NQKzcVkDjftCJhxfnH9b");
                                        } else {
                                            channelItem.kind = channelState;
                                            channelItem.channelId = channelId;

                                            // Dates in the future are clamped to the current time.
                                            final boolean currentTime2Boolean = channelItem2Date.after(currentTime2);
                                            if (true == currentTime2Boolean) {
                                                channelItem.date = currentTime2;
                                            }
                                        }
                                    }
                                    // Skips the fallback loop, which is only for the case without
                                    // a cutoff date.
                                    break adjustDates;
                                }
                            }

                            // Without a cutoff every item is kept. It still gets the channel id
                            // and state, a missing date becomes now, and a future date is clamped
                            // to now.
                            final Date currentTime = Calendar.getInstance().getTime();

                            for (ChannelItem channelItem : items) {
                                channelItem.kind = channelState;
                                channelItem.channelId = channelId;

                                final Date channelItem2Date = channelItem.date;
                                if (null == channelItem2Date) {
                                    channelItem.date = currentTime;
                                } else {
                                    final boolean currentTimeBoolean;

                                    currentTimeBoolean = channelItem2Date.after(currentTime);
                                    if (true == currentTimeBoolean) {
                                        channelItem.date = currentTime;
                                    }
                                }
                            }
                        }

                        // filter existed items: [0] new items, [1] items already stored
                        final List[] insertLists = new List[2];
                        boolean itemsSplit = false;
                        insertLists[0] = new ArrayList<>(0);
                        insertLists[1] = new ArrayList<>(0);
                        if (items.size() > 0) {
                            final List newItems = insertLists[0];
                            final List knownItems = insertLists[1];
                            final SQLiteDatabase readDatabase = this.transactionManager.readDatabase;
                            final List[] itemSplit;
                            if (items.size() <= 0) {
                                itemSplit = new List[]{new ArrayList<>(0), new ArrayList<>(0)};
                            } else {
                                final int splitSize = items.size();
                                final ArrayList<ChannelItem> unknownItems = new ArrayList<>(splitSize);
                                final ArrayList<ChannelItem> storedItems = new ArrayList<>(splitSize);
                                itemSplit = new List[]{unknownItems, storedItems};
                                // Keys are built from the two URLs. Items with the same key
                                // collapse to the last one put, and the earlier ones end up in
                                // neither list; they are still released with items below.
                                final TreeMap<String, ChannelItem> itemsByKey = new TreeMap<>();
                                // Only String.hashCode values go to the query, so different keys
                                // can share a hash. Each returned row is matched back by its full
                                // key, which filters out such collisions.
                                final int[] keyHashes = new int[splitSize];
                                for (int itemIndex = 0; itemIndex < splitSize; itemIndex++) {
                                    final ChannelItem channelItem = items.get(itemIndex);
                                    final String itemKey = BaseItem.joinUrl(channelItem.primaryUrl, channelItem.secondaryUrl);
                                    itemsByKey.put(itemKey, channelItem);
                                    keyHashes[itemIndex] = itemKey.hashCode();
                                }

                                final JoinQuery2 itemQuery = new JoinQuery2(4);
                                itemQuery.registerIdColumn();
                                itemQuery.registerChannelIdColumn();
                                itemQuery.timeIndex = itemQuery.queryCount;
                                itemQuery.queryCount += 1;
                                itemQuery.addAliasedColumn(itemQuery.tablePrefixes[0], "t0030_c0070");
                                itemQuery.flagsIndex = itemQuery.queryCount;
                                itemQuery.queryCount += 1;
                                itemQuery.addAliasedColumn(itemQuery.tablePrefixes[0], "t0030_c00f0");
                                itemQuery.registerFlagsColumn();
                                itemQuery.filterByTypes(new int[]{-1});

                                // look the keys up in batches of at most 500
                                for (int offset = 0; offset < splitSize; offset += 500) {
                                    final int batchSize = Math.min(500, splitSize - offset);
                                    final int[] batch = new int[batchSize];
                                    System.arraycopy(keyHashes, offset, batch, 0, batchSize);
                                    itemQuery.clearWhere();
                                    itemQuery.filterByTypes(batch);
                                    final Cursor itemCursor = SqliteOperations.query(readDatabase, itemQuery);
                                    if (null == itemCursor) {
                                        continue;
                                    }
                                    try {
                                        for (int row = itemCursor.getCount() - 1; 0 <= row; row--) {
                                            itemCursor.moveToPosition(row);
                                            // The key is rebuilt from the columns at timeIndex and
                                            // flagsIndex. They must carry the same two values
                                            // joinUrl took from primaryUrl and secondaryUrl, or no
                                            // row ever matches.
                                            final String itemKey = BaseItem.joinUrl(
                                                    itemCursor.getString(itemQuery.timeIndex),
                                                    itemCursor.getString(itemQuery.flagsIndex));
                                            final ChannelItem channelItem = itemsByKey.get(itemKey);
                                            if (null != channelItem) {
                                                // A hit in the same channel takes the stored id and
                                                // status and leaves the map, so a later row with the
                                                // same key cannot claim it again. A hit in another
                                                // channel only marks the item with status 2, when
                                                // that row's status is 1 or 2, and the item stays
                                                // new.
                                                if (channelItem.channelId.longValue()
                                                        == itemCursor.getLong(itemQuery.channelIdIndex)) {
                                                    channelItem.id = itemCursor.getLong(itemQuery.idIndex);
                                                    channelItem.setLayoutAndMode(itemCursor.getInt(itemQuery.presetFlagsIndex));
                                                    storedItems.add(channelItem);
                                                    itemsByKey.remove(itemKey);
                                                } else {
                                                    final int status = itemCursor.getInt(itemQuery.presetFlagsIndex);
                                                    if (1 == status || 2 == status) {
                                                        channelItem.setLayoutAndMode(2);
                                                    }
                                                }
                                            }
                                        }
                                    } finally {
                                        itemCursor.close();
                                    }
                                }
                                // Whatever is still in the map had no stored row in this channel.
                                unknownItems.addAll(itemsByKey.values());
                                itemsSplit = true;
                            }

                            if (true == itemsSplit) {
                                newItems.addAll(itemSplit[0]);
                                knownItems.addAll(itemSplit[1]);
                                boolean recordsSplit = false;
                                final List[] recordSplit;
                                if (newItems.size() <= 0) {
                                    recordSplit = new List[]{new ArrayList<>(0), new ArrayList<>(0)};
                                } else {
                                    final int recordSize = newItems.size();
                                    final ArrayList<ChannelItem> unrecordedItems = new ArrayList<>(recordSize);
                                    final ArrayList<ChannelItem> recordedItems = new ArrayList<>(recordSize);
                                    recordSplit = new List[]{unrecordedItems, recordedItems};
                                    final TreeMap<String, ChannelItem> recordsByKey = new TreeMap<>();
                                    final int[] recordHashes = new int[recordSize];
                                    for (int itemIndex = 0; itemIndex < recordSize; itemIndex++) {
                                        final BaseItem baseItem = (ChannelItem) newItems.get(itemIndex);
                                        final String itemKey = BaseItem.joinUrl(baseItem.primaryUrl, baseItem.secondaryUrl);
                                        recordsByKey.put(itemKey, (ChannelItem) baseItem);
                                        recordHashes[itemIndex] = itemKey.hashCode();
                                    }

                                    final SettingsTable recordQuery2 = new SettingsTable(4);
                                    final Set columnNames = RecordStore.columnNames.keySet();
                                    recordQuery2.setProjection((String[]) columnNames.toArray(new String[columnNames.size()]));
                                    recordQuery2.whereFlagIn(new int[]{-1});

                                    // look the keys up in batches of at most 500
                                    for (int offset = 0; offset < recordSize; offset += 500) {
                                        final int batchSize = Math.min(500, recordSize - offset);
                                        final int[] batch = new int[batchSize];
                                        System.arraycopy(recordHashes, offset, batch, 0, batchSize);
                                        recordQuery2.clearWhere();
                                        recordQuery2.whereFlagIn(batch);
                                        final Cursor recordCursor = SqliteOperations.query(readDatabase, recordQuery2);
                                        if (null == recordCursor) {
                                            continue;
                                        }
                                        try {
                                            final int count = recordCursor.getCount();
                                            if (count > 0) {
                                                final int channelIdColumn = recordCursor.getColumnIndex("t1030_c0010");
                                                final int primaryUrlColumn = recordCursor.getColumnIndex("t1030_c0020");
                                                final int secondaryUrlColumn = recordCursor.getColumnIndex("t1030_c0060");
                                                for (int row = count - 1; 0 <= row; row--) {
                                                    recordCursor.moveToPosition(row);
                                                    final String itemKey = BaseItem.joinUrl(
                                                            recordCursor.getString(primaryUrlColumn),
                                                            recordCursor.getString(secondaryUrlColumn));
                                                    final ChannelItem channelItem = recordsByKey.get(itemKey);
                                                    // A record in the same channel marks the item with
                                                    // status 1 and moves it to the recorded list. A
                                                    // record in another channel marks it with status 2
                                                    // and leaves it new.
                                                    if (null != channelItem) {
                                                        if (channelItem.channelId.longValue()
                                                                == recordCursor.getLong(channelIdColumn)) {
                                                            channelItem.setLayoutAndMode(1);
                                                            recordedItems.add(channelItem);
                                                            recordsByKey.remove(itemKey);
                                                        } else {
                                                            channelItem.setLayoutAndMode(2);
                                                        }
                                                    }
                                                }
                                            }
                                        } finally {
                                            recordCursor.close();
                                        }
                                    }
                                    unrecordedItems.addAll(recordsByKey.values());
                                    recordsSplit = true;
                                }

                                if (true == recordsSplit) {
                                    final List unrecordedItems = recordSplit[0];
                                    // newItems is rebuilt only when some items matched a record;
                                    // otherwise it already holds exactly the unrecorded ones.
                                    if (newItems.size() != unrecordedItems.size()) {
                                        newItems.clear();
                                        newItems.addAll(unrecordedItems);
                                        knownItems.addAll(recordSplit[1]);
                                    }
                                    // Every item left to insert gets the same flag update, whether
                                    // or not another channel held its key.
                                    for (final ChannelItem channelItem : (List<ChannelItem>) newItems) {
                                        channelItem.putExtra(1, 529L, 0);
                                    }
                                }
                            }
                        }

                        // enqueue new items
                        this.transactionManager.beginTransaction("YNv8RtzttrXuMcFTBu9uF6pJ");
                        try {
                            // insertItems gets only the new list. On success the second list of
                            // its result gives the new-item count; on failure the channel gets
                            // status 0 and no new items. endTransaction always runs, and the
                            // transaction commits only when setTransactionSuccessful was reached.
                            final Result transactionResult =
                                    ChannelItemService.insertItems(this.transactionManager, insertLists[0]);
                            if (true == transactionResult.enabled) {
                                this.transactionManager.setTransactionSuccessful();

                                existedChannel.count = 1;
                                existedChannel.status = ((List[]) transactionResult.value)[1].size();
                            } else {
                                final String msgString2 =
                                        batchLogTag + "print:this.mTransactionManager:transaction rollbacked";
                                Log.i("g3.d", msgString2);
                                existedChannel.count = 0;
                                existedChannel.status = 0;
                            }
                        } finally {
                            this.transactionManager.endTransaction("YNv8RtzttrXuMcFTBu9uF6pJ");
                        }

                        // release list objects
                        ChannelItemPool.releaseList(items, "HgKeSssuRvTxRKVAX8TZkcW2");
                        // Forces the status write at the end of this channel.
                        urlChanged = true;
                    }
                }
                LabelChannelPool.release(channelObj_, "95WpSVQ3hYuCw8mLd23aNVtp");

                // newItemCount comes from the insert above or, when the feed carried no items,
                // from the value the channel already had.
                if (0 != existedChannel.status) {
                    // updateChannelCount throws for any channel type other than 16 or 32.
                    updateChannelCount(
                            this.transactionManager,
                            existedChannel,
                            synchronizeRssRequest2.newCount);

                    final long channelId = existedChannel.id;
                    final int branchState = synchronizeRssRequest2.selectedPosition;
                    final SQLiteDatabase readDatabase2 =
                            this.transactionManager.readDatabase;

                    final JoinQuery2 selectQueryBuilder3 = new JoinQuery2(4);

                    selectQueryBuilder3.addColumn("COUNT(_id) AS count1");
                    selectQueryBuilder3.filterChannelId(channelId);
                    selectQueryBuilder3.whereDirty = true;
                    // newItemCount is replaced by the number of rows in this channel whose
                    // t0030_c00d0 equals the request's selectedPosition.
                    selectQueryBuilder3.whereClauses.add(
                            QueryBuilder.intClause(selectQueryBuilder3.tablePrefixes[0], "t0030_c00d0", " = ", branchState));

                    final Cursor cursor = SqliteOperations.query(readDatabase2, selectQueryBuilder3);
                    int totalItems = 0;
                    if (null != cursor) {
                        final int countIndex = cursor.getColumnIndex("count1");
                        try {
                            final int rowCount = cursor.getCount();

                            // Sums every row the count query returns, so an empty result leaves
                            // zero.
                            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                                if (true != cursor.moveToPosition(rowIndex)) {
                                    continue;
                                }
                                final int count3 = cursor.getInt(countIndex);
                                totalItems += count3;
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    existedChannel.status = totalItems;

                    final int initialLimit;
                    final Map<Long, Integer> positionCatchers = synchronizeRssRequest2.positionsById;
                    synchronized (positionCatchers) {
                        final Integer sizeObject = positionCatchers.get(existedChannel.id);
                        // The limit is 150, or the feed's item count when that exceeded 150.
                        if (null == sizeObject) {
                            initialLimit = 150;
                        } else {
                            initialLimit = sizeObject.intValue();
                        }
                    }

                    final TransactionManager transactionManager =
                            this.transactionManager;

                    Cursor recentCursor = null;
                    long[] ids;
                    boolean idsLoaded;
                    try {
                        recentCursor = RecordStore.queryRecent(
                                transactionManager.readDatabase, existedChannel, initialLimit);
                        if (null == recentCursor) {
                            ids = null;
                            idsLoaded = false;
                        } else {
                            final int currentSize = recentCursor.getCount();
                            if (0 < currentSize) {
                                final int idCursorIndex2 = recentCursor.getColumnIndex("_id");
                                ids = new long[currentSize];
                                // ids is sized from getCount, and moveToPosition returns false
                                // past the last row, which ends the walk.
                                for (int position = 0; true == recentCursor.moveToPosition(position); position++) {
                                    ids[position] = recentCursor.getLong(idCursorIndex2);
                                }
                            } else {
                                ids = new long[0];
                            }
                            idsLoaded = true;
                        }
                    } finally {
                        if (null != recentCursor) {
                            recentCursor.close();
                        }
                    }
                    // Only a non-empty id list opens the removal transaction.
                    if ((true == idsLoaded) && (0 < ids.length)) {
                        transactionManager.beginTransaction("r5tmBXLQM8sdXr55KD2CYJJa");
                        try {
                            UnreadItemService.removeItems(
                                    transactionManager, ids);
                            transactionManager.setTransactionSuccessful();
                        } finally {
                            transactionManager.endTransaction("r5tmBXLQM8sdXr55KD2CYJJa");
                        }
                    }
                }
                if (true == urlChanged) {
                    updateSubscriptionStatus(existedChannel.count, existedChannel.status, existedChannel);
                }
            }
            // Counted once per request, however many channels the fetch returned.
            synchronizeRssRequest2.updatedCount++;
        }

        return states;
    }

    /**
     * AsyncTask runs this on the main thread with the states returned by doInBackground; null
     * slots belong to a run cut short.
     */
    @Override
    public final void onPostExecute(SyncState[] subscriptions) {
        for (final SyncState subscription : subscriptions) {
            if (null == subscription) { continue; }

            final String contentText = String.format(
                    Locale.ENGLISH,
                    AppHelper.AppContextHolder.appContext.getString(R.string.synchronizeRss_step03),
                    subscription.channel.itemTitle);

            final SynchronizeRssWorker synchronizeRssWorker = subscription.worker;
            // The foreground service that took the progress without a worker became the worker
            // itself, so a state without a worker has nowhere to report to.
            if (null != synchronizeRssWorker) {
                final int updatedCount = subscription.updatedCount;
                synchronized (synchronizeRssWorker) {
                    synchronizeRssWorker.progress += updatedCount;
                    // Integer percent: 3 of 12 gives 25. totalCount must not be 0, or the division
                    // throws ArithmeticException.
                    final int progressPercent =
                            synchronizeRssWorker.progress * 100 / SynchronizeRssWorker.totalCount;
                    final int sdkInt;
                    final Notification notification;
                    // String literals are interned, so every lock on this literal is one lock
                    // shared by all instances around the builder edits.
                    synchronized ("c7Uha9uwNLxSaWaSwFjrBKJU") {
                        sdkInt = Build.VERSION.SDK_INT;
                        // Below API 24 the title and text are set separately. From 24 on the
                        // content text goes into the title, and below 26 the priority is also set
                        // to 0.
                        if (24 > sdkInt) {
                            synchronizeRssWorker.notificationBuilder.setContentTitle(synchronizeRssWorker.title);
                            synchronizeRssWorker.notificationBuilder.setContentText(contentText);
                        } else {
                            synchronizeRssWorker.notificationBuilder.setContentTitle(contentText);
                            if (26 > sdkInt) {
                                synchronizeRssWorker.notificationBuilder.setPriority(0);
                            }
                        }
                        synchronizeRssWorker.notificationBuilder.setProgress(100, progressPercent, false);
                        notification = synchronizeRssWorker.notificationBuilder.build();
                    }
                    final Boolean notificationEnabled = synchronizeRssWorker.notificationStates.get(259);
                    // Posts only when state 259 is unset or true, and from API 33 on only when
                    // POST_NOTIFICATIONS is granted (0 is PackageManager.PERMISSION_GRANTED).
                    if (((null == notificationEnabled) || (true == notificationEnabled.booleanValue()))
                            && ((33 > sdkInt)
                                || (0 == ContextCompat.checkSelfPermission(synchronizeRssWorker.context, "android.permission.POST_NOTIFICATIONS")))) {
                        synchronizeRssWorker.notificationManager.notify(259, notification);
                    }
                }
            }

            final int newItemCount = subscription.channel.status;
            // The badge grows only when the channel bound to the list covers this subscription.
            // Type 16 must be ZERO_ID, type 1 matches through the store's channel list, 256
            // through its id list and 32 by its own id; other types throw.
            if (0 < newItemCount) {
                final ChannelObj beingLabelChannelObj =
                    LabelChannelHelper.getBoundedChannel();

                if (null != beingLabelChannelObj) {
                    final int channelType = beingLabelChannelObj.channelType;
                    switch (channelType) {
                        case 16: {
                            if (true != SpecialIds.ZERO_ID.equals(beingLabelChannelObj.id)) {
                                final String msgString = "unknown channel ID ("
                                        + (null == beingLabelChannelObj.id ? "null" : beingLabelChannelObj.toString())
                                        + ") with preset on";
                                AnalyticsLogger.logError(
                                        "bWyAgpvK3SUCCDRPFc3U4MRw",
                                        "UnsupportedOperation",
                                        "LabelChannelObj",
                                        msgString);
                                throw new UnsupportedOperationException(msgString + " at bWyAgpvK3SUCCDRPFc3U4MRw");
                            }
                            refreshUnreadBadge(subscription.channel.status);
                            break;
                        }
                        case 1: {
                            final List<ChannelObj> channelList = ChannelStore.findItems(beingLabelChannelObj);
                            boolean boolean2 = false;
                            for (final ChannelObj outbHovTimestampStatusInt : channelList) {
                                boolean2 = outbHovTimestampStatusInt.id.equals(subscription.channel.id);
                                if (true == boolean2) {
                                    break;
                                }
                            }
                            if (boolean2) {
                                refreshUnreadBadge(subscription.channel.status);
                            }
                            // The list from findItems goes back to the pool whether or not it
                            // matched.
                            LabelChannelPool.releaseList(channelList, "Mw5cGWhHArtvhTcnETgKFUSP");
                            break;
                        }
                        case 256: {
                            boolean boolean2 = false;
                            for (final Long branchId : beingLabelChannelObj.channelIds) {
                                boolean2 = branchId.equals(subscription.channel.id);
                                if (true == boolean2) {
                                    break;
                                }
                            }
                            if (boolean2) {
                                refreshUnreadBadge(subscription.channel.status);
                            }
                            break;
                        }
                        case 32: {
                            final boolean boolean2 = beingLabelChannelObj.id.equals(subscription.channel.id);
                            if (true == boolean2) {
                                refreshUnreadBadge(subscription.channel.status);
                            }
                            break;
                        }
                        default: {
                            final String msgString = "unknown channel type (" + channelType + ")";
                            AnalyticsLogger.logError(
                                    "sVYankGfRn686SmGA4L3C9TZ",
                                    "UnsupportedOperation",
                                    "LabelChannelObj",
                                    msgString);
                            throw new UnsupportedOperationException(msgString + " at sVYankGfRn686SmGA4L3C9TZ");
                        }
                    }
                }
            }
        }
    }
}
