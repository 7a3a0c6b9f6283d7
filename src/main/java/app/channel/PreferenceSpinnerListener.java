/*
 * Spinner listener that stores the selected position on its owner and then passes the position to
 * onPositionChanged. The owner must be a BasePreferenceFragment2, or the cast throws. The spinner
 * argument is not kept, and clearing the selection does nothing.
 */
package app.channel;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.daldebex.mobile.android.beeReader.ui.fragment.BasePreferenceFragment2;

/**
 * spinner listener
 */
public final class PreferenceSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final PositionListener owner;

    public PreferenceSpinnerListener(PositionListener owner, AppCompatSpinner spinner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((BasePreferenceFragment2) owner).chosenPreference = position;
        owner.onPositionChanged(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
