/*
 * Adds a maintenance check to the type-1 JSON result handling. Before passing a result on, it
 * looks in the JSON argument for a maint object. When that object reports maintenance, it
 * broadcasts an event and shows an announcement dialog instead of calling the continue hooks. The
 * activity is held weakly, so once it is gone the check is skipped and every result passes
 * straight through.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class JsonMaintenanceObserver extends JsonResultObserver {

    private WeakReference<Activity> activityRef;

    public JsonMaintenanceObserver(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected final void onSuccess(int messageCode, Map<String, String> jsonObj, JSONObject inputMap) {
        // A shown dialog consumes the result, so onContinueSuccess runs only when
        // handleMaintenance returns false.
        if (!handleMaintenance(inputMap)) {
            onContinueSuccess(messageCode, jsonObj, inputMap);
        }
    }

    @Override
    protected final void onFailure(int messageCode, Map<String, String> jsonObj, JSONObject inputMap) {
        if (!handleMaintenance(inputMap)) {
            onContinueFailure(messageCode, jsonObj, inputMap);
        }
    }

    protected void onContinueSuccess(int messageCode, Map<String, String> jsonObj, JSONObject inputMap) {
    }

    protected void onContinueFailure(int messageCode, Map<String, String> jsonObj, JSONObject inputMap) {
    }

    /**
     * Returns true only when the activity is still alive, the JSON is non-null and its maint
     * object has is_maint equal to 0. A missing maint key or a non-object value leaves the flag
     * false.
     */
    private boolean handleMaintenance(JSONObject inputMap) {
        final Activity activity = this.activityRef.get();
        if (activity != null && inputMap != null) {
            String maintenanceUrl = null;
            String maintenanceMsg = null;
            boolean isOperating = false;
            String confirmText = null;
            JSONObject obj;
            if (inputMap.has("maint")) {
                obj = inputMap.optJSONObject("maint");
                if (obj != null) {
                    // 是否正在维护中
                    isOperating = obj.optInt("is_maint", -1) == 0;
                    // 维护中影响游戏的网站
                    maintenanceUrl = obj.optString("url");
                    // 维护公告
                    maintenanceMsg = obj.optString("msg");
                    // 按钮文字
                    confirmText = obj.optString("button");
                }
            }

            if (isOperating) {
                // The broadcast goes out before the dialog is built. Its intent carries extra type
                // 16, and its action is taken from the SDK package name.
                Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(SdkCore.getInstance()
                        .getContext()));
                intent.putExtra("type", 16);
                activity.sendBroadcast(intent);

                CommonDialog openVipDialog = new CommonDialog(activity);
                openVipDialog.setCancelable(false);
                openVipDialog.setTitleRightVisibility(View.GONE);
                openVipDialog.setTitleText(InputValidator.getStringResourceByName(activity, SdkCore.getInstance()
                        .isForeign(), "lilith_sdk_abroad_title_announcement", "lilith_sdk_domestic_title_announcement"));
                openVipDialog.setContentText(maintenanceMsg);
                // The link button is shown only when both the url and the button text are
                // non-null. Clicking it opens the url through MaintenanceLinkListener.
                if (maintenanceUrl != null && confirmText != null) {
                    final Uri uri = Uri.parse(maintenanceUrl);
                    openVipDialog.setLeftButtonVisibility(View.VISIBLE);
                    openVipDialog.setLeftButton(confirmText, new MaintenanceLinkListener(this, uri, activity));
                } else {
                    openVipDialog.setLeftButtonVisibility(View.GONE);
                }
                openVipDialog.setRightButtonVisibility(View.GONE);
                openVipDialog.show();
                return true;
            }
        }
        return false;
    }
}
