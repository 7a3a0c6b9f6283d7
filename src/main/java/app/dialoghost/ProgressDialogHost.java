package app.dialoghost;

import app.dialog.LoadingDialog;

/**
 * Holds the one progress dialog UiHelper.showProgressDialog/cancelProgressDialog manage for it.
 */
public interface ProgressDialogHost {
    LoadingDialog getProgressDialog();

    void setProgressDialog(LoadingDialog progressDialog);
}
