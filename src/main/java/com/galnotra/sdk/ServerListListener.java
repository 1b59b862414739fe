/*
 * Handles the server-list reply. A successful result with a non-empty server_list array starts
 * trying its distinct, non-empty hosts as backups, in array order. In every other case the list
 * reply itself is delivered to the caller as the success result. A failed list request goes
 * straight to the proxy check on the configured API host.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class ServerListListener implements HttpsEngine.Callback {

    final ProxyCheckRequest owner;

    ServerListListener(ProxyCheckRequest outer) {
        super();
        owner = outer;
    }

    @Override
    public void onSuccess(int code, String body, Bundle extra) {
        final HttpsEngine.ErrorResult result = HttpsEngine.ErrorResult.parse(body);
        boolean dispatched = false;
        if (result != null && result.isSuccess()) {
            final JSONObject json = result.getJson();
            if (json.has("server_list")) {
                final JSONArray array = json.optJSONArray("server_list");
                if (array != null && array.length() > 0) {
                    // LinkedHashSet drops duplicate hosts but keeps array order, so ["a","b","a"]
                    // tries a and then b.
                    Set<String> serverList = new LinkedHashSet<String>();
                    for (int i = 0; i < array.length(); i++) {
                        String serverHost = array.optString(i);
                        if (!TextUtils.isEmpty(serverHost)) {
                            serverList.add(serverHost);
                        }
                    }
                    if (!serverList.isEmpty()) {
                        dispatched = owner.tryNextBackup(serverList.iterator(), owner.port, extra);
                    }
                }
            }
        }
        // Covers a parse failure, an unsuccessful result, a missing or empty array, and
        // tryNextBackup refusing, for example because the port is not positive.
        if (!dispatched) {
            owner.notifySuccess(code, body, extra);
        }
    }

    @Override
    public void onFailure(int stateCode, Exception error, Bundle extra) {
        final Pair<String, Integer> proxy = new Pair<String, Integer>(SdkConstants.ApiConstants.getHost(), owner.port);
        owner.requestProxyCheck(proxy, extra);
    }

}
