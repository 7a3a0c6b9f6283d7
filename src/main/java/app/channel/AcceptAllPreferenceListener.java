package app.channel;

import androidx.preference.Preference;

import java.io.Serializable;

/**
 * Returns true for every preference and value, so every change is accepted.
 */
public final class AcceptAllPreferenceListener implements Preference.d_2 {

    @Override
    public final boolean a(final Preference preference, final Serializable newValue) {
        return true;
    }
}
