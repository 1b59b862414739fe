/*
 * Shows a quit-confirmation dialog on a transparent activity. The confirm button, the negative
 * button and cancellation each go to their own listener object, and each listener receives this
 * activity. The activity's own Back handling is empty.
 */
package com.galnotra.sdk.domestic.activity;

import android.app.AlertDialog;
import android.os.Bundle;

import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.QuitCancelListener;
import com.galnotra.sdk.QuitConfirmListener;
import com.galnotra.sdk.QuitDialogCancelListener;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.util.LogUtils;

public class QuitActivity extends BaseActivity {

    private static final String LOG_TAG = "QuitActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so any setup the base class does in onCreate already sees the
        // flag.
        setTransparentContent(true);
        super.onCreate(savedInstanceState);
        // Cancelable, so Back cancels the dialog and reaches QuitCancelListener. Touches outside
        // the dialog do not cancel it, as set below.
        AlertDialog quitDialog = InputValidator.createAlertDialogBuilder(QuitActivity.this).
                setCancelable(true).
                setTitle(R.string.lilith_sdk_domestic_quit_title).
                setMessage(R.string.lilith_sdk_domestic_quit_content).
                setPositiveButton(R.string.lilith_sdk_domestic_quit_confirm,
                        new QuitConfirmListener(QuitActivity.this)).
                setNegativeButton(R.string.lilith_sdk_domestic_quit_cancel,
                        new QuitDialogCancelListener(QuitActivity.this)).
                setOnCancelListener(new QuitCancelListener(QuitActivity.this)).
                create();
        quitDialog.setCanceledOnTouchOutside(false);
        InputValidator.setDialogShowListener(quitDialog, null);
        try {
            // The dialog is not shown once the activity is finishing. Any exception from the check
            // or from show() is logged as a warning and does not escape onCreate.
            if(!isFinishing()) {
                try {
                    quitDialog.show();
                }catch (Exception e) {
                    LogUtils.w(LOG_TAG, "warning:", e);
                }
            }
        }catch (Exception e) {
            LogUtils.w(LOG_TAG, "warning:", e);
        }
    }

    /**
     * Left empty, so Back never finishes this activity through the default handling.
     */
    @Override
    public void onBackPressed() {

    }
}
