package com.daldebex.mobile.android.beeReader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way the launcher does (MAIN/LAUNCHER intent from the manifest) inside
 * Robolectric and prints the resulting screen as a view tree. Not a regular test (the name does
 * not match surefire's patterns); run it with
 *   mvn -q test -Dtest=LaunchApp            (through surefire), or
 *   mvn -q test-compile exec:exec@launch    (forked java running this main()).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(LaunchApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Robolectric's non-daemon "SDK 35 Main Thread" keeps the JVM alive: exit explicitly.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        System.out.println("launch intent: " + launch);
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // let a few frames run
        System.out.println("resumed: " + activity.getClass().getName() + " title=" + activity.getTitle());
        dump(activity.getWindow().getDecorView(), "");
    }

    private static void dump(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // id without a name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.getVisibility() != View.VISIBLE) sb.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
