// Stand-in for the QQ Connect SDK's entry class (com.tencent.tauth.Tencent, here under the name the code uses).
// The QQ Connect SDK and the QQ app are not served by any registry this project can use. This stand-in plays the
// QQ user signed in on this device. As the SDK does, login and shares answer through an activity result of the
// calling activity (request codes 11101 login, 10103 QQ share, 10104 QZone share; the answer JSON as extra
// key_response), which the app hands to handleResult: login with the openid, access_token and expires_in of that user
// (the openid is derived from the app id and the device's ANDROID_ID, so the same device signs in as the same QQ
// user); shares are printed and answered as sent. Each call is printed as `qq <- method(args)`. Only the members the
// code calls.
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class QQActivityResultHandler {
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;
    private static final long EXPIRES_IN_SECONDS = 7776000L;
    private static final Map<String, QQActivityResultHandler> INSTANCES = new HashMap<String, QQActivityResultHandler>();

    private final String appId;
    private final Context context;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private QQActivityResultHandler(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static synchronized QQActivityResultHandler createInstance(String appId, Context context) {
        QQActivityResultHandler instance = INSTANCES.get(appId);
        if (instance == null) {
            instance = new QQActivityResultHandler(appId, context);
            INSTANCES.put(appId, instance);
        }
        return instance;
    }

    /** Hands an answer carried by an activity result (extra key_response, a JSON text) to the listener. */
    public static boolean handleResult(Intent data, CallbackTarget listener) {
        String response = data == null ? null : data.getStringExtra("key_response");
        System.out.println("qq <- handleResult(" + response + ")");
        if (response == null || listener == null) {
            return false;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new QQUiError(-4, "json error", response));
        }
        return true;
    }

    public boolean isSessionValid() {
        return openId != null && accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public void login(Activity activity, String scope, CallbackTarget listener) {
        System.out.println("qq <- login(" + appId + ", " + scope + ")");
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", userOpenId());
            answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            answer.put("expires_in", EXPIRES_IN_SECONDS);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(activity, REQUEST_LOGIN, answer);
    }

    public QQActivityResultHandler getQQToken() {
        return this;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String token, String expiresIn) {
        this.accessToken = token;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public void shareToQQ(Activity activity, Bundle params, CallbackTarget listener) {
        System.out.println("qq <- shareToQQ(" + describe(params) + ")");
        answerSent(activity, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, CallbackTarget listener) {
        System.out.println("qq <- shareToQzone(" + describe(params) + ")");
        answerSent(activity, REQUEST_QZONE_SHARE);
    }

    private void answerSent(Activity activity, int requestCode) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(activity, requestCode, answer);
    }

    /** QQ's answer comes back as ACTIVITY's result for REQUEST_CODE, through the SDK's assist screen. */
    private static void answer(Activity activity, int requestCode, JSONObject answer) {
        activity.startActivityForResult(new Intent(activity, QQAssistActivity.class)
                .putExtra("key_response", answer.toString()), requestCode);
    }

    static void answer(final CallbackTarget listener, final JSONObject answer) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(answer);
                }
            });
        }
    }

    private String userOpenId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((appId + ":" + androidId).getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String describe(Bundle params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(key).append('=').append(params.get(key));
            }
        }
        return sb.toString();
    }
}
