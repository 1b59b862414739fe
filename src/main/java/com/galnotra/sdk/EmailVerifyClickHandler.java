/*
 * Handles the acquire-code button on the email find-password screen. The entered email is checked
 * with InputValidator.validatePlayerId and, when valid, passed to the PlayerAssociationModel from
 * getHandler(3) with association type 1.
 */
package com.galnotra.sdk;

import android.view.View;

import com.galnotra.sdk.domestic.activity.FindPassByEmailActivity;
import com.galnotra.sdk.domestic.widget.VerifyWidget;

public class EmailVerifyClickHandler implements VerifyWidget.AcquireButtonListener {
    final FindPassByEmailActivity activity;

    public EmailVerifyClickHandler(FindPassByEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onAcquireButtonClick(View v) {
        // Becomes true only when validation passed and the request was issued; rejected input
        // sends nothing.
        boolean accepted = false;
        if (InputValidator.validatePlayerId(activity,
                FindPassByEmailActivity.getEmailInput(activity))) {
            accepted = true;
            ((PlayerAssociationModel) SdkCore.getInstance().getHandler(
                    3)).associateWithType(FindPassByEmailActivity.getEmailInput(activity),
                    1);
        }

        return accepted;
    }
}
