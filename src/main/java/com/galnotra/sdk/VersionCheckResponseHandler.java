/*
 * Turns the version API response into a VersionCheckManager outcome. Unparseable content becomes
 * failure -1, an error result passes on its server code and message, and a transport failure
 * becomes -2. A success body is copied field by field into a VersionInfo.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import org.json.JSONObject;

class VersionCheckResponseHandler implements HttpsEngine.Callback {

    final VersionCheckTask task;

    VersionCheckResponseHandler(VersionCheckTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(int code, String content, Bundle args) {
        HttpsEngine.ErrorResult result = HttpsEngine.ErrorResult.parse(content);
        if (result == null || result.getJson() == null) {
            task.manager.notifyFailure(-1, null);
            return;
        }

        if (!result.isSuccess()) {
            task.manager.notifyFailure(result.getErrorCode(), result.getErrorMessage());
        } else {
            JSONObject jsonObj = result.getJson();
            // Each field has a default when its key is absent, false for the flags and null for
            // the strings. An empty success body therefore yields a VersionInfo with no upgrade
            // and no notice.
            boolean upgrade = jsonObj.has("upgrade") ? jsonObj.optBoolean("upgrade") : false;
            boolean notify = jsonObj.has("notify") ? jsonObj.optBoolean("notify") : false;
            String msg = jsonObj.has("msg") ? jsonObj.optString("msg") : null;
            String url = jsonObj.has("url") ? jsonObj.optString("url") : null;
            boolean codeNecessary = jsonObj.has("is_code_necessary") ? jsonObj.optBoolean("is_code_necessary") : false;
            String codeUrl = jsonObj.has("code_url") ? jsonObj.optString("code_url") : null;
            VersionCheckManager.VersionInfo info = new VersionCheckManager.VersionInfo();
            info.upgrade = upgrade;
            info.notify = notify;
            info.msg = msg;
            info.url = url;
            info.codeNecessary = codeNecessary;
            info.codeUrl = codeUrl;
            task.manager.notifySuccess(info);
        }
    }

    @Override
    public void onFailure(int code, Exception e, Bundle args) {
        // The HTTP code and exception are dropped; listeners only see -2 with a null message.
        task.manager.notifyFailure(-2, null);
    }
}
