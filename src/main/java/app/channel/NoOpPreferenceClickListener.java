/*
 * Preference click handler that does nothing; returning false leaves the click to the preference's
 * default handling.
 */
package app.channel;

import androidx.preference.Preference;

public final class NoOpPreferenceClickListener implements Preference.OnPreferenceClickListener {
    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        return false;
    }
}
