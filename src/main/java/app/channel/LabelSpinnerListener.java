package app.channel;

import android.view.View;
import android.widget.AdapterView;

import app.channel3.SortableString;

/**
 * Each entry key is a String pair: index 0 goes to loadChannels as the language, index 1 as the
 * single country. The owner must be a RecommendedFragment, and selectedCountryPosition is stored
 * first.
 */
public final class LabelSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ContentUpdateListener owner;

    public LabelSpinnerListener(ContentUpdateListener owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final String[] values = new String[1];
        String[] selection = (String[]) ((SortableString) parent.getItemAtPosition(position)).key;
        ((RecommendedFragment) owner).selectedCountryPosition = position;
        values[0] = selection[1];
        ((RecommendedFragment) owner).loadChannels(selection[0], values);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
