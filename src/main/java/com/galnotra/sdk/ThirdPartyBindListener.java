/*
 * Handles the result of a third-party account bind for the bind activity. For two login types read
 * from the response headers, it shows a success or error toast on the UI thread. On success it
 * then broadcasts the current user's credentials and closes the activity; on failure it reports
 * the bind result to the activity.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.util.Log;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.domestic.activity.ThirdPartyBindActivity;

import java.util.Map;

import org.json.JSONObject;

public class ThirdPartyBindListener extends JsonCodeObserver {
    final ThirdPartyBindActivity activity;

    public ThirdPartyBindListener(ThirdPartyBindActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int code, Map<String, String> headers, JSONObject body) {
        Log.i("ThirdPartyBindActivity", "onBindObaserver onSuccess" + code);
        // The toast depends on the login type in the headers, while the broadcast below depends
        // only on whether a current user exists.
        LoginType type = SdkConstants.ApiConstants.parseLoginType(headers);
        if (type == LoginType.TYPE_WECHAT_LOGIN || type == LoginType.TYPE_QQ_LOGIN) {
            this.activity.runOnUiThread(new BindSuccessToastRunnable(this));
        }
        User user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
        // With no current user nothing is sent and the activity stays open.
        if (user != null) {
            Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(this.activity));
            intent.putExtra("type", 4);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            // setPackage limits delivery of the broadcast to receivers in this app's own package.
            intent.setPackage(this.activity.getPackageName());
            this.activity.sendBroadcast(intent);
            this.activity.finish();
        }
    }

    @Override
    protected void onFailure(int code, Map<String, String> headers, JSONObject body) {
        Log.i("ThirdPartyBindActivity", "onBindObaserver failCode" + code);
        LoginType type = SdkConstants.ApiConstants.parseLoginType(headers);
        if (type == LoginType.TYPE_WECHAT_LOGIN || type == LoginType.TYPE_QQ_LOGIN) {
            String errorToastMsg;
            switch (code) {
                case ErrorConstants.ERR_SERVER_UIN_HAS_BOUND:
                    errorToastMsg = this.activity.getString(R.string.lilith_sdk_domestic_has_bind);
                    break;
                default:
                    // Any other code is formatted into the unknown error string; for example, code
                    // 500 becomes the text "500".
                    errorToastMsg = this.activity.getString(R.string.lilith_sdk_domestic_err_unknown, code + "");
                    break;
            }
            this.activity.runOnUiThread(new BindErrorToastRunnable(this, errorToastMsg));
        }
        // Called on every failure, whatever the login type, so the activity hears of it even when
        // no toast is shown.
        ThirdPartyBindActivity.notifyBindResult(this.activity, true);
    }
}
