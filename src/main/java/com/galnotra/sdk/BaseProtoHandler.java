/*
 * Base for protocol handlers. Subclasses build a params map and call sendRequest, which looks up
 * the endpoint for the command code and posts a RequestTask to the SDK's proto thread handler. The
 * task's HTTP call reports back through a ResponseCallback, which classifies the outcome and sends
 * every case into deliverResponse and from there into the subclass's onProtoResponse, where
 * results become events through dispatchEvent. Error codes: -1 for a body that could not be
 * parsed, -2 for a transport failure, 0 for success, otherwise the server's own code.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.LogUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * This calss is intented to call {@link #dispatchEvent(int, Object...)} to
 * notify the registered event listeners of a request result.
 *
 */
public abstract class BaseProtoHandler {
    private static final String TAG = "BaseProtoHandler";

    protected BaseProtoHandler() {}

    protected final void sendRequest(int cmd, Map<String, String> params) {
        sendCommand(cmd, SdkConstants.ApiConstants.ENDPOINT_BY_CODE.get(cmd), params, null);
    }

    protected final void sendRequestWithBundle(int cmd, Map<String, String> params, Bundle bundle) {
        sendCommand(cmd, SdkConstants.ApiConstants.ENDPOINT_BY_CODE.get(cmd), params, bundle);
    }

    /**
     * A request whose command has no endpoint (a null or empty lookup) is dropped without any
     * callback, so the caller hears nothing.
     */
    protected final void sendCommand(int cmd, String endPoint, Map<String, String> params, Bundle bundle) {
        if (!TextUtils.isEmpty(endPoint)) {
            SdkCore.getInstance().getThreadManager().getProtoHandler().post(new RequestTask(this, endPoint, params, bundle, cmd));
        }
    }

    protected final void dispatchEvent(int command, Object... args) {
        SdkCore.getInstance().dispatchEvent(command, args);
    }

    protected void showError(int errCode, String message) {
        InputValidator.postToastMessage(errCode, message, SdkCore.getInstance().getContext());
    }

    /**
     * Synchronized on the handler instance, so responses for one handler reach onProtoResponse one
     * at a time even when callbacks arrive on different threads.
     */
    protected final synchronized void deliverResponse(int cmd, Map<String, String> params, Bundle bundle, boolean bSuccess, int errcode, JSONObject json) {
        LogUtils.d(TAG, "https request received, cmd = " + cmd + ", bSuccess = " + bSuccess + ", errCode = " + errcode);
        onProtoResponse(cmd, params, bundle, bSuccess, errcode, json);
    }

    protected abstract void onProtoResponse(int cmd, Map<String, String> params, Bundle bundle, boolean bSuccess, int errCode, JSONObject json);

    /**
     * An inner, non-static class so it can reach the owning handler; it keeps the command and the
     * original request params so each response is matched to what was sent.
     */
    class ResponseCallback implements HttpsEngine.Callback {

        private int cmd;
        private Map<String, String> params;

        ResponseCallback(int cmd, Map<String, String> params) {
            this.cmd = cmd;
            this.params = params;
        }

        @Override
        public void onSuccess(int statusCode, String text, Bundle bundle) {
            HttpsEngine.ErrorResult result = HttpsEngine.ErrorResult.parse(text);
            // A null parse result means the body could not be read as the server's result
            // envelope; it is delivered as a failure with code -1 and no JSON.
            if (result == null) {
                BaseProtoHandler.this.deliverResponse(this.cmd, this.params, bundle, false, -1, null);
            } else {
                if (result.isSuccess()) {
                    BaseProtoHandler.this.deliverResponse(this.cmd, this.params, bundle, true, 0, result.getJson());
                } else {
                    // Server-side errors are shown as a toast before the failure is delivered, and
                    // the error JSON is still passed on.
                    BaseProtoHandler.this.showError(result.getErrorCode(), result.getErrorMessage());
                    BaseProtoHandler.this.deliverResponse(this.cmd, this.params, bundle, false, result.getErrorCode(), result.getJson());
                }
            }
        }

        @Override
        public void onFailure(int errorCode, Exception e, Bundle bundle) {
            // The engine's own errorCode is not passed on, so subclasses always see -2 for
            // transport errors.
            BaseProtoHandler.this.deliverResponse(this.cmd, this.params, bundle, false, -2, null);
        }
    }

}
