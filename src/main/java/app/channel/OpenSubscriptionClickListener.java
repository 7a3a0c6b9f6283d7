package app.channel;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.daldebex.mobile.android.beeReader.ui.activity.MainActivity2;
import com.daldebex.mobile.android.beeReader.ui.activity.SubscriptionActivity2;

import app.prefs.helpers.RequestActions;

/**
 * A click listener to switch to the subscription activity.
 */
public final class OpenSubscriptionClickListener implements View.OnClickListener {
	public final MainActivity2 activity;

	/**
	 * Constructs a click listener to open the subscription activity.
	 * 
	 * @param activity
	 *            the activity that initiated this click listener function.
	 */
	public OpenSubscriptionClickListener(final MainActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		/*
		 * Show the subscription editor.
		 */

		Intent i2;
		i2 = new Intent(activity, SubscriptionActivity2.class);
		// The subscription editor is always opened with the default request action.
		i2.putExtra(SubscriptionActivity2.requestActionKey, RequestActions.DEFAULT_ACTION);
		final ActivityResultLauncher<Intent> channelRefreshLauncher = activity.channelRefreshLauncher;
		// Without a launcher the intent is dropped and only a toast is shown.
		if (null == channelRefreshLauncher) {
			Toast.makeText(activity,
					"Please close the App and try again!",
					Toast.LENGTH_SHORT).show();
		} else {
			channelRefreshLauncher.launch(i2);
		}
	}
}
