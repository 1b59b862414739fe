/*
 * Keeps a registry that maps reporter type numbers to reporter classes, filled once in a static
 * block. Reporter objects for a type are built through the inherited ObjectCache when the app's
 * configuration enables that type. Lifecycle, account and event calls fan out by looping over
 * every type from REPORTER_START to REPORTER_END. Each call goes to whichever reporter get
 * returns, skipping nulls. The event broadcasts leave out COMMON_REPORTER, while lifecycle and
 * account dispatches include it. A deep-link URI taken from incoming intents is kept as shared
 * state and announced to SDK observers.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.CommonReporter;
import com.galnotra.sdk.common.constant.ReporterConstants;
import com.galnotra.sdk.common.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK数据上报管理类
 */
public class ReporterManager extends ObjectCache {
    /**
     * Registry from reporter type to class. Entries exist only for classes that were found, so a
     * lookup for an unregistered type returns null.
     */
    private static final Map<Integer, Class<? extends BaseReporter>> REPORTER_CLASSES = new HashMap<Integer, Class<? extends BaseReporter>>();

    static {
        // Runs once when the class loads. The common reporter is registered by class reference and
        // the others by name, so a build lacking one of those classes leaves that type
        // unregistered instead of failing to load this class.
        registerReporterClass(ReporterConstants.COMMON_REPORTER, CommonReporter.class);
        registerReporterByName(ReporterConstants.MAT_REPORTER, "com.galnotra.sdk.base.report.mat.MATReporter");
        registerReporterByName(ReporterConstants.ADJUST_REPORTER, "com.galnotra.sdk.base.report.adjust.AdjustReporter");
        registerReporterByName(ReporterConstants.FIREBASE_REPORTER, "com.galnotra.sdk.base.report.firebase.FirebaseReporter");
        registerReporterByName(ReporterConstants.FACEBOOK_REPORTER, "com.galnotra.sdk.base.report.facebook.FacebookReporter");
        registerReporterByName(ReporterConstants.APPS_FLYER_REPORTER, "com.galnotra.sdk.base.report.appsflyer.AppsFlyerReporter");
        registerReporterByName(ReporterConstants.PLAY_PHONE_REPORTER, "com.galnotra.sdk.base.report.playphone.PlayPhoneReporter");
        registerReporterByName(ReporterConstants.ADWORDS_REPORTER, "com.galnotra.sdk.base.report.adwords.AdwordsReporter");
        registerReporterByName(ReporterConstants.TALKING_DATA_REPORTER, "com.galnotra.sdk.base.report.talkingdata.TalkingDataReporter");
        registerReporterByName(ReporterConstants.GDT_REPORTER, "com.galnotra.sdk.domestic.reporter.GDTReporter");
        registerReporterByName(ReporterConstants.REYUN_REPORTER, "com.galnotra.sdk.base.report.reyun.ReyunReporter");
        registerReporterByName(ReporterConstants.TOUTIAO_REPORTER, "com.galnotra.sdk.base.report.toutiao.ToutiaoReporter");
        registerReporterByName(ReporterConstants.GUANGDINATONG_REPORTER, "com.galnotra.sdk.base.report.gdt.GDTReport");
    }

    /**
     * 获取对应上报类的类对象
     *
     * @param reporterType 数据上报类型
     * @return 对应的Class对象
     */
    public static final Class<? extends BaseReporter> getReporterClass(int reporterType) {
        // Returns null for types never registered or whose class could not be loaded.
        return REPORTER_CLASSES.get(reporterType);
    }

