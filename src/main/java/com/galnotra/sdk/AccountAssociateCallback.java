/*
 * Handles the server reply to an account-association request started by AccountAssociateThread,
 * and reports the outcome to the thread's task through its domestic object. A reply that cannot be
 * parsed reports code -1. A server error passes its own code and message through. A network
 * failure reports -2. On success, a non-empty "id" value is stored on the current user as the
 * associated phone or e-mail, chosen by associateType, before success with code 0 is sent.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.domestic.SDKRemoteDomestic;

class AccountAssociateCallback implements HttpsEngine.Callback {

    /**
     * Supplies domestic, task and associateType, so each callback serves the one request its
     * thread made.
     */
    final AccountAssociateThread thread;
    
    AccountAssociateCallback(AccountAssociateThread accountAssociateThread) {
        this.thread = accountAssociateThread;
    }
    
    @Override
    public void onSuccess(int statusCode, String result, Bundle extra) {
        HttpsEngine.ErrorResult errorResult = HttpsEngine.ErrorResult.parse(result);
        if (errorResult == null) {
            thread.domestic.sendResult(thread.task, false, -1, "Err unknown", null);
        } else if (!errorResult.isSuccess()) {
            thread.domestic.sendResult(thread.task, false, errorResult.getErrorCode(), errorResult.getErrorMessage(), null);
        } else {
            if (errorResult.getJson().has("id")) {
                String info = errorResult.getJson().optString("id");
                if (!TextUtils.isEmpty(info)) {
                    // When there is no current user the id is dropped, but success is still
                    // reported below.
                    User user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
                    if (user != null) {
                        // 0: phone, 1: e-mail
                        switch (thread.associateType) {
                            case 0:
                                user.userInfo.setAssociatePhone(info);
                                break;
                            case 1:
                                user.userInfo.setAssociateEmail(info);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // Reached whether or not an id was stored, for example when the reply has no "id" key.
            thread.domestic.sendResult(thread.task, true, 0, "Success", null);
        }
    }

    @Override
    public void onFailure(int statusCode, Exception error, Bundle extra) {
        thread.domestic.sendResult(thread.task, false, -2, "Network err", null);
    }

}
