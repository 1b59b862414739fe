/*
 * Runs one bridge message on the main thread, where JsBridge.dispatch places it. For a "toast"
 * message it shows the text and schedules ToastCallbackTask to report completion; every path sets
 * NONE_ERROR.
 */
package com.galnotra.sdk;

import android.widget.Toast;

import com.galnotra.sdk.BridgeMessage.ErrorCode;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

final class BridgeDispatchTask implements Runnable {
    final JsBridge bridge;
    final BridgeMessage message;

    BridgeDispatchTask(JsBridge bridge, BridgeMessage message) {
        this.bridge = bridge;
        this.message = message;
    }

    @Override
    public final void run() {
        JsBridge bridge = this.bridge;
        BridgeMessage message = this.message;
        ErrorCode error;
        if(message != null && "toast".equals(message.func)) {
            JSONObject param = message.param;
            String content = param.optString("content");
            int duration = param.optInt("duration");
            byte length;
            // "duration" is in milliseconds, and a missing one reads as 0; for example, 1000 gives
            // LENGTH_SHORT, while 3000 gives LENGTH_LONG.
            if(duration < 2500) {
                length = Toast.LENGTH_SHORT;
            } else {
                length = Toast.LENGTH_LONG;
            }

            Toast.makeText(bridge.context, content, length).show();
            // The 2000 or 3500 ms delay matches the platform's short and long toast lengths, so
            // the callback fires about when the toast disappears.
            new Timer().schedule(new ToastCallbackTask(bridge, message), length == Toast.LENGTH_SHORT ? 2000L : 3500L);
            error = ErrorCode.NONE_ERROR;
        } else {
            error = ErrorCode.NONE_ERROR;
        }

        if(error != ErrorCode.NONE_ERROR) {
            try {
                this.bridge.sendCallback(this.message.clientId, error);
            } catch (JSONException ignored) {
                ;
            }
        }

    }
}
