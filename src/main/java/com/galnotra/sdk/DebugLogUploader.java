/*
 * Builds a diagnostic report and posts it synchronously to the "/log/debug" endpoint. upload
 * gathers the hosts to check: the engine's current host, then the configured API host, then any
 * added URLs. It runs network diagnosis on them and joins four sections into one text: device and
 * app info, diagnosis output, the latest log lines, and recent stored logs or crashes. Lifecycle
 * calls are passed straight to the three collectors, so onCreate must run before upload or the
 * ping and traceroute commands are skipped. The report is sent with package info and, when a
 * session exists, the user's uid.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugLogUploader implements LifeCycle {

    // additional urls to diagnose
    private final List<URL> extraUrls = new ArrayList<URL>();

    // component instance cache
    private NetDiagnoser netDiagnoser = new NetDiagnoser();
    private LogFileCollector logFileCollector = new LogFileCollector();
    private LogManagerCollector logManagerCollector = new LogManagerCollector();

    private static final String[] emptyArgs = {""};

    @Override
    public void onCreate() {
        netDiagnoser.onCreate();
        logFileCollector.onCreate();
        logManagerCollector.onCreate();
    }

    @Override
    public void onDestroy() {
        netDiagnoser.onDestroy();
        logFileCollector.onDestroy();
        logManagerCollector.onDestroy();
    }

    /**
     * add url in report
     */
    public void addUrl(URL url) {
        // Added URLs are kept for every later upload and are diagnosed after the two default
        // hosts.
        this.extraUrls.add(url);
    }

    /**
     * upload debug log
     * @return true if upload success, false otherwise
     */
    public boolean upload() {
        // DNS lookups, ping or traceroute processes and the HTTP post all run on the calling
        // thread, so one call can take tens of seconds.
        Context context = SdkCore.getInstance().getContext();

        // get url list for diagnosing
        List<URL> urlToDiagnose = new ArrayList<URL>();
        String host = SdkCore.getInstance().getHttpsEngine().getHost();
        if (!TextUtils.isEmpty(host)) {
            try {
                // A malformed host only skips that entry, and the remaining URLs are still
                // diagnosed.
                urlToDiagnose.add(new URL("https", host, ""));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        try {
            urlToDiagnose.add(new URL("https", SdkConstants.ApiConstants.getHost(), ""));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        urlToDiagnose.addAll(extraUrls);

        // get and format log info
        List<String> logLines = Arrays.asList(
                this.join(Arrays.asList("android", DeviceUtils.getOSVersion(), AppUtils.getVersionName(context), AppUtils.getVersionCode(context) + "", AppUtils.getSDKVersionCode(context) + "", DeviceUtils.getLocalLanguage(context),
                DeviceUtils.getDeviceModel(), DeviceUtils.getAndroidId(context), DeviceUtils.getGoogleAdId(context), ""), '|'),
                this.join(netDiagnoser.diagnose(context, urlToDiagnose), '|'),
                this.join(logFileCollector.collectLogLines(), '|'),
                this.join(logManagerCollector.collectRecentLogs(), '|'));
        // Items inside a section are joined with '|' and the sections with '\n'. The device line
        // ends with an empty item, so it finishes in "||".
        String logContent = this.join(logLines, '\n');

        JSONObject jsonObject = new JSONObject();
        try {
            SdkCore.getInstance().fillPackageInfo(jsonObject);
            UserSessionManager userSessionManager = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
            if (userSessionManager != null) {
                User user = userSessionManager.getUser();
                if (user != null) {
                    jsonObject.put("app_uid", user.getAppUid() + "");
                }
            }
            // The whole report travels as a single string under the "context" key.
            jsonObject.put("context", logContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent to the configured API IP and IP port rather than to the default host.
        HttpsEngine.Response response = SdkCore.getInstance().getHttpsEngine().requestHttpForResponse(
                SdkConstants.ApiConstants.getIp(), SdkConstants.ApiConstants.getIpPort(), "/log/debug", jsonObject.toString(), null, 1, true);

        // Success requires a successful response and a body that, once trimmed, equals "success"
        // ignoring case; any other body returns false.
        return response != null && response.isSuccess() && !TextUtils.isEmpty(response.getBody()) && "success".equalsIgnoreCase(response.getBody().trim());
    }

    /**
     * Appends the separator after every item, so ["a","b"] with '|' gives "a|b|". A null or empty
     * list gives "", and a null item is written as "null" by StringBuilder.
     */
    private String join(List<String> list, char conjunction) {
        StringBuilder sb = new StringBuilder();
        if (list != null && !list.isEmpty()) {
            for (String item : list) {
                sb.append(item).append(conjunction);
            }
        }
        return sb.toString();
    }

}
