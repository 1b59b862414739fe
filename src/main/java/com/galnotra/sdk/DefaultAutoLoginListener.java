/*
 * Maps the first result of an auto-login bind request back to the auto-login activity. On success
 * it notifies the activity of authentication success; on failure it logs the code and notifies the
 * activity that authentication was cancelled.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticAutoLoginActivity;

import java.util.Map;

public class DefaultAutoLoginListener extends DeprecatedCodeObserver {
    final UILessDomesticAutoLoginActivity activity;

    public DefaultAutoLoginListener(UILessDomesticAutoLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onFirstSuccess(int code, Map<String, String> headers) {
        LogUtils.d("UILessDomesticAutoLoginActivity", "Bind success...");
        UILessDomesticAutoLoginActivity.notifyAuthSuccess(this.activity);
    }

    @Override
    protected void onFirstFailure(int code, Map<String, String> headers) {
        // The code reaches only the log; the activity is told the attempt was cancelled.
        LogUtils.d("UILessDomesticAutoLoginActivity", "Bind failed, errCode = " + code);
        UILessDomesticAutoLoginActivity.notifyAuthCancelled(this.activity);
    }
}
