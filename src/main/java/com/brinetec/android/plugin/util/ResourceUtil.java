package com.brinetec.android.plugin.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

// The plug-in ships inside the host app, so it finds its resources by name in the app's package.
public final class ResourceUtil {

    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static View findViewByName(View root, Context context, String idName) {
        return root.findViewById(getResourceId(context, idName, "id"));
    }

    public static View inflateLayout(Context context, String layoutName) {
        return LayoutInflater.from(context).inflate(getResourceId(context, layoutName, "layout"), null);
    }

    public static void putPreference(Context context, String prefsName, String key, String value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
