package app.channel;

import android.view.View;
import android.widget.AdapterView;

import app.channel3.SortableString;

/**
 * Each entry key is an Object pair: a String key at 0 and a String array of options at 1. The
 * position is stored on the PublisherFragment owner before loadChannels.
 */
public final class ObjectSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ObjectSpinnerOwner owner;

    public ObjectSpinnerListener(ObjectSpinnerOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SortableString language = (SortableString) parent.getItemAtPosition(position);
        ((PublisherFragment) owner).selectedLanguage = position;
        Object[] values = (Object[]) language.key;
        String key = (String) values[0];
        String[] options = (String[]) values[1];
        ((PublisherFragment) owner).loadChannels(key, options);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
