package app.db;

import app.channel3.ChannelObj;
import app.channel3.StarredLabel;

/**
 * The app keeps its open helpers, a few rows read from them and its SharedPreferences in statics,
 * made once per process. Robolectric runs every test in a new application (new data directory) but
 * keeps the statics, so a test calls this first to start from empty databases and preferences.
 */
public final class FreshState {
    private FreshState() {
    }

    public static void reset() {
        app.prefs.PreferenceStore.prefs.edit().clear().commit();
        databases();
    }

    /** The open database helpers and the rows read from them only. */
    public static void databases() {
        if (DatabaseHelper.instance != null) DatabaseHelper.instance.close();
        if (RssDbHelper.instance != null) RssDbHelper.instance.close();
        if (PresetDbHelper.instance != null) PresetDbHelper.instance.close();
        DatabaseHelper.instance = null;
        RssDbHelper.instance = null;
        PresetDbHelper.instance = null;
        StarredLabel.starredLabelId = -1L;
        ChannelObj.defaultInstance = null;
        ChannelObj.starredChannel = null;
    }
}
