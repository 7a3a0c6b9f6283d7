/*
 * Long-press handler for channel list rows that marks the pressed row as selected.
 */
package app.channel;

import android.view.View;
import android.widget.AdapterView;

import app.channel3.ChannelRowViewHolder;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final ChannelListHost host;

    public ItemLongClickListener(ChannelListHost channelListHost) {
        this.host = channelListHost;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
        ((ChannelRowViewHolder) ((Object[]) view.getTag())[0]).row.setSelected(true);
        return true;
    }
}
