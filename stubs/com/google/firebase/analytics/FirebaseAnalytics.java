/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here
 * serves. It sends nothing anywhere: events are written to the Android log.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String VIEW_ITEM_LIST = "view_item_list";
    }

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_NAME = "item_name";
        public static final String SOURCE = "source";
    }

    private static FirebaseAnalytics instance;

    private static final String TAG = "FirebaseAnalytics";

    /**
     * This stub ignores the context, while the real getInstance uses it to set up analytics for
     * the app.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (null == instance) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserId(String id) {
        Log.d(TAG, "userId:" + id);
    }

    public void logEvent(String name, Bundle params) {
        Log.d(TAG, name + ":" + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.d(TAG, "screen:" + screenName);
    }
}
