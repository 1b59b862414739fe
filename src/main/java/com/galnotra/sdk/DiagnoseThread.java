/*
 * Runs the owning dialog's runDiagnose off the main thread with the shared state set to running,
 * posts the result toast to the main looper, and in finally resets the state to idle even if
 * runDiagnose throws, in which case no toast is posted.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.Looper;

class DiagnoseThread extends Thread {

	final DiagnoseDialog owner;

	DiagnoseThread(DiagnoseDialog owner) {
		super();

		this.owner = owner;
	}

	@Override
	public void run() {
		// 2: 诊断中
		DiagnoseDialog.diagnoseState = 2;

		try {
			boolean success = owner.runDiagnose();

			// 诊断提示结果
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new DiagnoseResultTask(this, success));
		} finally {
			// 0: 空闲
			DiagnoseDialog.diagnoseState = 0;
		}
	}
}
