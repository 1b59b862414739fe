package com.rennetec.library;

import android.content.Context;

import org.json.JSONObject;

/**
 * The JavaScript run in an action's web page when the action asks for it (includeSWInfo): it gives the page
 * window.SWInfo with the SDK version, the app, the device id and the user's attributes.
 */
public class ScriptBuilder {
    private final Context context;

    public ScriptBuilder(Context context) {
        this.context = context;
    }

    public String build() {
        JSONObject info = new JSONObject();
        try {
            info.put("sdkVersion", ProximityConfig.getInstance().getSdkVersion());
            info.put("package", context.getPackageName());
            info.put("advertiserId", ProximityConfig.advertiserId == null ? "" : ProximityConfig.advertiserId);
            info.put("locale", ProximityService.getLocale(context));
            info.put("attributes", new JSONObject(Attribute.getInstance(context).getAttributes()));
        } catch (Exception e) {
            Logger.warn(context, "ProximitySDK", "ScriptBuilder: " + e.getMessage());
        }
        return "window.SWInfo = " + info.toString() + ";";
    }
}
