/*
 * Handles a tap on a channel in the expandable list. It first clears the selected state of every
 * visible row. Then, for a preset channel with a language, it opens RssFilterDialogFragment,
 * filled in with the channel's author, site name, feed URL and language, plus the current search
 * query.
 */
package app.channel;

import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import app.channel3.ChannelRowViewHolder;
import app.channel3.PresetChannel;

public final class ChannelChildClickListener implements ExpandableListView.OnChildClickListener {


    public final PublisherFragment owner;
    public final AppCompatActivity activity;

    public ChannelChildClickListener(PublisherFragment owner,
        AppCompatActivity hostActivity)
    {
        this.owner = owner;
        this.activity = hostActivity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView lv, View view, int group, int child, long l) {

        //Remove the highlighting of the selected (clicked) channel in the list first
        int n = this.owner.channelList.getChildCount();
        View row = null;
        // getChildCount and getChildAt see only the row views now attached, so rows scrolled out
        // of view keep their state; n counts down from the last child to 0.
        while (n-- > 0) {
            Object[] viewHolder = (Object[]) this.owner.channelList.getChildAt(n).getTag();
            row = ((ChannelRowViewHolder) viewHolder[0]).row;

            if (true == row.isSelected())
                row.setSelected(false);
        }

        RssFilterDialogFragment filterDialogFragment = null;
        // With no search view the dialog gets a null constraint; otherwise it gets the query text
        // as typed.
        String constraint = ((null == this.owner.searchView)? null: this.owner.searchView.getQuery().toString());

        Object[] viewHolder = (Object[]) view.getTag();
        // Row tags must be an Object[] holding the ChannelRowViewHolder at 0 and the PresetChannel
        // at 1; any other tag fails the cast.
        PresetChannel label = (PresetChannel) viewHolder[1];

        if (true != TextUtils.isEmpty(label.language))
        {
            //Create the preset Channel via the DialogFragment
            filterDialogFragment = new RssFilterDialogFragment(label.author,
                label.siteName, label.feedUrl, label.language);

            filterDialogFragment.constraint = constraint;
            filterDialogFragment.show(this.activity.getSupportFragmentManager(),
                SelectionCallback.class.getSimpleName());

            return true;
        }

        // A null or empty language falls through to here, and false reports the click as not
        // handled.
        return false;
    }
}
