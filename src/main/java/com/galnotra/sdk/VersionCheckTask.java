/*
 * Flags the shared manager as checking, then builds the query parameters for the SDK version check
 * and sends them as an HTTPS GET through the core engine's default host. The reply goes to a
 * VersionCheckResponseHandler built around this task.
 */
package com.galnotra.sdk;

import android.text.TextUtils;

import com.galnotra.sdk.common.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

class VersionCheckTask implements Runnable {

    final VersionCheckManager manager;

    VersionCheckTask(VersionCheckManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Runs before any parameters are built, so the manager is already marked even if a later
        // step throws.
        manager.markChecking();

        Map<String, String> params = new HashMap<String, String>();
        SdkCore.getInstance().fillPackageInfo(params);
        params.put("lang", "" + SdkConstants.LocaleRegion.getRegionCode(AppUtils.getAppLocale(SdkCore.getInstance().getContext())));
        params.put("os_type", "1");
        params.put("version", AppUtils.getVersionCode(SdkCore.getInstance().getContext()) + "");
        String channel = AppUtils.getChannelID(SdkCore.getInstance().getContext());
        // A null or empty channel ID is left out rather than sent blank.
        if (!TextUtils.isEmpty(channel)) {
            params.put("channel_id", channel);
        }
        // check.
        ProxyCheckRequest req = new ProxyCheckRequest(new VersionCheckResponseHandler(this), SdkConstants.ApiConstants.getPort(), "/api/sdk/version", params);

        // The same port, path and params map given to the request object are passed again here.
        SdkCore.getInstance().getHttpsEngine().getHttps(SdkCore.getInstance().getHttpsEngine().getDefaultHost(), SdkConstants.ApiConstants.getPort(), "/api/sdk/version", params, null, req);
    }

}
