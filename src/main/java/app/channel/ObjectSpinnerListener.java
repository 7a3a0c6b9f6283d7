package app.channel;

import android.view.View;
import android.widget.AdapterView;

import app.channel3.SortableString;

/**
 * Each entry key is an Object pair: a String key at 0 and a String array of options at 1. The
 * position is stored on the LanguageChooser owner before applyLanguage.
 */
public final class ObjectSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ObjectSpinnerOwner owner;

    public ObjectSpinnerListener(ObjectSpinnerOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SortableString language = (SortableString) parent.getItemAtPosition(position);
        ((LanguageChooser) owner).languagePosition = position;
        Object[] values = (Object[]) language.key;
        String key = (String) values[0];
        String[] options = (String[]) values[1];
        ((LanguageChooser) owner).applyLanguage(key, options);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
