/*
 * When the user confirms, makes the first channel's settings the user defaults. The channel's key
 * prefix is derived from its type, and then every shared preference key is walked. A user.* key
 * tied to a PrefTable entry is kept if that entry has flag 0x8; otherwise it is removed when the
 * channel has no matching key or when the key concerns the source provider. Channel keys of the
 * form L?digits.letters are removed, and the selected channel's values are first copied under
 * user. Finally the edits are applied and flags are updated for SpecialIds.ZERO_ID with the
 * channel's show-items mode.
 */
package app.channel;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.analytics.AnalyticsLogger;
import app.channel2.ChannelStore;
import app.channel3.ChannelObj;
import app.channel3.PrefDefaults;
import app.channel3.SpecialIds;
import app.prefs.PreferenceStore;
import com.daldebex.mobile.android.beeReader.ui.activity.PreferenceActivity2;

import java.lang.reflect.Field;
import java.util.Map;

public final class SaveDefaultOkListener implements DialogInterface.OnClickListener {
    public final PreferenceActivity2 activity;

    public SaveDefaultOkListener(PreferenceActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ChannelObj channelObj = activity.channelObjs[0];
        SharedPreferences sharedPreferences = PreferenceStore.prefs;
        String preferencePrefix;

        // Type 1 gives the prefix L plus the id (id 12 gives L12), and type 32 gives the bare id
        // (12). Types 256 and 16 throw IllegalStateException and any other type
        // UnsupportedOperationException, all before any preference is touched.
        do {
            int channelType = channelObj.channelType;

            if (1 == channelType) {
                preferencePrefix = "L" + channelObj.id;
                break;
            }

            if (32 == channelType) {
                preferencePrefix = Long.toString(channelObj.id);
                break;
            }

            if (256 == channelType ||
                16 == channelType) {
                String message = "unexpected channel type (" + channelType + ")";
                AnalyticsLogger.logError("VLRSZnLxxZU7xYZqv2jWEYpT", "IllegalState", "LabelChannelObj", message);
                throw new IllegalStateException(message + " at VLRSZnLxxZU7xYZqv2jWEYpT");
            }

            String message = "unknown channel type (" + channelType + ")";
            AnalyticsLogger.logError("Wb9TNJS688VjEWU3CRRgZY5h", "UnsupportedOperation", "LabelChannelObj", message);
            throw new UnsupportedOperationException(message + " at Wb9TNJS688VjEWU3CRRgZY5h");
        } while(false);

        Class<?> classObject = PrefDefaults.PrefTable.class;
        // The declared fields of PrefTable are scanned reflectively; only array fields whose
        // modifiers equal 25 (public static final) count as entries.
        Field[] fields = classObject.getDeclaredFields();

        // replace user-defined prefs with the selected channel's values
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Map<String, ?> mapAll = sharedPreferences.getAll();
        // The loop reads the getAll snapshot, while removals and puts are staged in the editor
        // until apply.
        String[] keys = mapAll.keySet().toArray(new String[mapAll.size()]);

        for (String key : keys) {
            if (true == key.startsWith("user.")) {
                for (Field field : fields) {
                    if (25 == field.getModifiers() &&
                        true == field.getType().isArray()) {
                        try {
                            Object[] array = (Object[]) field.get(null);

                            // An entry matches when its key string, element 0, occurs anywhere in
                            // the preference key, and the first match ends the field scan.
                            if (true == key.contains((String) array[0])) {
                                // Element 3 is an Integer flag set; when bit 0x8 is set, the user
                                // key is kept as it is.
                                if (((Integer) array[3] & 0x8) > 0) {
                                    break;
                                }

                                // keep the key when the selected channel's value is copied into it below
                                String channelKey = preferencePrefix + key.substring("user".length());
                                if (false == mapAll.containsKey(channelKey) ||
                                    true == key.contains((String) PrefDefaults.PrefTable.sourceProvider[0])) {
                                    editor.remove(key);
                                }
                                break;
                            }
                        } catch (IllegalAccessException | IllegalArgumentException e) {
                            String label = "SystemResource";
                            String summary = AnalyticsLogger.describeException(e);
                            String detail = "failed to access field (" + field.getName() + ')';
                            AnalyticsLogger.logDebug("x4FfRGC6nCBd9fBSN2dDRPGT", label, summary, detail);
                            String logMessage = "error:" + detail + ":x4FfRGC6nCBd9fBSN2dDRPGT";
                            androidx.activity.i_2.p(e,
                                    androidx.datastore.preferences.protobuf.h_2.i("y2.a", logMessage, "error:"), "y2.a");
                        }
                    }
                }
            } else {
                // skip the channel's source provider (flag 0: never a default)
                if (true == key.contains((String) PrefDefaults.PrefTable.sourceProvider[0])) {
                    continue;
                }

                // remove channel settings, copying the selected channel's ones into user-defined prefs
                if (true == key.matches("L?\\d+\\.[a-zA-Z]+")) {
                    // Only keys that begin with this channel's prefix and a dot are copied,
                    // renamed from prefix. to user.; every matching channel key, whatever the
                    // channel, is then removed.
                    if(key.indexOf(preferencePrefix + ".") == 0) {
                        PreferenceStore.putValue(
                                editor,
                                key.replaceAll(preferencePrefix + "\\.", "user."),
                                mapAll.get(key)
                        );
                    }

                    editor.remove(key);
                }
            }
        }

        editor.apply();
        // The show-items mode is computed from the current run count and the selected channel and
        // stored as flags for SpecialIds.ZERO_ID.
        int mode = PreferenceStore.ChannelSettings.getShowItemsMarkedAs(PreferenceStore.SyncState.getRunCount(), channelObj);
        ChannelStore.updateFlags(mode, SpecialIds.ZERO_ID);
    }
}
