/*
 * Handles the acquire-code button on the mobile find-password screen. The account name is checked
 * with InputValidator.validatePlayerId and, when valid, passed to the PlayerAssociationModel from
 * getHandler(3) with association type 0.
 */
package com.galnotra.sdk;

import android.view.View;

import com.galnotra.sdk.domestic.activity.FindPassByMobileActivity;
import com.galnotra.sdk.domestic.widget.VerifyWidget;

public class MobileVerifyClickHandler implements VerifyWidget.AcquireButtonListener {
    final FindPassByMobileActivity activity;

    public MobileVerifyClickHandler(FindPassByMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onAcquireButtonClick(View v) {
        // Becomes true only when validation passed and the request was issued; rejected input
        // sends nothing.
        boolean accepted = false;
        if (InputValidator.validatePlayerId(activity,
                FindPassByMobileActivity.getAccountName(activity))) {
            accepted = true;
            ((PlayerAssociationModel) SdkCore.getInstance().getHandler(
                    3)).associateWithType(FindPassByMobileActivity.getAccountName(activity), 0);
        }

        return accepted;
    }
}
