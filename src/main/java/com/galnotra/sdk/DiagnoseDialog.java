/*
 * Shows a confirm dialog with the SDK version; on confirm, a DiagnoseThread runs the diagnosis in
 * the background and a toast on the main thread reports the result. A static diagnoseState, shared
 * by every instance, the button listeners and the thread, goes from idle (0) to showing (1) in
 * show(), back to idle on confirm, cancel or back, then to running (2) while the thread works and
 * idle again afterwards. show() opens the dialog only when idle, and startDiagnose skips a new run
 * while one is running.
 */
package com.galnotra.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.galnotra.sdk.common.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 诊断功能的对话框。包括显示对话框，进行诊断，弹出Toast提示结果。
 */
public class DiagnoseDialog {
	private static final int		STATE_IDLE		= 0;
	private static final int		STATE_SHOWING	= 1;
	private static final int		STATE_RUNNING	= 2;

	private WeakReference<Context>	contextRef		= null;

	/** 诊断确认对话框 */
	private Dialog					dialog;
	/** 当前诊断状态 */
	static int						diagnoseState	= STATE_IDLE;
	boolean 						abroad 			= true;

	/**
	 * 构造函数
	 * @param context 当前上下文
	 * @param abroad 是否使用海外版文案
	 */
	public DiagnoseDialog(Context context, boolean abroad) {
		// Only the application context is held, and weakly, so getContext may later return null
		// and each caller checks for that.
		this.contextRef = new WeakReference<Context>(context.getApplicationContext());
		this.abroad = abroad;

		// Locale.ENGLISH keeps the version code digits ASCII whatever the device locale, giving
		// text such as "... SDK1.2(12)".
		String content = String.format(
				Locale.ENGLISH,
				"%s SDK%s(%d)",
				InputValidator.getStringResourceByName(context,abroad,"lilith_sdk_abroad_diagnose_dialog_content",
						"lilith_sdk_domestic_diagnose_dialog_content"),
				AppUtils.getSDKVersionName(context),
				AppUtils.getSDKVersionCode(context));

		dialog = InputValidator.createAlertDialogBuilder(context)
				.setCancelable(true)
				.setMessage(content)
				.setPositiveButton(InputValidator.getStringResourceByName(context,abroad,"lilith_sdk_abroad_common_confirm" ,"lilith_sdk_domestic_quit_confirm"),
							new ConfirmClickListener(this))
				.setNegativeButton(InputValidator.getStringResourceByName(context,abroad,"lilith_sdk_abroad_common_cancel" ,"lilith_sdk_domestic_quit_cancel"),
							new CancelClickListener(this)).create();
		// Cancelling with back does not pass through either button listener, so this resets
		// showing to idle; without it show() would never open the dialog again.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (diagnoseState == STATE_SHOWING) {
					diagnoseState = STATE_IDLE;
				}
			}
		});
		InputValidator.setDialogShowListener(dialog,null);
    }

	/** 执行诊断操作 */
	final void startDiagnose() {
        if (diagnoseState == STATE_RUNNING) {
            // 诊断中，丢弃本次对话框操作。
            return;
        }

        // 开始诊断提示
        Context context = this.getContext();
        if(context != null){
            ToastHelper.makeText(context,
                    InputValidator.getStringResourceByName(context,abroad,"lilith_sdk_abroad_diagnose_start" ,"lilith_sdk_domestic_diagnose_start"),
                    Toast.LENGTH_SHORT).show();
        }
        new DiagnoseThread(this).start();
	}

	/**
	 * Called on the DiagnoseThread, not the main thread; its return value picks the success or
	 * failure toast, and here it returns false, so the failure text is shown.
	 */
	protected boolean runDiagnose() {
		return false;
	}

	public void show() {
        // Ignored while showing or running, so repeated calls open at most one dialog.
        if (diagnoseState == STATE_IDLE) {
            dialog.show();
            diagnoseState = STATE_SHOWING;
        }
	}

	final Context getContext(){
		return this.contextRef == null ? null : this.contextRef.get();
	}
}
