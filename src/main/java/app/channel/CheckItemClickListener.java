/*
 * Toggles the tapped row's check mark and stores its new state in a Boolean list, so an adapter
 * reading the same list, as CheckableChannelAdapter does, keeps the state after rows are recycled.
 */
package app.channel;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.daldebex.mobile.android.beeReader.ui.fragment.ChannelListHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Toggles the checked state of the clicked item and records it in checkedStates.
 */
public final class CheckItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    public final List checkedStatesRaw;

    public final List<Boolean> checkedStates;

    public CheckItemClickListener(ArrayList<Boolean> checkedStates) {
        this.checkedStatesRaw = checkedStates;

        final int presetDefault = ChannelListHelper.defaultValue;

        this.checkedStates = checkedStates;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppCompatCheckedTextView ctv = (AppCompatCheckedTextView)view;
        if (false == ctv.isChecked()) {
            ctv.setChecked(true);
            // position indexes checkedStates directly, so the list needs an entry for every row.
            // The view must be an AppCompatCheckedTextView, or the cast above throws.
            checkedStates.set(position, Boolean.TRUE);
        } else {
            ctv.setChecked(false);
            checkedStates.set(position, Boolean.FALSE);
        }
    }
}
