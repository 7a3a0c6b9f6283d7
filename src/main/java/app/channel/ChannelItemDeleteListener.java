/*
 * Handles the confirm button of a delete dialog by showing a loading dialog and starting a
 * background thread. The thread first picks and removes channels attached to the item when asked
 * to. It then deletes the item's extras and its row in one transaction, marked successful only
 * when the row delete reports affected rows. On success it clears the item's preferences and
 * repopulates the channel list. It ends by cancelling the progress dialog on the UI thread.
 */
package app.channel;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;

import app.channel2.ChannelStore;
import app.channel2.LabelStore;
import app.channel3.ChannelObj;
import app.channel3.LabelChannelHelper;
import app.channel3.LabelRecord;
import app.channel3.Result;
import app.database.TransactionManager;
import app.db.tables.ItemTable;
import app.db.tables.LabelTable;
import app.prefs.PreferenceStore;
import app.prefs.helpers.UiHelper;
import app.util.AppConstants;
import pool.LabelChannelPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * deletes an item in the background, optionally together with its channels
 */
public final class ChannelItemDeleteListener implements DialogInterface.OnClickListener {
    /**
     * When true, channels found for this item are removed before the item itself; when false, the
     * channel step is skipped entirely.
     */
    public final boolean removeFromAll;
    /**
     * Used only with removeFromAll: true removes every channel found, while false removes only
     * channels left with no other non-CP label.
     */
    public final boolean keepOthers;
    public final MainActivity2 activity;
    public final ChannelObj item;

    public ChannelItemDeleteListener(final MainActivity2 activity, final ChannelObj item,
                                     final boolean removeFromAll, final boolean keepOthers) {
        this.activity = activity;
        this.item = item;
        this.removeFromAll = removeFromAll;
        this.keepOthers = keepOthers;
        int defaultValue = ChannelListHelper.defaultValue;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Shown before the thread starts; the thread's last step cancels it on the UI thread, also
        // when no row was deleted.
        UiHelper.showLoadingDialog(activity, activity);
        // start thread
        final Thread thread = new Thread() {
            // remove from database
            {
                int defaultValue = ChannelListHelper.defaultValue;
                "com.daldebex.mobile.android.beeReader.ui.fragment.e".concat(".runOnBackgroundThread");
            }

            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // The item's id serves as the channel lookup key, as the key dropped from each
                // channel's label map and as the row id deleted below.
                long itemId = item.id;
                // channels
                if (true == removeFromAll) {
                    // check if used in other items
                    final ArrayList<ChannelObj> channels = new ArrayList<ChannelObj>();
                    final List<ChannelObj> channelItems = ChannelStore.findItemsByChannelId(itemId);
                    if (true == keepOthers) {
                        channels.addAll(channelItems);
                    } else {
                        for (ChannelObj c : channelItems) {
                            // labels
                            int countOthers = 0;
                            // Extras entry 256 holds the channel's labels keyed by label id; a
                            // missing map is treated as an empty one.
                            Map<Long, Object> labels = (Map<Long, Object>) c.loadExtras(null).get(256);
                            if (null == labels) {
                                labels = new HashMap<Long, Object>(0);
                            }
                            // Dropping this item's id leaves only the other labels the channel
                            // still belongs to.
                            labels.remove(itemId);

                            // Example: a channel in this label plus one CP label counts 0 and is
                            // removed; with one more non-CP label it counts 1 and is kept.
                            if (labels.size() > 0) {
                                for (long labelId : labels.keySet()) {
                                    LabelRecord label = LabelStore.findLabelById(labelId);
                                    // ignore labels of type CP
                                    if (false == "CP".equals(label.type)) {
                                        ++countOthers;
                                    }
                                }
                            }
                            if (0 == countOthers) {
                                channels.add(c);
                            }
                        }
                    }
                    if (channels.size() > 0) {
                        final Result result = ChannelStore.removeChannels(channels);
                        // Channel preferences are cleared only when the store reports success and
                        // at least one removed row.
                        if ((true == result.enabled) && ((Integer) result.value) > 0) {
                            for (ChannelObj channel : channels) {
                                PreferenceStore.clearChannelPrefs(channel);
                            }
                        }
                    }
                    // Returns the looked-up channel objects to the pool; the channels list refers
                    // to the same objects and is not used after this.
                    LabelChannelPool.releaseList(channelItems, "9ZggrVVsTmN4zMrq8fNqKJgD");
                }
                // delete from database
                int labelId = LabelStore.NONE;
                final long[] itemIds = {itemId};
                // The transaction is begun here and ended in the finally block with the same tag,
                // so both always pair up.
                final TransactionManager transaction = new TransactionManager(2);
                transaction.beginTransaction("qXbKG5zMJu7XFjT2tarA9cN4");
                int affectedRows;
                try {
                    // Extras of key 256 whose parent is this item are deleted inside the same
                    // transaction as the item row.
                    ItemTable.config.deleteByParentIds(256, transaction.writeDatabase, itemIds);
                    final Result result = LabelTable.deleteByIds(transaction.writeDatabase, itemIds);
                    if (true == result.enabled) {
                        affectedRows = (Integer) result.value;
                        // setTransactionSuccessful is called only when the row delete affected
                        // rows; otherwise the error log reports a rollback.
                        if (affectedRows > 0) {
                            transaction.setTransactionSuccessful();
                        } else {
                            HashMap levels = AppConstants.LOG_LEVELS;
                            Log.e("q2.d", "error:manager:transaction rollbacked");
                        }
                    } else {
                        HashMap levels = AppConstants.LOG_LEVELS;
                        affectedRows = 0;
                        Log.e("q2.d", "error:manager:transaction rollbacked");
                    }
                } finally {
                    // Placed in finally so the transaction is ended even when a delete throws.
                    transaction.endTransaction("qXbKG5zMJu7XFjT2tarA9cN4");
                }

                // repopulate
                final MainActivity2 activity2 = activity;
                // Everything in this block runs only when the item row was actually deleted.
                if (affectedRows > 0) {
                    SharedPreferences preferences = PreferenceStore.prefs;
                    // A pooled ChannelObj carrying just the deleted id is used as the key for
                    // clearing its preferences, then goes back to the pool.
                    ChannelObj deleted = LabelChannelPool.acquire("uqSXj23XSuRY5J83BspsuZNL");
                    deleted.id = itemId;
                    PreferenceStore.clearChannelPrefs(deleted);
                    LabelChannelPool.release(deleted, "fZYSac9J7vvY8dHe9EJV4UjL");
                    // use fragments
                    LabelChannelHelper.listSorting = -1;
                    LabelChannelHelper.listType = -1;
                    HashMap args = new HashMap<String, Object>(0); // reset args
                    ChannelListHelper.populateChannelList(activity2, args);
                }
                // The dialog belongs to the UI, so it is cancelled through runOnUiThread rather
                // than from this background thread.
                activity2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.cancelProgressDialog(activity);
                    }
                });
            }
        };
        thread.start();
    }
}
