/*
 * Turns the dissociate HTTP reply into a result sent through the owner's SDKRemoteDomestic to its
 * RemoteCallback. An unparseable body reports -1. A server error passes its own code and message.
 * A network failure reports -2. Success clears the user's phone or email association and then
 * reports 0 with "Success".
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.domestic.SDKRemoteDomestic;

class DissociateCallback implements HttpsEngine.Callback {
    final AccountDissociateThread owner;

    DissociateCallback(AccountDissociateThread owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, String responseBody, Bundle extras) {
        // A null result means the body could not be read as a result at all, which is reported as
        // code -1 with a generic message.
        HttpsEngine.ErrorResult parsedError = HttpsEngine.ErrorResult.parse(responseBody);
        if (parsedError == null) {
            owner.domestic.sendResult(owner.callback, false,
                    -1, "Err unknown", null);
        } else if (!parsedError.isSuccess()) {
            owner.domestic.sendResult(owner.callback, false,
                    parsedError.getErrorCode(), parsedError.getErrorMessage(), null);
        } else {
            User user = ((UserSessionManager) SdkCore.getInstance().getManager(
                    ManagerCenter.TYPE_CORE)).getUser();
            // With no current user nothing is cleared, but success is still reported.
            if (user != null) {
                // Type 0 clears the associated phone and type 1 the email; any other type changes
                // nothing yet still reports success.
                switch (owner.dissociateType) {
                    case 0:
                        user.userInfo.setAssociatePhone(null);
                        break;
                    case 1:
                        user.userInfo.setAssociateEmail(null);
                        break;
                }
            }

            owner.domestic.sendResult(owner.callback, true, 0, "Success", null);
        }
    }

    @Override
    public void onFailure(int errorCode, Exception exception, Bundle extras) {
        owner.domestic.sendResult(owner.callback, false,
                -2, "Network err", null);
    }
}
