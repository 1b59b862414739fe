package com.brivetor.android.sdk.b;

import android.text.TextUtils;

/**
 * 字符串工具（混淆名）
 */
public class i {
    /**
     * @return true if any of the strings is null or empty
     */
    public static boolean a(String[] strings) {
        if (strings == null) {
            return true;
        }
        for (String s : strings) {
            if (TextUtils.isEmpty(s)) {
                return true;
            }
        }
        return false;
    }
}
