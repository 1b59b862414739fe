/*
 * When a login button is pressed, closes any loading dialog still showing, then creates a new one
 * with the loading message, stores it on the activity and shows it.
 */
package com.galnotra.sdk;

import android.view.View;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.domestic.activity.SwitchLoginActivity;

public class SwitchLoginStrategyCallback implements BaseLoginStrategy.LoginButtonListener {
    final SwitchLoginActivity activity;

    public SwitchLoginStrategyCallback(SwitchLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onButtonClick(View v, BaseLoginStrategy strategy) {
        // Dismissing first keeps a replaced dialog from staying on screen without a reference to
        // close it.
        if (SwitchLoginActivity.getLoadingDialog(this.activity) != null && SwitchLoginActivity.getLoadingDialog(this.activity).isShowing()) {
            SwitchLoginActivity.getLoadingDialog(this.activity).dismiss();
        }
        SwitchLoginActivity.setLoadingDialog(this.activity, new LoadingDialog(this.activity).setMessageResId(R.string.lilith_sdk_domestic_loading));
        SwitchLoginActivity.getLoadingDialog(this.activity).show();
        return false;
    }
}
