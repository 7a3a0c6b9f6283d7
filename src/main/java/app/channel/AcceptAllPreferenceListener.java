/*
 * Accepts every preference change: onPreferenceChange returns true, so each new value is stored
 * unchanged.
 */
package app.channel;

import androidx.preference.Preference;

public final class AcceptAllPreferenceListener implements Preference.OnPreferenceChangeListener {

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        return true;
    }
}
