package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import androidx.annotation.RequiresApi;

/**
 * Builds the channel that the end-of-sync notification ("SYNCHRONIZATION_RESULT") is posted to.
 * The name is the user-visible one, read from the resources by the caller.
 */
@RequiresApi(26)
public final class ChannelFactory {

    public static NotificationChannel newChannel(String name) {
        return new NotificationChannel("SYNCHRONIZATION_RESULT", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    // Before Android 8 the result notification asked for the default vibration.
    public static void configure(NotificationChannel channel) {
        channel.enableVibration(true);
    }
}
