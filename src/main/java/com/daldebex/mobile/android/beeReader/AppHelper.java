/*
 * Process-wide static holders that the application, its activities and its background code share.
 * Two small integer state machines (ServiceState and ConnectionState) expose synchronized setters
 * and a transition that turns 6 into 4. Other holders keep the current activity, the application
 * context and resources, a timestamp map and a key/value store for playback flags. Every field is
 * public and static, so the holders work only after BeeReader.onCreate has called
 * AppContextHolder.init; isTablet reads that context directly. The state fields are also volatile,
 * so code can read them without taking the class lock.
 */
package com.daldebex.mobile.android.beeReader;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.datastore.preferences.protobuf.h_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Non-instantiable holder class; all state lives in the nested static classes below.
 */
public final class AppHelper {
    /**
     * Set to 0 in the static initializer and never changed afterwards.
     */
    public static final int initialValue;

    static {
        initialValue = 0;
    }

    /**
     * Holds a service state integer; setters and transitions synchronize on this nested class.
     */
    public static final class ServiceState {

        public static final String stateKey = h_2.e(ServiceState.class.getName(), ".mState");
        /**
         * Starts at 3; setState accepts any int without checking its range.
         */
        public static volatile int state = 3; // 3 is initial State

        public static synchronized int getState() {
            return state;
        }

        // moves state 6 to 4; true when the state is 4 afterwards
        public static synchronized boolean advanceState() {
            // Worked cases: 6 becomes 4 and returns true, 4 stays 4 and returns true, and 3 or any
            // other value is left as is and returns false.
            boolean result = false;
            if (4 == state) {
                result = true;
            }
            if (6 == state) {
                result = true;
                state = 4;
            }
            return result;
        }

        /**
         * Synchronized on the class, so a concurrent advanceState never sees half of a transition.
         */
        public static synchronized void setState(int state) {
            ServiceState.state = state;
        }
    }

    /**
     * Same 3/4/6 protocol as ServiceState, but with its own state value and lock, and without a
     * getter or key.
     */
    public static final class ConnectionState {

        public static volatile int state = 3; // initial state

        // moves state 6 to 4; true when the state is 4 afterwards
        public static synchronized boolean advanceState() {
            boolean result = false;
            if (4 == state) {
                result = true;
            }
            if (6 == state) {
                result = true;
                state = 4;
            }
            return result;
        }

        public static synchronized void setState(int state) {
            ConnectionState.state = state;
        }
    }

    /**
     * PreferenceActivity2 sets activity while it is resumed and clears it in onPause, so the field
     * is null between screens.
     */
    public static final class ActivityHolder {
        public static volatile boolean ready = false;
        public static final String activityKey = h_2.e(ActivityHolder.class.getName(), ".activity");

        public static volatile AppCompatActivity activity = null;
    }

    public static final class AppContextHolder {

        public static volatile Context appContext = null;
        public static volatile Resources appResources = null;

        /**
         * Needs a non-null instance; activities that are recreated call this again with
         * BeeReader.instance to refill both fields.
         */
        public static synchronized void init(BeeReader instance) {

            appContext = instance.getBaseContext();
            appResources = instance.getResources();
            instance.getContentResolver();
        }
    }

    public static final class TimestampCache {
        /**
         * Raw map that entries() hands out as a Long-keyed set of maps.
         */
        public static final HashMap cache = new HashMap();

        public static synchronized long now() {
            return System.currentTimeMillis();
        }

        /**
         * Returns the live entry set, so removing an entry through it also removes it from cache;
         * unlike now(), this method takes no lock.
         */
        public static Set<Map.Entry<Long, Map<String, Object>>> entries() {
            return TimestampCache.cache.entrySet();
        }
    }

    /**
     * Throws a NullPointerException if AppContextHolder.init has not run yet.
     */
    public static boolean isTablet() {
        Resources resources = AppHelper.AppContextHolder.appContext.getResources();
        Configuration config = resources.getConfiguration();
        boolean tabletMinWidthReached = 720 <= config.screenWidthDp;
        // The low four bits are the screen size class, where 3 is large and 4 is extra large; for
        // example, a large screen 800dp wide is a tablet, while one 600dp wide is not.
        boolean result = (config.screenLayout & 0xf) >= 3;
        result = result && tabletMinWidthReached;
        return result;
    }
    /**
     * Key/value store for playback flags; the keys are fixed strings built from this class name.
     */
    public static final class PlaybackStateStore {
        public static final String playDirectionKey;
        public static final String playModeKey;
        public static final String playStepKey;
        public static final String playStateKey;
        public static final String favoriteStateKey;
        public static final String removalStateKey;
        public static final String statusStateKey;
        public static volatile boolean enabled;
        public static final HashMap values;

        static {
            // The nested class name contains '$', so a key reads
            // "com.daldebex.mobile.android.beeReader.AppHelper$PlaybackStateStore.playMode".
            String name = PlaybackStateStore.class.getName();
            playDirectionKey = name.concat(".playDirection");
            playModeKey = name.concat(".playMode");
            playStepKey = name.concat(".playStep");
            playStateKey = name.concat(".playState");
            favoriteStateKey = name.concat(".favoriteState");
            removalStateKey = name.concat(".removalState");
            statusStateKey = name.concat(".statusState");
            // Stays true from class initialization until other code clears it.
            enabled = true;
            values = new HashMap();
        }

        /**
         * Parameters come in value-then-key order; a second put with the same key replaces the
         * earlier value.
         */
        public static void put(Integer value, String key) {
            PlaybackStateStore.values.put(key, value);
        }

        /**
         * Returns null for a key that was never put; the caller has to cast the Object to Integer.
         */
        public static Object get(String key) {
            return PlaybackStateStore.values.get(key);
        }
    }
}
