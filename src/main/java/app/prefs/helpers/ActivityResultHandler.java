/*
 * Adapts the AndroidX activity result callback to the older request-code style. Each instance
 * remembers the request code it was created with and forwards every result, with its result code
 * and data intent, to MainActivity2.handleActivityResult.
 */
package app.prefs.helpers;

import android.content.Intent;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;

public final class ActivityResultHandler implements androidx.activity.result.ActivityResultCallback {
    private final MainActivity2 activity;
    private final int requestCode;

    public ActivityResultHandler(MainActivity2 activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onActivityResult(Object callback) {
        // The callback is raw, so the parameter arrives as Object and is cast; anything other than
        // an ActivityResult would throw ClassCastException here.
        androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) callback;
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        this.activity.handleActivityResult(this.requestCode, resultCode, data);
    }
}
