/*
 * Fires after the toast delay and sends a "callback" message with the original clientId and param
 * {"toastCallBack":"true"} to the bridge's listener.
 */
package com.galnotra.sdk;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ToastCallbackTask extends TimerTask {
    final BridgeMessage message;
    final JsBridge bridge;

    ToastCallbackTask(JsBridge bridge, BridgeMessage message) {
        super();
        this.bridge = bridge;
        this.message = message;
    }

    @Override
    public final void run() {
        JSONObject param = new JSONObject();

        try {
            // The value is the string "true", not a boolean.
            param.put("toastCallBack", "true");
        } catch (JSONException ignored) {
            ;
        }

        BridgeMessage callback = new BridgeMessage("callback");
        callback.clientId = this.message.clientId;
        callback.param = param;
        // This runs on the Timer's own thread, not the main thread, so the listener must accept
        // calls from a background thread.
        this.bridge.listener.sendMessage(callback);
    }
}
