/*
 * Dismisses the dialog whatever button index is passed.
 */
package com.daldebex.mobile.android.beeReader.ui.fragment;

public final class DialogCancelListener implements android.content.DialogInterface.OnClickListener {

	@Override
	public void onClick(android.content.DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
