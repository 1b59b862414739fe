/*
 * Handles the verify widget's acquire button. It checks the phone number, then asks the player
 * association handler to send the request that matches the screen's mode. It returns whether a
 * request went out.
 */
package com.galnotra.sdk;

import android.text.Editable;
import android.view.View;

import com.galnotra.sdk.domestic.activity.MobileLoginActivity;
import com.galnotra.sdk.domestic.widget.VerifyWidget;

public class MobileLoginVerifyListener implements VerifyWidget.AcquireButtonListener {
    final MobileLoginActivity activity;

    public MobileLoginVerifyListener(MobileLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onAcquireButtonClick(View button) {
        /**
         * when click verify widget,
         * first step : check input phone number pattern
         * then if ok, invoke phone number api request.
         */
        boolean res = false;
        // The Editable is read directly and turned into a String only after validation.
        Editable phone = MobileLoginActivity.getPhoneNumInput(activity).getText();
        if (InputValidator.validatePhone(activity, phone)) {
            res = true;
            // The handler at index 3 is cast to PlayerAssociationModel, so a different handler
            // type there would throw ClassCastException.
            PlayerAssociationModel model = (PlayerAssociationModel) SdkCore
                    .getInstance().getHandler(3);
            switch (MobileLoginActivity.getActivityType(activity)) {
                case MobileLoginActivity.TYPE_LOGIN: {
                    model.requestByIdCode(phone.toString());
                    break;
                }
                case MobileLoginActivity.TYPE_BIND: {
                    model.linkAccount(phone.toString());
                    break;
                }
                case MobileLoginActivity.TYPE_REBIND: {
                    model.unlinkAccount(phone.toString());
                    break;
                }
                default:
                    // An unknown mode sends nothing, so false is returned even though the phone
                    // number was valid.
                    res = false;
                    break;
            }
        }
        return res;
    }
}
