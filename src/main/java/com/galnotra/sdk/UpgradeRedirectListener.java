/*
 * Dialog button handler that opens the stored URL with an ACTION_VIEW intent started from the
 * auto-login activity, whichever button was pressed.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.net.Uri;

import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;
import com.galnotra.sdk.common.util.LogUtils;

public class UpgradeRedirectListener implements CommonDialog.OnButtonClickListener {
    final CommonAutoLoginActivity activity;
    final String url;

    public UpgradeRedirectListener(CommonAutoLoginActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onButtonClick(CommonDialog dialog, int which) {
        // Errors such as ActivityNotFoundException when no app handles the URI, or a null url, are
        // caught and only logged.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.re("CommonAutoLoginActivity", "upgrade redirect err...", e);
        }
    }
}
