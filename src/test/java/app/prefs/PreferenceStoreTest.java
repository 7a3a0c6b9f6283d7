package app.prefs;

import static org.junit.Assert.assertEquals;

import app.channel3.ChannelObj;
import app.channel3.PrefDefaults.PrefTable;
import app.db.FreshState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import pool.LabelChannelPool;

/** A preference written the way the settings screens write it is read back by its getter. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Before
    public void fresh() {
        FreshState.reset();
    }

    static ChannelObj feed(long id) {
        ChannelObj c = LabelChannelPool.acquire("test");
        c.id = id;
        return c;
    }

    /** As OtherListPrefChangeListener / ReadingChoiceListener: keys for the channel in the current mode, then setInt. */
    static void write(ChannelObj channel, int value) {
        PreferenceStore.setInt(PreferenceStore.getKeyList(channel, PrefTable.showItemsMarkedAs), value);
    }

    /** As PreferenceChangeListener (the settings-mode switch). */
    static void settingsMode(int mode) {
        String key = (String) PrefTable.settingsMode[0];
        PreferenceStore.setInt(new String[] {key, key}, mode);
    }

    @Test
    public void modeOneIsGlobal() {
        ChannelObj a = feed(5L), b = feed(6L);
        assertEquals(1, PreferenceStore.SyncState.getRunCount());
        assertEquals(4, PreferenceStore.ChannelSettings.getShowItemsMarkedAs(b)); // the row's default
        write(a, 6);
        assertEquals(6, PreferenceStore.ChannelSettings.getShowItemsMarkedAs(a));
        assertEquals(6, PreferenceStore.ChannelSettings.getShowItemsMarkedAs(b));
    }

    @Test
    public void modeTwoIsPerChannel() {
        ChannelObj a = feed(5L), b = feed(6L);
        settingsMode(2);
        assertEquals(2, PreferenceStore.SyncState.getRunCount());
        write(a, 2);
        assertEquals(2, PreferenceStore.ChannelSettings.getShowItemsMarkedAs(a));
        assertEquals(4, PreferenceStore.ChannelSettings.getShowItemsMarkedAs(b));
        // back in mode 1 the per-channel value is not seen
        settingsMode(1);
        assertEquals(4, PreferenceStore.ChannelSettings.getShowItemsMarkedAs(a));
    }

    @Test
    public void nightModeStoredAsFloatIsRead() {
        String key = PreferenceStore.getKeyList(feed(5L), PrefTable.nightMode)[0];
        PreferenceStore.prefs.edit().putFloat(key, 2f).commit(); // a legacy float value
        assertEquals(2, PreferenceStore.NumericSettings.getNightMode());
    }
}
