// Stand-in for the QQ Connect SDK's entry class (com.tencent.tauth.Tencent, here under the name the code uses).
// The QQ Connect SDK and the QQ app are not served by any registry this project can use. This stand-in plays the
// QQ user signed in on this device: login answers the listener it is handed (on the main thread, as QQ's auth
// screen does) with the openid, access_token and expires_in of that user (the openid is derived from the app id and
// the device's ANDROID_ID, so the same device signs in as the same QQ user); shares are printed and answered as sent.
// Each call is printed as `qq <- method(args)`. Only the members the code calls.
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

    public void login(Activity activity, String scope, final CallbackTarget listener) {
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
        answer(listener, answer);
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
        answerSent(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, CallbackTarget listener) {
        System.out.println("qq <- shareToQzone(" + describe(params) + ")");
        answerSent(listener);
    }

    private void answerSent(CallbackTarget listener) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, answer);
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
