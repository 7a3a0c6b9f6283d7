package app.channel;

import android.view.View;
import android.widget.AdapterView;

import app.channel3.SortableString;
import com.daldebex.mobile.android.beeReader.ui.fragment.PresetChannelFragment;

/**
 * Each entry key is a String pair: index 0 is passed as the country code and index 1 as the single
 * language code. The owner must be a PresetChannelFragment, or the cast throws.
 */
public final class FragmentSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SpinnerOwner owner;

    public FragmentSpinnerListener(SpinnerOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final String[] values = new String[1];
        String[] sortOption = (String[]) ((SortableString) parent.getItemAtPosition(position)).key;
        ((PresetChannelFragment) owner).countryLanguagePosition = position;
        values[0] = sortOption[1];
        ((PresetChannelFragment) owner).loadPresetChannels(sortOption[0], values);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
