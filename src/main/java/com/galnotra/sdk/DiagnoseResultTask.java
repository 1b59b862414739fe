/*
 * Posted by DiagnoseThread to the main looper, it shows a short toast with the owning dialog's
 * success or failure text, passing that dialog's abroad flag with both resource names, and does
 * nothing once the weakly held context is gone.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.widget.Toast;

class DiagnoseResultTask implements Runnable {
	final DiagnoseThread diagnoseThread;
	final boolean success;

	DiagnoseResultTask(DiagnoseThread diagnoseThread, boolean success) {
		this.diagnoseThread = diagnoseThread;
		this.success = success;
	}

	@Override
	public void run() {
		Context context = diagnoseThread.owner.getContext();
		if (context != null) {
			ToastHelper.makeText(
					context,
					success ? InputValidator.getStringResourceByName(context,diagnoseThread.owner.abroad,"lilith_sdk_abroad_diagnose_success",
							"lilith_sdk_domestic_diagnose_success"):InputValidator.getStringResourceByName(context,diagnoseThread.owner.abroad,
							"lilith_sdk_abroad_diagnose_fail","lilith_sdk_domestic_diagnose_fail"),
					Toast.LENGTH_SHORT).show();
		}
	}
}
