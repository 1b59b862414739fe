/*
 * Connects web content to native code using JSON messages. A request string is parsed into a
 * "call" BridgeMessage, which dispatch runs on the main thread through BridgeDispatchTask. Results
 * go back as "callback" messages through the listener, with the same clientId and the error code's
 * ordinal. The context is used only to show toasts. The private static helpers wrap or repeat the
 * toast and main-thread logic.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.BridgeMessage.ErrorCode;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {
    /**
     * Must be non-null before sendCallback or a toast callback runs, since both call sendMessage
     * on it directly.
     */
    BridgeListener listener;
    Context context;

    /**
     * Same toast rule as BridgeDispatchTask; it returns NONE_ERROR whether or not a toast was
     * shown.
     */
    private static ErrorCode showToastFor(JsBridge bridge, BridgeMessage message) {
        if(message != null && "toast".equals(message.func)) {
            JSONObject param = message.param;
            String content = param.optString("content");
            int duration = param.optInt("duration");
            byte length;
            if(duration < 2500) {
                length = Toast.LENGTH_SHORT;
            } else {
                length = Toast.LENGTH_LONG;
            }

            Toast.makeText(bridge.context, content, length).show();
            new Timer().schedule(new ToastCallbackTask(bridge, message), length == Toast.LENGTH_SHORT ? 2000L : 3500L);
        }

        return ErrorCode.NONE_ERROR;
    }

    private static BridgeListener getListener(JsBridge bridge) {
        return bridge.listener;
    }

    private static void sendCallbackFor(JsBridge bridge, String clientId, ErrorCode error) throws JSONException {
        bridge.sendCallback(clientId, error);
    }

    public JsBridge(Context context, BridgeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Expects JSON with "clientId", "param", "func" and "bundleName"; a request whose clientId is
     * empty is dropped without any reply.
     */
    private void handleRequest(String json) {
        String clientId = null;

        try {
            JSONObject request = new JSONObject(json);
            // getString throws when the key is missing; clientId is then still null, so the catch
            // block sends nothing.
            clientId = request.getString("clientId");
            if(!TextUtils.isEmpty(clientId)) {
                // getJSONObject throws when "param" is missing or not an object, so such a request
                // gets a RUNTIME_ERROR reply.
                Object paramObject = request.getJSONObject("param");
                JSONObject param;
                if(paramObject instanceof JSONObject) {
                    param = (JSONObject)paramObject;
                } else {
                    param = null;
                }

                String func = request.getString("func");
                String bundleName = request.getString("bundleName");
                BridgeMessage message = new BridgeMessage("call");
                message.bundleName = bundleName;
                message.func = func;
                message.param = param;
                message.clientId = clientId;
                this.dispatch(message);
            }
        } catch (Exception e) {
            // An error can be reported only once a non-empty clientId has been read; a malformed
            // JSON string gets no reply.
            if(!TextUtils.isEmpty(clientId)) {
                try {
                    this.sendCallback(clientId, ErrorCode.RUNTIME_ERROR);
                } catch (JSONException ignored) {
                    ;
                }
            }
        }

    }

    /**
     * A null message is ignored, and an empty func gets an INVALID_PARAMETER reply; anything else
     * is run through BridgeDispatchTask.
     */
    public final void dispatch(BridgeMessage message) throws JSONException {
        if(message != null) {
            if(TextUtils.isEmpty(message.func)) {
                this.sendCallback(message.clientId, ErrorCode.INVALID_PARAMETER);
            } else {
                byte onMainThread;
                // Comparing loopers tells whether this is the main thread; if so, the task runs
                // inline instead of being posted to run later.
                if(Looper.getMainLooper() == Looper.myLooper()) {
                    onMainThread = 1;
                } else {
                    onMainThread = 0;
                }

                Runnable task = new BridgeDispatchTask(this, message);
                if(onMainThread != 0) {
                    task.run();
                } else {
                    (new Handler(Looper.getMainLooper())).post(task);
                }
            }
        }

    }

    /**
     * A null or empty clientId sends nothing. The error is sent as its enum ordinal, so reordering
     * the ErrorCode constants changes the numbers the web side receives.
     */
    public final void sendCallback(String clientId, ErrorCode error) throws JSONException {
        if(!TextUtils.isEmpty(clientId)) {
            JSONObject param = new JSONObject();
            param.put("error", error.ordinal());
            BridgeMessage callback = new BridgeMessage("callback");
            callback.param = param;
            callback.clientId = clientId;
            this.listener.sendMessage(callback);
        }

    }

    /**
     * Applies the same main-thread rule as dispatch; a null task is ignored.
     */
    private static void runOnMainThread(Runnable task) {
        if(task != null) {
            byte onMainThread;
            if(Looper.getMainLooper() == Looper.myLooper()) {
                onMainThread = 1;
            } else {
                onMainThread = 0;
            }

            if(onMainThread != 0) {
                task.run();
            } else {
                (new Handler(Looper.getMainLooper())).post(task);
            }
        }

    }

    private ErrorCode showToast(BridgeMessage message) {
        if(message != null && "toast".equals(message.func)) {
            JSONObject param = message.param;
            String content = param.optString("content");
            int duration = param.optInt("duration");
            // The same variable is reused: milliseconds are replaced by the Toast length constant
            // that the delay check below compares against.
            if(duration < 2500) {
                duration = Toast.LENGTH_SHORT;
            } else {
                duration = Toast.LENGTH_LONG;
            }

            Toast.makeText(this.context, content, duration).show();
            new Timer().schedule(new ToastCallbackTask(this, message), duration == Toast.LENGTH_SHORT ? 2000L : 3500L);
        }

        return ErrorCode.NONE_ERROR;
    }

    /**
     * Unlike showToast, this does not check for null, so the message and its param must both be
     * non-null.
     */
    private void showDurationToast(BridgeMessage message) {
        JSONObject param = message.param;
        String content = param.optString("content");
        int duration = param.optInt("duration");
        byte length;
        if(duration < 2500) {
            length = Toast.LENGTH_SHORT;
        } else {
            length = Toast.LENGTH_LONG;
        }

        Toast.makeText(this.context, content, length).show();
        new Timer().schedule(new ToastCallbackTask(this, message), length == Toast.LENGTH_SHORT ? 2000L : 3500L);
    }
}
