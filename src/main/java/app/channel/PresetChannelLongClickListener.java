/*
 * Marks the long-pressed row's title view as selected, reading the ItemViewHolder from index 0 of
 * the row's Object[] tag. It returns true to consume the long press.
 */
package app.channel;

import android.view.View;
import android.widget.AdapterView;

import app.channel3.ItemViewHolder;

public final class PresetChannelLongClickListener implements AdapterView.OnItemLongClickListener {

    public PresetChannelLongClickListener() {
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object[] cached = (Object[]) view.getTag();
        ItemViewHolder holder = (ItemViewHolder) cached[0];
        View title = holder.title;

        if (true == title.isSelected()) {
            title.setSelected(false);
        }

        title.setSelected(true);
        return true;
    }
}
