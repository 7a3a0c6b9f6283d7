/*
 * Tells the user that a synchronization has started and offers a way to cancel it. On a
 * MainActivity2 with a coordinator layout, it shows a long Snackbar with a cancel action. In every
 * other case it falls back to a long Toast with the same message, which has no cancel action.
 */
package app.sync;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.R;
import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.google.android.material.snackbar.Snackbar;

public final class SyncStartedNotifier implements Runnable {

    public final AppCompatActivity activity;

    public SyncStartedNotifier(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity instanceof MainActivity2) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.activity.findViewById(R.id.coordinator_layout);
            if (coordinatorLayout != null) {
                Snackbar snackbar = Snackbar.make(coordinatorLayout, this.activity.getText(R.string.message_info_syncStarted), Snackbar.LENGTH_LONG);
                snackbar.setAction(this.activity.getText(R.string.button_cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Request cancellation of a running synchronization
                        if (2 == AppHelper.ServiceState.getState()) {
                            AppHelper.ServiceState.setState(6);
                        }
                        int connectionState;
                        // The ConnectionState field is read under the lock on its class, so the
                        // read is synchronized with other code holding that lock.
                        synchronized (AppHelper.ConnectionState.class) {
                            connectionState = AppHelper.ConnectionState.state;
                        }
                        if (2 == connectionState) {
                            AppHelper.ConnectionState.setState(6);
                        }
                    }

                });
                snackbar.show();
                // Returning here keeps the Toast fallback from also showing.
                return;
            }
        }
        Toast.makeText(this.activity, R.string.message_info_syncStarted, Toast.LENGTH_LONG).show();
    }

}
