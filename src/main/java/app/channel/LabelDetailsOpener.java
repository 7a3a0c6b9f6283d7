/*
 * Click handler that opens the label dialog in create mode with a pooled LabelRecord. When the
 * dialog reports back, a record whose labelId is still -1 goes back to the pool. Otherwise the
 * record is appended to the labels list with a checked state of true. The list view is then
 * refreshed and scrolled to the new last row.
 */
package app.channel;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.channel3.ChannelObject;
import app.channel3.LabelRecord;
import app.pool.ResultListener;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;
import pool.LabelPool;

import java.util.ArrayList;
import java.util.List;

public final class LabelDetailsOpener implements View.OnClickListener {
    public final String logTag;
    /**
     * Appended together with checkedStates, one entry each per created label, so a label's index
     * matches its check-state index.
     */
    public final List<LabelRecord> labels;
    public final List<Boolean> checkedStates;
    public final ListView listView;
    public final MainActivity2 activity;

    public LabelDetailsOpener(ArrayList<LabelRecord> labels,
                              ArrayList<Boolean> checkedStates, ListView listView, MainActivity2 activity) {
        this.labels = labels;
        this.checkedStates = checkedStates;
        this.listView = listView;
        this.activity = activity;
        int defaultValue = ChannelListHelper.defaultValue;
        logTag = "com.daldebex.mobile.android.beeReader.ui.fragment.e".concat(".ButtonNeutral");
    }

    @Override
    public void onClick(View v) {
        // This pooled record is the label the dialog creates; it returns to the pool only if it
        // ends with labelId -1.
        LabelRecord label = LabelPool.acquire("52FsLmKmyqGxbvMprN9Q3rZf");
        // action 1: create a new label
        LabelDetailsDialogFragment labelDetailsDialogFragment = new LabelDetailsDialogFragment(1, label, new ResultListener<ChannelObject>() {
            public final List<LabelRecord> labels;
            public final List<Boolean> checkedStates;

            {
                this.labels = LabelDetailsOpener.this.labels;
                this.checkedStates = LabelDetailsOpener.this.checkedStates;
            }

            @Override
            public void onResult(ChannelObject result) {
                // A labelId still at -1 sends the record back to the pool instead of into the
                // list.
                if (-1 == label.labelId) {
                    LabelPool.release(label, "wCCEnkhCUXJN3UQN9yNvZd3p");
                } else {
                    labels.add((LabelRecord) result);
                    checkedStates.add(Boolean.TRUE);

                    // Always-scroll mode brings the appended last row into view. The adapter is
                    // told about the new row, and invalidateViews redraws the rows.
                    listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    if (listView.getAdapter() instanceof BaseAdapter) {
                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                    listView.invalidateViews();
                }
            }
        });
        // The tag labelDetailsDialog names the dialog in the activity's fragment manager.
        labelDetailsDialogFragment.show(activity.getSupportFragmentManager(), "labelDetailsDialog");
    }
}
