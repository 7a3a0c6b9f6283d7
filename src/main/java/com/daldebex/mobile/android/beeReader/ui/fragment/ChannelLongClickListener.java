/*
 * Reacts to a long press on a list row by selecting the text view of the holder kept at index 0 of
 * the row's tag array, and consumes the press.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

import android.view.View;

import app.channel3.ChannelRowViewHolder;

public final class ChannelLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
    @Override
    public final boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        final android.widget.TextView textView =
                ((ChannelRowViewHolder)((Object[])view.getTag())[0]).text;
        // Clearing first means the next call is a real change of selected state even when the row
        // was already selected.
        if (true == textView.isSelected()) {
            textView.setSelected(false);
        }
        textView.setSelected(true);
        return true;
    }
}
