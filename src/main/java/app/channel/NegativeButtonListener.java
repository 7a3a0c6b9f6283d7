/*
 * On the negative dialog button, passes the channel list to LabelPool.releaseList when the list is
 * non-null and non-empty; otherwise the click does nothing.
 */
package app.channel;

import android.content.DialogInterface;

import app.channel3.LabelRecord;
import pool.LabelPool;

import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;

import java.util.ArrayList;
import java.util.List;

public final class NegativeButtonListener implements DialogInterface.OnClickListener {

    public final List<LabelRecord> channelsRaw;
    public final List<LabelRecord> channels;

    public NegativeButtonListener(ArrayList<LabelRecord> channels) {
        this.channelsRaw          = channels;

        final int presetDefault = ChannelListHelper.defaultValue;
        final String logMessageNegative = "com.daldebex.mobile.android.beeReader.ui.fragment.e".concat("..ButtonNegative");

        this.channels    = channels;
    }

    @Override
    public void onClick(DialogInterface dialogObject, int index) {
        if (null != channels) {
            if (0 < channels.size()) {
                // The fixed string is a tag passed along with the list; PositiveButtonListener
                // passes a different one to the same call.
                LabelPool.releaseList(channels, "4BecXyMz9AGEqL2LdCL8TVvK");
            }
        }
    }
}
