/*
 * Dialog button handler that dismisses the dialog and starts the activity's auto-login again,
 * whichever button index was pressed.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;

public class AutoLoginCancelListener implements CommonDialog.OnButtonClickListener {
    final CommonAutoLoginActivity activity;

    public AutoLoginCancelListener(CommonAutoLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(CommonDialog dialog, int which) {
        dialog.dismiss();
        CommonAutoLoginActivity.startAutoLogin(activity);
    }
}
