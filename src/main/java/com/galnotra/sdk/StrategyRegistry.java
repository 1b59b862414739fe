/*
 * Keeps static maps from login and pay types to strategy classes, and creates strategy instances
 * from them. Registering by name and creating both require the type to be switched on in SdkCore's
 * readable config. Classes can be registered directly or by name through reflection, and a name
 * that cannot be loaded is only printed. Creation hands the stored class to the base strategy's
 * createStrategy factory. It returns null when the activity or type is missing, the switch is off
 * or nothing is registered.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一管理各种平台
 */
public class StrategyRegistry {
    /**
     * Holds at most one class per type, and a later registration replaces the earlier one. The
     * values are raw Class objects, so assignability to BaseLoginStrategy is checked both on put
     * and on create.
     */
    private static final Map<LoginType, Class> loginStrategyClasses = new HashMap<>();
    private static final Map<PayType, Class> payStrategyClasses = new HashMap<>();

    /**
     * 按类名注册登陆策略
     */
    public static final void registerLoginClassByName(LoginType type, String strategy) {
        // A disabled type returns before Class.forName, so its class is never loaded or
        // registered.
        if (type == null || !StrategyRegistry.isLoginTypeEnabled(type))
            return;

        try {
            Class clazz = Class.forName(strategy);
            // registerLoginStrategy silently drops a loaded class that is not a BaseLoginStrategy
            // subclass.
            StrategyRegistry.registerLoginStrategy(type, clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static final void registerPayClassByName(PayType type, String strategy) {
        if (type == null || !isPayTypeEnabled(type))
            return;

        try {
            Class clazz = Class.forName(strategy);
            StrategyRegistry.registerPayStrategy(type, clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册登录策略实现类
     *
     * @param type          登陆类型
     * @param strategyClass 实现类
     */
    public static final void registerLoginStrategy(LoginType type, Class<? extends BaseLoginStrategy> strategyClass) {
        // Unlike registration by name, this path does not check the config switch; the switch is
        // only tested again at creation.
        if (type == null || strategyClass == null || !BaseLoginStrategy.class.isAssignableFrom(strategyClass))
            return;
        loginStrategyClasses.put(type, strategyClass);
    }

    public static final void registerPayStrategy(PayType type, Class<? extends BasePayStrategy> strategyClass) {
        if (type == null || strategyClass == null || !BasePayStrategy.class.isAssignableFrom(strategyClass))
            return;
        payStrategyClasses.put(type, strategyClass);
    }

    /**
     * 删除已注册的登陆策略
     */
    public static final void unregisterLoginStrategy(LoginType type) {
        if (type == null)
            return;
        // Removing a type that was never registered does nothing.
        loginStrategyClasses.remove(type);
    }

    public static final void unregisterPayStrategy(PayType type) {
        if (type == null)
            return;
        payStrategyClasses.remove(type);
    }

    /**
     * factory实现 @see BaseLoginStrategy#createStrategy
     *
     * @param activity      provides context
     * @param type          corresponding login type
     * @param loginListener for corresponding callback
     * @return target strategy
     */
    public static final BaseLoginStrategy createLoginStrategy(Activity activity, LoginType type, BaseLoginStrategy.LoginListener loginListener) {
        // The switch is checked again here, so a type registered earlier but switched off now
        // yields null.
        if (activity == null || type == null || !StrategyRegistry.isLoginTypeEnabled(type))
            return null;
        Class clazz = loginStrategyClasses.get(type);

        // For example, an enabled TYPE_QQ_LOGIN registered with a BaseLoginStrategy subclass gives
        // a new instance from createStrategy; if it was never registered, the result is null.
        return clazz != null && BaseLoginStrategy.class.isAssignableFrom(clazz) ?
                BaseLoginStrategy.createStrategy(activity, type, clazz, loginListener) : null;
    }

    /**
     * factory实现 @see BasePayStrategy#createStrategy
     *
     * @param activity    provides context
     * @param type        corresponding pay type
     * @param payListener for corresponding callback
     * @return target strategy
     */
    public static final BasePayStrategy createPayStrategy(Activity activity, PayType type, BasePayStrategy.PayListener payListener) {
        // Same null rules as login creation, with isPayTypeEnabled as the switch and
        // BasePayStrategy as the required base.
        if (activity == null || type == null || !isPayTypeEnabled(type))
            return null;
        Class clazz = payStrategyClasses.get(type);

        return clazz != null && BasePayStrategy.class.isAssignableFrom(clazz) ?
                BasePayStrategy.createStrategy(activity, type, clazz, payListener) : null;
    }

    /**
     * The type must be non-null, since a switch on a null enum throws NullPointerException; every
     * caller in this class checks for null first. Each switch key defaults to false, so an absent
     * key means disabled.
     */
    public static boolean isLoginTypeEnabled(LoginType type) {
        Bundle bundle = SdkCore.getInstance().getReadableConfig();

        switch (type) {
            case TYPE_QUICK_LOGIN:
                return bundle.getBoolean("lilith_sdk_switcher_login_quick", false);
            case TYPE_LILITH_LOGIN:
                return bundle.getBoolean("lilith_sdk_switcher_login_lilith", false);
            case TYPE_MOBILE_LOGIN:
                return bundle.getBoolean("lilith_sdk_switcher_login_mobile", false);
            case TYPE_FACEBOOK_LOGIN:
                // For example, the switch set to true but no "lilith_sdk_facebook_app_id" key
                // gives false; only the key's presence is tested, not its value.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
                        bundle.getBoolean("lilith_sdk_switcher_login_fb", false) &&
                        bundle.containsKey("lilith_sdk_facebook_app_id");
            case TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN:
                // Both Google login types also require the "com.google.android.gms.version" key in
                // the config bundle.
                return bundle.getBoolean("lilith_sdk_switcher_login_google_plus", false) &&
                        bundle.containsKey("com.google.android.gms.version");
            case TYPE_GOOGLE_LOGIN:
                return bundle.getBoolean("lilith_sdk_switcher_login_google", false) &&
                        bundle.containsKey("com.google.android.gms.version") &&
                        bundle.containsKey("lilith_sdk_google_server_client_id");
            case TYPE_WECHAT_LOGIN:
                return bundle.getBoolean("lilith_sdk_switcher_login_wechat", false) &&
                        bundle.containsKey("lilith_sdk_wechat_app_id");
            case TYPE_QQ_LOGIN:
                return bundle.getBoolean("lilith_sdk_switcher_login_qq", false) &&
                        bundle.containsKey("lilith_sdk_qq_app_id");
            case TYPE_AUTO_LOGIN:
                return bundle.getBoolean("lilith_sdk_switcher_login_auto", false);
        }

        // Any login type without a case above counts as disabled.
        return false;
    }

    /**
     * Follows the same pattern and has the same non-null precondition as isLoginTypeEnabled.
     */
    public static boolean isPayTypeEnabled(PayType type) {
        Bundle bundle = SdkCore.getInstance().getReadableConfig();
        switch (type) {
            case TYPE_ALI:
                return bundle.getBoolean("lilith_sdk_switcher_pay_ali", false);
            case TYPE_WECHAT:
                return bundle.getBoolean("lilith_sdk_switcher_pay_wechat", false) &&
                        bundle.containsKey("lilith_sdk_wechat_app_id");
            case TYPE_UNION:
                return bundle.getBoolean("lilith_sdk_switcher_pay_union", false);
            case TYPE_GOOGLE:
                return bundle.getBoolean("lilith_sdk_switcher_pay_google", false);
            case TYPE_SAMSUNG:
                return bundle.getBoolean("lilith_sdk_switcher_pay_samsung", false);
            case TYPE_PLAY_PHONE:
                return bundle.getBoolean("lilith_sdk_switcher_pay_play_phone", false);
            case TYPE_MY_CARD:
                return bundle.getBoolean("lilith_sdk_switcher_pay_my_card", false);
            case TYPE_BRIVETOR:
                // The only pay type with no boolean switch: the presence of its API key alone
                // enables it.
                return bundle.containsKey("lilith_sdk_brivetor_api_key");
            case TYPE_HUAWEI_ABROAD:
                return bundle.getBoolean("lilith_sdk_switcher_pay_huawei_abroad", false)
                        && bundle.containsKey("lilith_sdk_huawei_abroad_app_id");
            case TYPE_PAYPAL:
                return bundle.getBoolean("lilith_sdk_switcher_pay_paypal", false);
        }

        // Any pay type without a case above counts as disabled.
        return false;
    }
}
