package com.brinetec.android.plugin.util;

import android.os.Environment;

public final class DeviceUtil {

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
