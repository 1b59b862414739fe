/*
 * Checks whether a player account exists before login and reports the answer to a LookUpCallback.
 * Auto-login is decided locally from the account database count. Other login types post a lookup
 * request to the proto handler thread, and LookUpSuccessRunnable or LookUpFailureRunnable parses
 * the HttpsEngine response. Every outcome reaches onResult on a cached-pool thread.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

class ServerLookUpModel {
    private static final String TAG;

    static void lookUp(String playerId, LoginType loginType, Bundle bundle, LookUpCallback lookUpCallback) {
        // An empty id, a null type or TYPE_NONE fails with -1 at once.
        if (!TextUtils.isEmpty(playerId) && loginType != null && loginType != LoginType.TYPE_NONE) {
            if (loginType == LoginType.TYPE_AUTO_LOGIN) {
                AccountDatabaseHelper accountDatabaseHelper = (AccountDatabaseHelper)SdkCore.getInstance().getDbHelper(0);
                long appUid = 0L;
                try {
                    // A non-numeric id is logged and looked up as uid 0.
                    appUid = Long.parseLong(playerId);
                }
                catch (NumberFormatException numberFormatException) {
                    LogUtils.w(TAG, "warning:", numberFormatException);
                }
                // selectMode receives the stored account count here, the same test
                // LookUpSuccessRunnable applies to the server's region value.
                if (SdkConstants.ApiConstants.selectMode(accountDatabaseHelper.getAccountCount(appUid))) {
                    ServerLookUpModel.notifyResult(lookUpCallback, true, 0, null);
                } else {
                    ServerLookUpModel.notifyResult(lookUpCallback, false, -1, null);
                }
            } else {
                Map<String, String> params = new HashMap<String, String>();
                SdkCore.getInstance().fillPackageInfo(params);
                params.put("player_id", playerId);
                params.put("type", "" + loginType.getLoginType());
                // auth_type is sent only when the login type defines one other than -1.
                if (loginType.getAuthType() != -1) {
                    params.put("auth_type", "" + loginType.getAuthType());
                }
                SdkCore.getInstance().getThreadManager().getProtoHandler().post(new LookUpRequestRunnable(lookUpCallback, params));
            }
        } else {
            ServerLookUpModel.notifyResult(lookUpCallback, false, -1, null);
        }
    }

    private static void notifyResult(LookUpCallback lookUpCallback, boolean success, int code, Map<String, String> params) {
        // A null callback drops the result silently.
        if (lookUpCallback != null) {
            SdkCore.getInstance().getThreadManager().getCachedPool().execute(new LookUpResultRunnable(lookUpCallback, success, code, params));
        }
    }

    static {
        TAG = "ServerLookUpModel";
    }

    abstract static class LookUpCallback
    implements HttpsEngine.Callback {
        /**
         * Set by LookUpRequestRunnable just before sending, and handed back by the success and
         * failure paths.
         */
        Map<String, String> params;

        @Override
        public void onFailure(int requestCode, Exception exception, Bundle bundle) {
            // Both HTTP callbacks move parsing and reporting onto the cached pool, off the
            // HttpsEngine callback thread.
            SdkCore.getInstance().getThreadManager().getCachedPool().execute(new LookUpFailureRunnable(this));
        }

        @Override
        public void onSuccess(int requestCode, String response, Bundle bundle) {
            SdkCore.getInstance().getThreadManager().getCachedPool().execute(new LookUpSuccessRunnable(this, response));
        }

        protected abstract void onResult(boolean success, int code, Map<String, String> params);

        void setParams(Map<String, String> map) {
            this.params = map;
        }
    }

}
