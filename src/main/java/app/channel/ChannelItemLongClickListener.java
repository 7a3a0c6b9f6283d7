/*
 * Marks the long-pressed channel row as selected, taking the row from the ChannelRowViewHolder in
 * slot 0 of the view's Object[] tag.
 */
package app.channel;

import android.view.View;
import android.widget.AdapterView;

import app.channel3.ChannelRowViewHolder;

public final class ChannelItemLongClickListener implements
AdapterView.OnItemLongClickListener
{
    @Override
    public final boolean onItemLongClick(final AdapterView<?> parent,
        final View view, final int position, final long id)
    {
        Object[] viewHolder = (Object[]) view.getTag();
        ChannelRowViewHolder rowViewHolder =
            (ChannelRowViewHolder)viewHolder[0];

        View channelRow = rowViewHolder.row;

        if (true == channelRow.isSelected())
            channelRow.setSelected(false);

        channelRow.setSelected(true);
        // The row ends selected whatever its earlier state, and true consumes the long press.
        return true;
    }
}
