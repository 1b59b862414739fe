/*
 * Turns the reply to the points-consumption request into a single result for the listener held by
 * ConsumePointsThread. A success reply whose body holds "rest_points" does three things: it stores
 * the new balance on the current user, broadcasts it, and reports it as the "restAmount" string.
 * An unreadable body reports -1, a server error passes its own code and message through, and a
 * transport failure reports -2.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumePointsCallback implements HttpsEngine.Callback {
    final ConsumePointsThread thread;

    ConsumePointsCallback(ConsumePointsThread thread) {
        this.thread = thread;
    }

    @Override
    public void onSuccess(int statusCode, String httpEntityContent, Bundle headers) {
        // A null parse result means the body could not be read as a result at all, which is
        // reported apart from a server-side error.
        HttpsEngine.ErrorResult result = HttpsEngine.ErrorResult.parse(httpEntityContent);
        if (result == null) {
            thread.callback.sendResult(thread.listener, false, -1, "Err unknown", null);
        } else if (result.isSuccess()) {
            Bundle accountInfo = new Bundle();

            // If the JSON step throws, rest stays 0 and the user update and broadcast are skipped,
            // yet success is still reported with "restAmount" set to "0".
            int rest = 0;
            try {
                JSONObject obj = new JSONObject(result.getRawBody());

                rest = Integer.parseInt(obj.getString("rest_points"));
                ((UserSessionManager) SdkCore.getInstance().getManager(0)).getUser().userInfo.setRestPoint(rest);

                Intent newestIntent = new Intent(com.galnotra.sdk.SdkConstants.EventKeys.getSdkPackageName(SdkCore.getInstance().getContext()));
                newestIntent.putExtra("type", 11); // 通知积分变化
                newestIntent.putExtra("price", rest); // 通知剩余积分
                SdkCore.getInstance().sendBroadcast(newestIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            accountInfo.putString("restAmount", rest + "");

            thread.callback.sendResult(thread.listener, true, 0, "Success", accountInfo);
        } else {
            thread.callback.sendResult(thread.listener, false, result.getErrorCode(), result.getErrorMessage(), null);
        }
    }

    @Override
    public void onFailure(int statusCode, Exception exception, Bundle headers) {
        thread.callback.sendResult(thread.listener, false, -2, "Network err", null);
    }
}
