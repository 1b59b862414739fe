/*
 * On the cancel button, cancels the dialog unless the activity is finishing. Cancelling fires the
 * dialog's cancel listener, such as QuitCancelListener, which finishes the activity.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.activity.QuitActivity;

public class QuitDialogCancelListener implements DialogInterface.OnClickListener {
    final QuitActivity activity;

    public QuitDialogCancelListener(QuitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!activity.isFinishing()) {
            try {
                // Exceptions from cancel are logged instead of propagating.
                dialog.cancel();
            } catch (Exception e) {
                LogUtils.w(QuitActivity.class.getSimpleName(), "warning:", e);
            }
        }
    }
}
