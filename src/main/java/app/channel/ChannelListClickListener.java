/*
 * Every click, whatever view it comes from, makes the fragment open the starred channel, whose id
 * comes from StarredLabel.getStarredLabelId().
 */
package app.channel;

import android.view.View;

import app.channel3.StarredLabel;
import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListFragment2;

public final class ChannelListClickListener implements View.OnClickListener
{
    public final ChannelListFragment2 fragment;

    public ChannelListClickListener(ChannelListFragment2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        fragment.openChannelById(StarredLabel.getStarredLabelId());
    }
}
