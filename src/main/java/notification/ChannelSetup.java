package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import androidx.annotation.RequiresApi;

/**
 * Builds the channel that the ongoing sync notification ("SYNCHRONIZATION_IN_PROGRESS") is posted to,
 * and sets up channels.
 */
@RequiresApi(26)
public final class ChannelSetup {

    // Before Android 8 the result notification asked for the default lights.
    public static void setUp(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static NotificationChannel createChannel(String name) {
        return new NotificationChannel("SYNCHRONIZATION_IN_PROGRESS", name, NotificationManager.IMPORTANCE_LOW);
    }

    // A progress notification is updated often: no badge, sound or vibration.
    public static void configure(NotificationChannel channel) {
        channel.setShowBadge(false);
        channel.setSound(null, null);
        channel.enableVibration(false);
    }
}
