// Stand-in for the QQ Connect SDK's user-info request (com.tencent.connect.UserInfo, here under the name the code
// uses). The QQ Connect SDK and its server are not served by any registry this project can use. It answers as the
// server does for the signed-in user of QQActivityResultHandler: ret 0 and a nickname made from the openid.
// Each call is printed as `qq <- getUserInfo(openid)`. Only the members the code calls.
package com.galnotra.sdk;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class QQUserInfoRequest {
    private final QQActivityResultHandler session;

    public QQUserInfoRequest(Activity activity, QQActivityResultHandler session) {
        this.session = session;
    }

    public void getUserInfo(CallbackTarget listener) {
        String openId = session.getOpenId();
        System.out.println("qq <- getUserInfo(" + openId + ")");
        if (!session.isSessionValid()) {
            listener.onError(new QQUiError(100030, "token invalid", openId));
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("msg", "");
            answer.put("nickname", "QQ" + openId.substring(openId.length() - 6));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        QQActivityResultHandler.answer(listener, answer);
    }
}
