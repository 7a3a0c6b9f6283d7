/*
 * Releases a list of label records back to a label pool when a dialog closes. The constructor
 * stores the same list in both fields, and onDismiss hands it to the pool only when it holds at
 * least one entry.
 */
package app.channel;

import android.content.DialogInterface;

import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;

import java.util.ArrayList;
import java.util.List;

import app.channel3.LabelRecord;
import pool.LabelPool;

public final class ChannelListDismissListener implements DialogInterface.OnDismissListener {
    public final List<LabelRecord> channelList;
    public final List items;

    public ChannelListDismissListener(ArrayList arrayList) {
        this.items = arrayList;
        int returnDefaultValue = ChannelListHelper.defaultValue;
        "com.daldebex.mobile.android.beeReader.ui.fragment.e".concat("..onDismissListener()");
        this.channelList = arrayList;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        List<LabelRecord> list = this.channelList;
        // A null or empty list is skipped, so a dialog that had no labels releases nothing.
        if (list != null && list.size() > 0) {
            LabelPool.releaseList(list, "NhgUZatTpHAg3LKzjLLdbRGF");
        }
    }
}
