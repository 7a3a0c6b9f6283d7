package app.channel;

import androidx.preference.Preference;

public final class NoOpPreferenceClickListener implements Preference.e_2 {
    @Override // androidx.preference.Preference.e_2
    public final boolean a(Preference preference) {
        // Returning false leaves the click to the preference's default handling.
        return false;
    }
}
