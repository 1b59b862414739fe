/*
 * Gates a login button click on the protocol checkbox. When the check passes, it replaces any
 * showing loading dialog with a new one. It returns true when protocol validation fails and false
 * when it passes, and BaseLoginStrategy decides what to do with the flag.
 */
package com.galnotra.sdk;

import android.view.View;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.domestic.activity.LoadingActivity;

/**
 * loading loginStrategy click listener,
 * define login process.
 */
public class LoadingLoginStrategyListener implements BaseLoginStrategy.LoginButtonListener {
    final LoadingActivity activity;

    public LoadingLoginStrategyListener(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onButtonClick(View button, BaseLoginStrategy strategy) {
        // first step, validate protocol checkBox
        boolean res = true;
        // A hidden protocol widget counts as accepted, so validation depends on the checkbox only
        // while it is visible.
        boolean checked = true;

        if (LoadingActivity.getProtocolWidget(activity).getVisibility() == View.VISIBLE) {
            checked = LoadingActivity.getProtocolWidget(activity).getChecked();
        }
        if (InputValidator.validateProtocol(activity, checked)) {
            // false here marks a passed check, and this value is what the strategy receives.
            res = false;
            // if validate ok, then show loading dialog.
            if (LoadingActivity.getLoadingDialog(activity) != null
                    && LoadingActivity.getLoadingDialog(activity).isShowing()) {
                // The old dialog is dismissed before its reference is overwritten next, so two
                // loading dialogs do not stack up.
                LoadingActivity.getLoadingDialog(activity).dismiss();
            }
            LoadingActivity.setLoadingDialog(activity, new LoadingDialog(activity)
                    .setMessageResId(R.string.lilith_sdk_domestic_loading));
            LoadingActivity.getLoadingDialog(activity).show();
        }
        return res;
    }
}
