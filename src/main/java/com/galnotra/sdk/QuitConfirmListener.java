/*
 * On confirm, dismisses the dialog and finishes the activity unless it is already finishing. It
 * then broadcasts a type 2 event and schedules delayed work of 300 ms through SdkCore, whether or
 * not the activity was finishing.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.activity.QuitActivity;

public class QuitConfirmListener implements DialogInterface.OnClickListener {
    final QuitActivity activity;

    public QuitConfirmListener(QuitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Skipped when the activity is already finishing, but the broadcast below still runs.
        if (!activity.isFinishing()) {
            try {
                // Any exception from dismiss is only logged, so finish still runs.
                dialog.dismiss();
            } catch (Exception e) {
                LogUtils.w(QuitActivity.class.getSimpleName(), "warning:", e);
            }
            activity.finish();
        }
        // The action is built from SdkCore's context rather than from the activity.
        Intent intent = new Intent(SdkConstants.EventKeys
                .getSdkPackageName(SdkCore.getInstance().getContext()));
        intent.putExtra("type", 2);
        SdkCore.getInstance().sendBroadcast(intent);
        SdkCore.getInstance().runDelayed(300L);
    }
}
