/*
 * Dismisses the dialog by cancelling it, whichever button sent the click.
 */
package app.channel;

import android.content.DialogInterface;

public final class ResetCancelListener implements DialogInterface.OnClickListener {
    public ResetCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
