package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;

/**
 * @brief 在内存中保存当前用户及其附加属性。
 */
public class UserSessionManager extends BaseManager {
    private User user;

    private final Bundle extras = new Bundle();

    /**
     * @brief 设置当前用户。
     * @param user
     *            当前用户。
     */
    public void setUser(User user) {
        // A null user is ignored, so this method cannot clear the current user.
        if (user != null) {
            this.user = user;
        }
    }

    /**
     * @brief 获取当前用户。
     * @return 当前用户信息。
     */
    public User getUser() {
        return user;
    }

    /**
     * @brief 保存附加属性。
     * @param key
     *            key值
     * @param value
     *            对应值
     */
    public void putExtra(String key, String value) {
        // Null or empty keys are ignored on every access. getExtra then returns null and hasExtra
        // returns false.
        if (!TextUtils.isEmpty(key)) {
            // A null value is still stored, so hasExtra becomes true while getExtra returns null.
            extras.putString(key, value);
        }
    }

    /**
     * @brief 获取附加属性。
     * @param key
     *            key值。
     * @return 对应key的值。
     */
    public String getExtra(String key) {
        return !TextUtils.isEmpty(key) ? extras.getString(key) : null;
    }

    /**
     * @brief remove 该属性key
     * @param key
     *            key值。
     */
    public void removeExtra(String key) {
        if (!TextUtils.isEmpty(key)) {
            extras.remove(key);
        }
    }

    /**
     * @brief 判断这个key 是否存在。
     * @param key
     *            key值。
     * @return 存在返回true，反之false。
     */
    public boolean hasExtra(String key) {
        return !TextUtils.isEmpty(key) ? extras.containsKey(key) : false;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }
}
