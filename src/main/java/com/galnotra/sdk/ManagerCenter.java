/*
 * Lazily builds and caches SDK modules keyed by consecutive integer types from TYPE_CORE to
 * TYPE_SAMSUNG_PAY, using the inherited ObjectCache with create delegating to createManager.
 * createManager constructs the core and version-check modules directly and the rest by reflection,
 * so a module whose class is absent yields null instead of failing. initAll, getManagers,
 * getPayManagers and getLoginManagers all read modules through the inherited get and skip nulls,
 * so callers see only modules that could be created.
 */
package com.galnotra.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 提供一种统一的管理机制来管理底层各个模块的创建和初始化。模块表现为统一的接口和统一的管理机制。
 */
public class ManagerCenter extends ObjectCache {
    private static final String TAG = "ManagerCenter";

    // 以下定义的索引值应该连续，便于增加模块能自动识别，而不需要额外指定对应关系。

    public static final int TYPE_CORE = 0; // 核心

    public static final int TYPE_GOOGLE_PAY = 1; // GooglePlay充值

    public static final int TYPE_VERSION_CHECK = 2; // 版本检测

    public static final int TYPE_PLAYPHONE_PAY = 3; // PlayPhone充值

    public static final int TYPE_FACEBOOK_LOGIN = 4; // facebook登录

    public static final int TYPE_MYCARD_PAY = 5; // mycard充值

    public static final int TYPE_GOOGLE_GAMES_LOGIN = 6; // google登录

    public static final int TYPE_RX = 7; // RX

    public static final int TYPE_SAMSUNG_PAY = 8; // Samsung充值

    // 索引最小下标值。
    private static final int FIRST_INDEX = TYPE_CORE;

    // 索引最大下标值。
    private static final int LAST_INDEX = TYPE_SAMSUNG_PAY;

    /**
     * A new pay module type must be listed here as well as in createManager, or getPayManagers
     * will not return it.
     */
    private static int[] PAY_TYPES = {TYPE_GOOGLE_PAY, TYPE_PLAYPHONE_PAY,
            TYPE_MYCARD_PAY, TYPE_SAMSUNG_PAY,};

    /**
     * Only Facebook is listed, so getLoginManagers does not return the Google Games login module
     * (type 6).
     */
    private static int[] LOGIN_TYPES = {TYPE_FACEBOOK_LOGIN};

    @Override
    protected Object create(int key) {
        return createManager(key);
    }

    /**
     * Calls onCreate on each module from index 0 to 8 that get returns non-null. LAST_INDEX must
     * be raised when a type is added past TYPE_SAMSUNG_PAY, or the new module is never
     * initialised.
     */
    public void initAll() {
        for (int i = FIRST_INDEX; i <= LAST_INDEX; i++) {
            BaseManager manager = (BaseManager) get(i);
            if (manager != null) {
                manager.onCreate();
            }
        }
    }

    public List<BaseManager> getManagers() {
        // A new list on each call, in type order, holding only existing modules; it is empty when
        // none can be created.
        List<BaseManager> list = new ArrayList<BaseManager>();
        for (int i = FIRST_INDEX; i <= LAST_INDEX; i++) {
            BaseManager manager = (BaseManager) get(i);
            if (manager != null) {
                list.add(manager);
            }
        }
        return list;
    }

    public List<BaseManager> getPayManagers() {
        List<BaseManager> list = new ArrayList<BaseManager>();
        if (PAY_TYPES != null && PAY_TYPES.length > 0) {
            for (int type : PAY_TYPES) {
                BaseManager manager = (BaseManager) get(type);
                if (manager != null) {
                    list.add(manager);
                }
            }
        }
        return list;
    }

    public List<BaseManager> getLoginManagers() {
        List<BaseManager> list = new ArrayList<BaseManager>();
        if (LOGIN_TYPES != null && LOGIN_TYPES.length > 0) {
            for (int type : LOGIN_TYPES) {
                BaseManager manager = (BaseManager) get(type);
                if (manager != null) {
                    list.add(manager);
                }
            }
        }
        return list;
    }

    /**
     * @brief 工厂方法。创建模块。
     * @param type
     *            模块对应的类型。
     */
    protected BaseManager createManager(int type) {
        // Any exception from Class.forName, newInstance or the cast is caught below, for example a
        // missing class, no public no-arg constructor, or a class that is not a BaseManager. In
        // each case the method returns null.
        try {
            switch (type) {
                // The core and version-check modules are built with new, so they do not depend on
                // reflection.
                case TYPE_CORE: {
                    return new UserSessionManager();
                }
                // Optional modules are loaded by class name, so the SDK still builds and runs when
                // their package is left out.
                case TYPE_GOOGLE_PAY: {
                    return (BaseManager) Class.forName(
                            "com.galnotra.sdk.base.strategy.pay.google.GooglePayManager")
                            .newInstance();
                }
                case TYPE_VERSION_CHECK: {
                    return new VersionCheckManager();
                }
                case TYPE_PLAYPHONE_PAY: {
                    return (BaseManager) Class.forName(
                            "com.galnotra.sdk.base.strategy.pay.playphone.PlayPhonePayManager")
                            .newInstance();
                }
                case TYPE_FACEBOOK_LOGIN: {
                    return (BaseManager) Class.forName(
                            "com.galnotra.sdk.base.strategy.login.facebook.FacebookLoginManager")
                            .newInstance();
                }

                case TYPE_MYCARD_PAY: {
                    return (BaseManager) Class.forName(
                            "com.galnotra.sdk.base.strategy.pay.mycard.MyCardPayManager")
                            .newInstance();
                }
                case TYPE_GOOGLE_GAMES_LOGIN: {
                    return (BaseManager) Class.forName(
                            "com.galnotra.sdk.base.strategy.login.google_games.GoogleGamesLoginManager")
                            .newInstance();
                }
                case TYPE_RX: {
                    return (BaseManager) Class.forName("com.galnotra.sdk.rx")
                            .newInstance();
                }
                case TYPE_SAMSUNG_PAY: {
                    return (BaseManager) Class.forName(
                            "com.galnotra.sdk.base.strategy.pay.samsung.SamsungPayManager")
                            .newInstance();
                }
                // Unknown types, including any outside 0 to 8, yield null.
                default: {
                    return null;

                }
            }
        } catch (Exception e) {
            // 创建失败时返回 null。
        }
        return null;
    }
}
