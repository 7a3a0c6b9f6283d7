/*
 * Runs when the dialog's positive button is pressed. It merges the checked labels into the
 * channel's extras map under key 256, releases the label list, and saves the resulting label-id
 * map for the channel. When the channel list sorting setting is 1, or ChannelListHelper reports a
 * preset change, it then starts a background thread. That thread either rebuilds the channel list
 * or reloads the bound channel's items. channels and checkedStates are read by the same index, so
 * they must be the same length.
 */
package app.channel;

import android.content.DialogInterface;
import android.os.Process;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelItemUtils;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;

import app.channel2.ChannelStore;
import app.channel3.ChannelObj;
import app.channel3.LabelChannelHelper;
import app.channel3.LabelRecord;
import app.prefs.PreferenceStore;
import pool.LabelPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the checked labels of the dialog and refreshes the channel lists when needed.
 */
public final class PositiveButtonListener implements DialogInterface.OnClickListener {

    public final ChannelObj settings;
    public final List<LabelRecord> channelsRaw;
    public final List<Boolean> checkedStatesRaw;
    public final MainActivity2 activity;

    public final ChannelObj settingsRef;
    public final List<LabelRecord> channels;
    public final List<Boolean> checkedStates;

    public PositiveButtonListener(ChannelObj slcSlot0, ArrayList<LabelRecord> channels, ArrayList<Boolean> checkedStates, MainActivity2 activity) {
        this.settings             = slcSlot0;
        this.channelsRaw          = channels;
        this.checkedStatesRaw     = checkedStates;
        this.activity             = activity;

        {
            final int presetDefault = ChannelListHelper.defaultValue;
            final String logMessagePositive = "com.daldebex.mobile.android.beeReader.ui.fragment.e".concat("..ButtonPositive");
        }

        this.settingsRef = slcSlot0;
        this.channels    = channels;
        this.checkedStates = checkedStates;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int index) {
        // Add/store selected ones to hashmap
        Map<Integer, Map<Long, Object>> detalji=settingsRef.loadExtras(null);
        // Key 256 selects the label-id map inside the extras. A missing key and a null value each
        // get a fresh empty map put back into detalji, so children is never null below.
        final int isExclude=256;
        boolean isCheckedContains =  (true == detalji.containsKey(isExclude));
        Map<Long, Object>children;
        if(true == isCheckedContains){
            children = detalji.get(isExclude);
            if(null == children) {
                children = new HashMap<>(0);
                detalji.put(isExclude,children);
            }
        }else{
            children = new HashMap<>(0);
            detalji.put(isExclude, children);
        }

        // A checked row maps its labelId to 1 and an unchecked row removes it, so ids not listed
        // in this dialog are left as they were. For example, id 7 checked and id 9 unchecked leave
        // 7->1 and drop 9.
        for(int i=channels.size();i-->0;){// Iterating in reverse
            if(checkedStates.get(i)==true){// Checked
                children.put(channels.get(i).labelId,1);
            }else{// Unchecked - remove the children
                children.remove(channels.get(i).labelId);
            }
        }
        // The release comes after the loop, because the loop still reads channels.
        LabelPool.releaseList(channels, "3u4Nh2ZeWcWb2pvAmkpbmtAG");
        // Only the label-id map is passed to saveProperties, keyed by the channel's id; the other
        // entries of detalji are not passed.
        ChannelStore.saveProperties(settings.id, children);

        // A channel list sorting of 1 rebuilds the whole channel list. Otherwise a preset change
        // reloads the items with no label selected.
        final boolean b_1 = (1 == PreferenceStore.NumericSettings.getChannelListSorting());
        final boolean channelChanged = ChannelListHelper.checkPresetChannels();
        final boolean iChannelWideUpdate = (b_1 || channelChanged);
        if( true == iChannelWideUpdate ) {
            // The reload runs on a new thread at background priority, and onClick returns without
            // waiting for it.
            new Thread() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // When both conditions hold, only the full rebuild runs.
                    if( true == b_1 ) {
                        HashMap statistics = new HashMap<>(0);
                        ChannelListHelper.populateChannelList(activity, statistics);
                    } else if( true == channelChanged ) {
                        LabelChannelHelper.currentLabelId = -1L;
                        LabelChannelHelper.currentLabelName = "";
                        long temp = LabelChannelHelper.currentLabelId;
                        long[] labels = (-1L == temp) ? new long[0]: new long[]{temp};

                        ChannelObj boundedChannel = LabelChannelHelper.getBoundedChannel();
                        String currentName = LabelChannelHelper.currentLabelName;
                        HashMap statistics = new HashMap<>(0);
                        ChannelItemUtils.loadChannelItems( activity, boundedChannel, labels, currentName, statistics);
                    }
                }
            }.start();
        }
    }
}
