package app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog a ProgressDialogHost holds: a spinning wheel with a message.
 */
public final class LoadingDialog {
    public final Dialog dialog;

    public LoadingDialog(Context context, CharSequence message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        this.dialog = progressDialog;
    }
}