    /**
     * 判断对应的数据上报类型的上报是否可用。若可用，则可以创建相应的Reporter实现数据上报。
     *
     * @param reporterType 数据上报类型
     * @return true标示可用，false标示不可用
     */
    public static boolean isReporterEnabled(int reporterType) {
        // With no application, every type is off. COMMON_REPORTER and FIREBASE_REPORTER are always
        // on. Each other listed type needs its config values non-empty, two of them for
        // MAT_REPORTER and GUANGDINATONG_REPORTER. FACEBOOK_REPORTER also needs API level 15 or
        // higher, so on API 14 it stays off even with an app id. Any type without a case returns
        // false.
        Application app = LilithSDK.getInstance().getApplication();
        if (app != null) {
            switch (reporterType) {
                case ReporterConstants.COMMON_REPORTER: // Common
                case ReporterConstants.FIREBASE_REPORTER: // Firebase
                    return true;

                case ReporterConstants.MAT_REPORTER: // MAT
                    return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_mat_ad_id", String.class, null)) &&
                            !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_mat_conversation_key", String.class, null));

                case ReporterConstants.ADJUST_REPORTER: // Adjust
                    return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_adjust_app_token", String.class, null));

                case ReporterConstants.FACEBOOK_REPORTER: // Facebook
                    return !(Build.VERSION.SDK_INT < 15 || TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_facebook_app_id", String.class, null)));

                case ReporterConstants.APPS_FLYER_REPORTER: // AppsFlyer
                    return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_apps_flyer_token", String.class, null));

                case ReporterConstants.PLAY_PHONE_REPORTER: // PlayPhone
                    return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_playphone_secret_key", String.class, null));

                case ReporterConstants.ADWORDS_REPORTER: // Adwords
                    return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_adwords_conversion_id", String.class, null));

                case ReporterConstants.TALKING_DATA_REPORTER: // TalkingData
                    return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_talking_data_app_id", String.class, null));

                case ReporterConstants.REYUN_REPORTER: // Reyun
                    return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_reyun_app_key", String.class, null));

                case ReporterConstants.TOUTIAO_REPORTER: // Toutiao
                    return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_toutiao_app_id", String.class, null));

                case ReporterConstants.GUANGDINATONG_REPORTER: // GDT
                    return !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_gdt_app_secret", String.class, null)) &&
                            !TextUtils.isEmpty(AppUtils.getConfigValue(app, "lilith_sdk_gdt_app_id", String.class, null));
            }
        }
        return false;
    }

    /**
     * Resolves the class by name. A missing class, or any other exception, is printed and
     * swallowed, and the type stays out of the registry.
     */
    private static void registerReporterByName(int reporterType, String reporterClsName) {
        if (!TextUtils.isEmpty(reporterClsName)) {
            try {
                registerReporterClass(reporterType, (Class<? extends BaseReporter>) Class.forName(reporterClsName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null classes are ignored. A later registration for the same type replaces the earlier entry
     * in the map.
     */
    private static void registerReporterClass(int reporterType, Class<? extends BaseReporter> reporterCls) {
        if (reporterCls != null) {
            REPORTER_CLASSES.put(reporterType, reporterCls);
        }
    }

    /**
     * Last deep-link URI taken from an activity or new intent. It is null when the latest intent
     * carried no data.
     */
    private Uri deepLinkUri;

    public final Uri getDeepLinkUri() {
        return deepLinkUri;
    }

    /**
     * Stores the URI, including null. Only a non-null URI notifies SDK observers, with message
     * code 14 and the URI string, so clearing is silent.
     */
    public final void setDeepLinkUri(Uri deepLinkUri) {
        this.deepLinkUri = deepLinkUri;
        if (this.deepLinkUri != null) {
            LilithSDK.getInstance().notifySDKObservers(new Object[]{14, deepLinkUri.toString()});
        }
    }

    /**
     * Visits every type from REPORTER_START to REPORTER_END inclusive and skips those for which
     * get returns null. onCreate is called before setOwner, so a reporter's onCreate runs without
     * its owner set.
     */
    public void dispatchCreate() {
        BaseReporter reporter;
        for (int i = ReporterConstants.REPORTER_START; i <= ReporterConstants.REPORTER_END; i++) {
            reporter = (BaseReporter) get(i);
            if (reporter != null) {
                reporter.onCreate();
                reporter.setOwner(this);
            }
        }
    }

    /**
     * Updates the deep link from the activity's intent before calling reporters, so the stored URI
     * is already current when they run. A null activity clears it.
     */
    public void dispatchActivityCreated(Activity activity) {
        if (activity != null) {
            setDeepLinkUri(activity.getIntent().getData());
        } else {
            setDeepLinkUri((Uri) null);
        }
        BaseReporter reporter;
        for (int i = ReporterConstants.REPORTER_START; i <= ReporterConstants.REPORTER_END; i++) {
            reporter = (BaseReporter) get(i);
            if (reporter != null) {
                reporter.onActivityCreated(activity);
            }
        }
    }

    /**
     * Takes the URI from the new intent instead of the activity. A null intent clears the URI and
     * is still passed to each reporter.
     */
    public void dispatchNewIntent(Activity activity, Intent intent) {
        if (intent != null) {
            setDeepLinkUri(intent.getData());
        } else {
            setDeepLinkUri((Uri) null);
        }
        BaseReporter reporter;
        for (int i = ReporterConstants.REPORTER_START; i <= ReporterConstants.REPORTER_END; i++) {
            reporter = (BaseReporter) get(i);
            if (reporter != null) {
                reporter.onNewIntent(activity, intent);
            }
        }
    }

    /**
     * 上报事件到所有可用的REPORTER（CommonReporter除外）
     *
     * @param category 事件名称
     * @param action   事件动作
     * @param label    事件标签
     */
    public void reportEvent(String category, String action, String... label) {
        for (int i = ReporterConstants.REPORTER_START; i <= ReporterConstants.REPORTER_END; i++) {
            if (i != ReporterConstants.COMMON_REPORTER) {
                reportEventToReporter(i, category, action, label);
            }
        }
    }

    /**
     * 上报事件到指定REPORTER
     *
     * @param reporterType 数据上报类型
     * @param category     事件名称
     * @param action       事件动作
     * @param label        事件标签
     */
    public void reportEventToReporter(int reporterType, String category, String action, String... label) {
        // Unlike the broadcast, a direct call can also reach COMMON_REPORTER. A type that is
        // absent or disabled is a silent no-op.
        BaseReporter reporter = (BaseReporter) get(reporterType);
        if (reporter != null) {
            reporter.report(category, action, label);
        }
    }

    /**
     * 上报事件到所有可用的REPORTER（CommonReporter除外）
     *
     * @param category 事件名称
     * @param action   事件动作
     * @param label    事件标签
     * @param value    事件收益值
     */
    public void reportEventWithRevenue(String category, String action, String label, double value, String... ex) {
        for (int i = ReporterConstants.REPORTER_START; i <= ReporterConstants.REPORTER_END; i++) {
            if (i != ReporterConstants.COMMON_REPORTER) {
                reportEventWithRevenueToReporter(i, category, action, label, value, ex);
            }
        }
    }

    /**
     * 上报事件到指定REPORTER
     *
     * @param reporterType 数据上报类型
     * @param category     事件名称
     * @param action       事件动作
     * @param label        事件标签
     * @param value        事件收益值
     */
    public void reportEventWithRevenueToReporter(int reporterType, String category, String action, String label, double value, String... ex) {
        BaseReporter reporter = (BaseReporter) get(reporterType);
        if (reporter != null) {
            reporter.reportWithRevenue(category, action, label, value, ex);
        }
    }

    /**
     * The resume and pause dispatches pass the bundle to every available reporter, COMMON_REPORTER
     * included, unlike the event broadcasts.
     */
    public void dispatchResume(Bundle bundle) {
        BaseReporter reporter;
        for (int i = ReporterConstants.REPORTER_START; i <= ReporterConstants.REPORTER_END; i++) {
            reporter = (BaseReporter) get(i);
            if (reporter != null) {
                reporter.doOnResume(bundle);
            }
        }
    }

    public void dispatchPause(Bundle bundle) {
        BaseReporter reporter;
        for (int i = ReporterConstants.REPORTER_START; i <= ReporterConstants.REPORTER_END; i++) {
            reporter = (BaseReporter) get(i);
            if (reporter != null) {
                reporter.doOnPause(bundle);
            }
        }
    }

    /**
     * The main-process lifecycle variants take the Activity instead of a bundle and reach every
     * available reporter.
     */
    public void dispatchResumeInMainProcess(Activity activity) {
        BaseReporter reporter;
        for (int i = ReporterConstants.REPORTER_START; i <= ReporterConstants.REPORTER_END; i++) {
            reporter = (BaseReporter) get(i);
            if (reporter != null) {
                reporter.doOnResumeInMainProcess(activity);
            }
        }
    }

    public void dispatchPauseInMainProcess(Activity activity) {
        BaseReporter reporter;
        for (int i = ReporterConstants.REPORTER_START; i <= ReporterConstants.REPORTER_END; i++) {
            reporter = (BaseReporter) get(i);
            if (reporter != null) {
                reporter.doOnPauseInMainProcess(activity);
            }
        }
    }

    /**
     * 上报事件到所有可用的REPORTER（CommonReporter除外）
     *
     * @param category 事件名称
     * @param action   事件动作
     * @param label    事件标签
     */
    public void reportEventInMainProcess(String category, String action, String... label) {
        for (int i = ReporterConstants.REPORTER_START; i <= ReporterConstants.REPORTER_END; i++) {
            if (i != ReporterConstants.COMMON_REPORTER) {
                reportEventToReporterInMainProcess(i, category, action, label);
            }
        }
    }

    /**
     * 上报事件到指定REPORTER
     *
     * @param reporterType 数据上报类型
     * @param category     事件名称
     * @param action       事件动作
     * @param label        事件标签
     */
    public void reportEventToReporterInMainProcess(int reporterType, String category, String action, String... label) {
        BaseReporter reporter = (BaseReporter) get(reporterType);
        if (reporter != null) {
            reporter.reportInMainProcess(category, action, label);
        }
    }

    /**
     * 上报事件到所有可用的REPORTER（CommonReporter除外）
     *
     * @param category 事件名称
     * @param action   事件动作
     * @param label    事件标签
     * @param value    事件收益值
     */
    public void reportEventWithRevenueInMainProcess(String category, String action, String label, double value, String... ex) {
        for (int i = ReporterConstants.REPORTER_START; i <= ReporterConstants.REPORTER_END; i++) {
            if (i != ReporterConstants.COMMON_REPORTER) {
                reportEventWithRevenueToReporterInMainProcess(i, category, action, label, value, ex);
            }
        }
    }

    /**
     * 上报事件到指定REPORTER
     *
     * @param reporterType 数据上报类型
     * @param category     事件名称
     * @param action       事件动作
     * @param label        事件标签
     * @param value        事件收益值
     */
    public void reportEventWithRevenueToReporterInMainProcess(int reporterType, String category, String action, String label, double value, String... ex) {
        BaseReporter reporter = (BaseReporter) get(reporterType);
        if (reporter != null) {
            reporter.reportWithRevenueInMainProcess(category, action, label, value, ex);
        }
    }

    /**
     * Register and login notifications reach every available reporter, common one included. The
     * MainProcess versions also pass the User.
     */
    public void dispatchRegister() {
        BaseReporter reporter;
        for (int i = ReporterConstants.REPORTER_START; i <= ReporterConstants.REPORTER_END; i++) {
            reporter = (BaseReporter) get(i);
            if (reporter != null) {
                reporter.reportRegister();
            }
        }
    }

    public void dispatchLogin() {
        BaseReporter reporter;
        for (int i = ReporterConstants.REPORTER_START; i <= ReporterConstants.REPORTER_END; i++) {
            reporter = (BaseReporter) get(i);
            if (reporter != null) {
                reporter.reportLogin();
            }
        }
    }

    public void dispatchRegisterInMainProcess(User user) {
        BaseReporter reporter;
        for (int i = ReporterConstants.REPORTER_START; i <= ReporterConstants.REPORTER_END; i++) {
            reporter = (BaseReporter) get(i);
            if (reporter != null) {
                reporter.reportRegisterInMainProcess(user);
            }
        }
    }

    public void dispatchLoginInMainProcess(User user) {
        BaseReporter reporter;
        for (int i = ReporterConstants.REPORTER_START; i <= ReporterConstants.REPORTER_END; i++) {
            reporter = (BaseReporter) get(i);
            if (reporter != null) {
                reporter.reportLoginInMainProcess(user);
            }
        }
    }

    /**
     * Factory hook of the inherited ObjectCache that delegates to createReporter, so it may return
     * null.
     */
    @Override
    protected Object create(int reporterType) {
        return createReporter(reporterType);
    }

    /**
     * Returns null when the type is not enabled. Type 1 is built directly with new CommonReporter,
     * and other enabled types go through the class registry. An enabled type whose class failed to
     * load still yields null; for example, an app with an adjust token but no adjust class gets no
     * reporter.
     */
    protected BaseReporter createReporter(int reporterType) {
        BaseReporter reporter = null;
        if (isReporterEnabled(reporterType)) {
            switch (reporterType) {
                case 1:
                    reporter = new CommonReporter();
                    break;

                default:
                    reporter = instantiateReporter(getReporterClass(reporterType));
                    break;
            }
        }
        return reporter;
    }

    /**
     * Builds through the class's public no-arg constructor. A null class returns null. Any
     * instantiation exception is printed and also returns null, so callers must handle null.
     */
    private static final BaseReporter instantiateReporter(Class<? extends BaseReporter> cls) {
        BaseReporter reporter = null;
        try {
            reporter = cls == null ? null : cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reporter;
    }
}
