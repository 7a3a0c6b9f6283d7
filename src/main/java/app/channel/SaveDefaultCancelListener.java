/*
 * Closes the dialog through cancel, whatever button was pressed.
 */
package app.channel;

import android.content.DialogInterface;

public final class SaveDefaultCancelListener implements DialogInterface.OnClickListener {
    public SaveDefaultCancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
