/*
 * Supplies the common parameters added to each log item and to the install report: package info
 * from SdkCore, plus the device ABI when it can be read. Log items also carry the SDK version code
 * and, when a user exists, the app uid. Install arguments instead carry the configured
 * "lilith_sdk_report_trac" value as "lilith_trac". Both response callbacks ignore the result.
 */
package com.galnotra.sdk;

import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.logger.LogItem;
import com.galnotra.sdk.logger.LogManager;

import java.util.HashMap;
import java.util.Map;

class LogProcessor implements LogManager.LogProcessListener {
    final SdkCore sdk;

    LogProcessor(SdkCore sdk) {
        this.sdk = sdk;
    }

    @Override
    public Map<String, String> buildingLogItem(LogItem.Builder builder) {
        Map<String, String> map = new HashMap<>();
        sdk.fillPackageInfo(map);
        map.put("sdk_vercode", "" + AppUtils.getSDKVersionCode(sdk.getContext()));

        UserSessionManager userMgr = (UserSessionManager) sdk.getManager(ManagerCenter.TYPE_CORE);
        User user = userMgr.getUser();
        // With no user the app_uid key is simply omitted.
        if (user != null) {
            map.put("app_uid", "" + user.getAppUid());
        }

        String abi = DeviceUtils.retrieveDeviceAbi();
        if (!TextUtils.isEmpty(abi)) {
            map.put("device_abi", abi);
        }
        return map;
    }

    @Override
    public void onResponse(int errorCode, String rawResp, LogItem.Builder builder) {
    }

    @Override
    public Map<String, String> buildingInstallArgs(Map<String, String> args) {
        // The incoming args map is not read; a fresh map is built and returned.
        Map<String, String> result = new HashMap<>();
        int trac = SdkCore.getInstance().getReadableConfig().getInt("lilith_sdk_report_trac");
        result.put("lilith_trac", String.valueOf(trac));

        sdk.fillPackageInfo(result);

        String abi = DeviceUtils.retrieveDeviceAbi();
        if (!TextUtils.isEmpty(abi)) {
            result.put("device_abi", abi);
        }
        return result;
    }

    @Override
    public void onInstallResponse(int errorCode, String rawResp) {
    }
}
