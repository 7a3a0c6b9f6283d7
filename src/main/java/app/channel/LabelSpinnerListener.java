package app.channel;

import android.view.View;
import android.widget.AdapterView;

import app.channel3.SortableString;

/**
 * Each entry key is a String pair: index 0 goes to applyLabel as the key, index 1 as the single
 * value. The owner must be a LabelChooser, and labelPosition is stored first.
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
        ((LabelChooser) owner).labelPosition = position;
        values[0] = selection[1];
        ((LabelChooser) owner).applyLabel(selection[0], values);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
