/*
 * Negative-button handler of the diagnose dialog: dismisses it and, when the shared state is still
 * showing, returns it to idle so show() can open the dialog again.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	final DiagnoseDialog owner;

	CancelClickListener(DiagnoseDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog != null) {
			dialog.dismiss();
			// 1: 对话框显示中，0: 空闲
			if (DiagnoseDialog.diagnoseState == 1) {
				DiagnoseDialog.diagnoseState = 0;
			}
		}
	}

}
