/*
 * Reports SDK events to Google AdWords conversion tracking. init reads the conversion ID and the
 * install, launch and purchase labels from app config, fires the install conversion, and loads a
 * per-event JSON config from assets. report and reportWithRevenue look each event name up in that
 * config and, according to its flag bits, send a conversion, a remarketing hit, or both.
 * reportResume enables automated usage reporting, registers the launching intent's data as
 * referrer and sends the launch conversion. Every AdWords call uses conversionId, so init must run
 * first.
 */
package com.galnotra.sdk.base.report.adwords;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.BaseReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdwordsReporter extends BaseReporter {
    /**
     * Bit values tested against an event's "flag" entry: flag 1 sends only a conversion, 2 only
     * remarketing, and 3 both.
     */
    private static final int conversionFlag = 0x01;
    private static final int remarketingFlag = 0x02;
    private String conversionId;
    private String installLabel;
    private String launchLabel;
    private String purchaseLabel;

    /**
     * Parsed from lilith_sdk_adwords_report.json, mapping event names to objects with a flag, an
     * optional label and an optional params array. It stays null when the asset is empty or
     * unparsable, which makes both report methods do nothing.
     */
    private JSONObject eventConfig;

    @Override
    protected void init() {
        conversionId = AppUtils.getConfigValue(SdkCore.getInstance().getContext(), "lilith_sdk_adwords_conversion_id", String.class, null);
        installLabel = AppUtils.getConfigValue(SdkCore.getInstance().getContext(), "lilith_sdk_adwords_install_label", String.class, null);
        launchLabel = AppUtils.getConfigValue(SdkCore.getInstance().getContext(), "lilith_sdk_adwords_launch_label", String.class, null);
        purchaseLabel = AppUtils.getConfigValue(SdkCore.getInstance().getContext(), "lilith_sdk_adwords_purchase_label", String.class, null);
        // 首次尝试上报
        reportInstallConversion();
        // 读取配置文件
        String contentEvent = AppUtils.readStringFromAssets(LilithSDK.getInstance().getApplication(), "lilith_sdk_adwords_report.json");
        if (!TextUtils.isEmpty(contentEvent)) {
            try {
                eventConfig = new JSONObject(contentEvent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The install conversion is sent with value "0.00" and isRepeatable false. It is sent only
     * when both the conversion ID and the install label are configured.
     */
    private void reportInstallConversion() {
        if (!TextUtils.isEmpty(conversionId) && !TextUtils.isEmpty(installLabel)) {
            AdWordsConversionReporter.reportWithConversionId(SdkCore.getInstance().getContext(), conversionId,
                    installLabel, "0.00", false);
        }
    }

    @Override
    protected void initInMainProcess() {

    }

    @Override
    public void report(String eventName, String eventToken, Map<String, String> params) {
        // Events missing from the config are ignored, and eventToken is not used by this reporter.
        if (!TextUtils.isEmpty(eventName) && eventConfig != null && eventConfig.has(eventName)) {
            JSONObject eventJson = eventConfig.optJSONObject(eventName);
            if (eventJson.has("flag")) {
                int flag = eventJson.optInt("flag");
                // conversion
                if ((flag & conversionFlag) == conversionFlag) {
                    if (eventJson.has("label")) {
                        // Config-driven conversions are sent as repeatable with value "0.00".
                        // Without a label, the conversion bit has no effect in this method.
                        AdWordsConversionReporter.reportWithConversionId(SdkCore.getInstance().getContext(), conversionId, eventJson.optString("label"),
                                "0.00", true);
                    }
                }
                // remarketing
                if ((flag & remarketingFlag) == remarketingFlag) {
                    // Remarketing parameters always include action_type set to the event name. The
                    // config's params array then renames the caller's values by position.
                    Map<String, Object> remarketingParams = new HashMap<>();
                    remarketingParams.put("action_type", eventName);
                    if (eventJson.has("params")) {
                        JSONArray keys = eventJson.optJSONArray("params");
                        if (keys != null && keys.length() > 0 && params != null && params.size() > 0) {
                            String key;
                            int index = 0;
                            // Position follows the map's iteration order and advances for every
                            // entry, even skipped ones. With keys ["a","b"] and params iterated as
                            // x="1", y="", z="3", x is sent as a, and y is skipped but uses up
                            // slot b. The loop then stops before z because index 2 reaches the
                            // array length.
                            for (String paramName : params.keySet()) {
                                if (!TextUtils.isEmpty(paramName)) {
                                    String paramValue = params.get(paramName);
                                    if (index >= keys.length()) {
                                        break;
                                    }
                                    if (!TextUtils.isEmpty(paramValue)) {
                                        // The caller's own parameter name is given as the fallback
                                        // key for this slot.
                                        key = keys.optString(index, paramName);
                                        remarketingParams.put(key, paramValue);
                                    }
                                }
                                index ++;
                            }
                        }
                    }
                    AdWordsRemarketingReporter.reportWithConversionId(SdkCore.getInstance().getContext(), conversionId, remarketingParams);
                }
            }
        }
    }

    @Override
    public void reportWithRevenue(String eventName, String eventToken, String currency, double revenue, Map<String, String> params) {
        if (!TextUtils.isEmpty(eventName) && eventConfig != null && eventConfig.has(eventName)) {
            JSONObject eventJson = eventConfig.optJSONObject(eventName);
            if (eventJson.has("flag")) {
                int flag = eventJson.optInt("flag");
                // conversion
                if ((flag & conversionFlag) == conversionFlag) {
                    // The event's configured label wins. For "Purchase" without one, the
                    // purchaseLabel from app config is used; otherwise no conversion is sent.
                    String eventLabel = null;
                    if (eventJson.has("label")) {
                        eventLabel = eventJson.optString("label");
                    } else if ("Purchase".equals(eventName)) {
                        eventLabel = purchaseLabel;
                    }
                    if (eventLabel != null) {
                        // Revenue is sent in its String.valueOf form, e.g. 4.99 becomes "4.99",
                        // with the caller's currency code, and the conversion is repeatable.
                        AdWordsConversionReporter.reportWithConversionId(SdkCore.getInstance().getContext(), conversionId, eventLabel,
                                String.valueOf(revenue), currency, true);
                    }
                }
                // remarketing
                if ((flag & remarketingFlag) == remarketingFlag) {
                    Map<String, Object> remarketingParams = new HashMap<>();
                    remarketingParams.put("action_type", eventName);
                    // value and currency are put before the params loop, so a params entry renamed
                    // to value or currency replaces them.
                    remarketingParams.put("value", String.valueOf(revenue));
                    remarketingParams.put("currency", currency);
                    if (eventJson.has("params")) {
                        JSONArray keys = eventJson.optJSONArray("params");
                        if (keys != null && keys.length() > 0 && params != null && params.size() > 0) {
                            String key;
                            int index = 0;
                            for (String paramName : params.keySet()) {
                                if (!TextUtils.isEmpty(paramName)) {
                                    String paramValue = params.get(paramName);
                                    if (index >= keys.length()) {
                                        break;
                                    }
                                    if (!TextUtils.isEmpty(paramValue)) {
                                        key = keys.optString(index, paramName);
                                        remarketingParams.put(key, paramValue);
                                    }
                                }
                                index ++;
                            }
                        }
                    }
                    AdWordsRemarketingReporter.reportWithConversionId(SdkCore.getInstance().getContext(), conversionId, remarketingParams);
                }
            }
        }
    }

    @Override
    protected void reportResume(Bundle bundle) {
        if (!TextUtils.isEmpty(conversionId)) {
            AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(SdkCore.getInstance().getContext(), conversionId);
            // The launching Intent is read from the bundle's "intent" entry so its data URI can be
            // registered as the referrer.
            if (bundle != null && bundle.containsKey("intent")) {
                Intent intent = bundle.getParcelable("intent");
                AdWordsConversionReporter.registerReferrer(SdkCore.getInstance().getContext(), intent.getData());
            }
            // A launch conversion is sent on each resume while a launch label is set.
            if (!TextUtils.isEmpty(launchLabel)) {
                AdWordsConversionReporter.reportWithConversionId(SdkCore.getInstance().getContext(), conversionId,
                        launchLabel, "0.00", true);
            }
        }
    }
}
