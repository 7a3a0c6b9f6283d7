/*
 * Handles any click by asking the held ChannelListFragment2 to open the channel identified by
 * SpecialIds.ZERO_ID, whatever view was clicked.
 */
package app.channel;

import android.view.View;

import app.channel3.SpecialIds;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2;

public final class ChannelListClickListener2 implements View.OnClickListener {
    public final ChannelListFragment2 fragment;

    public ChannelListClickListener2(ChannelListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.openChannelById(SpecialIds.ZERO_ID);
    }
}
