package com.galnotra.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.logger.LogManager;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SDK常量
 */
public final class SdkConstants {

    private SdkConstants() {
    }

    /**
     * 服务器接口
     */
    public static final class ApiConstants {
        private static final String DEFAULT_HOST = "sdkapi.galnotra.example";
        private static final String DEFAULT_IP = "log.galnotra.example";
        private static final int HTTPS_PORT = 443;

        /**
         * 是否使用assets中覆盖的服务器地址
         */
        public static boolean USE_CUSTOM_HOST = false;

        /**
         * assets/lilith_sdk_override_configs.json 中的 host / bi_host
         */
        public static String CUSTOM_HOST;
        public static String CUSTOM_IP;

        /**
         * 请求码对应的接口路径
         */
        public static final Map<Integer, String> ENDPOINT_BY_CODE;

        static {
            Map<Integer, String> map = new HashMap<>();
            map.put(1, "/api/sdk/account/login");
            map.put(2, "/api/sdk/account/register");
            map.put(3, "/api/sdk/account/bind");
            map.put(4, "/api/sdk/account/reset_pass");
            map.put(5, "/api/sdk/account/associate");
            map.put(6, "/api/sdk/account/unbind");
            map.put(7, "/api/sdk/account/verify_code");
            map.put(20, "/api/sdk/code/request");
            map.put(21, "/api/sdk/code/associate");
            map.put(22, "/api/sdk/code/link");
            map.put(23, "/api/sdk/code/unlink");
            map.put(24, "/api/sdk/code/query");
            map.put(40, "/api/sdk/pay/order");
            map.put(60, "/api/sdk/account/associate_player");
            map.put(300, "/api/sdk/account/identify");
            map.put(301, "/api/sdk/account/bind_alipay");
            ENDPOINT_BY_CODE = Collections.unmodifiableMap(map);
        }

        public static String getHost() {
            return TextUtils.isEmpty(CUSTOM_HOST) ? DEFAULT_HOST : CUSTOM_HOST;
        }

        public static int getPort() {
            return HTTPS_PORT;
        }

        public static String getIp() {
            return TextUtils.isEmpty(CUSTOM_IP) ? DEFAULT_IP : CUSTOM_IP;
        }

        public static int getIpPort() {
            return HTTPS_PORT;
        }

        /**
         * 选择服务器区域，成功返回true
         */
        public static boolean selectMode(int region) {
            return region >= 0;
        }

        public static String buildQuery(Map<String, String> params) {
            return LogManager.buildRequestParams(params);
        }

        /**
         * 解析域名的一个IP，失败返回null
         */
        public static String resolveHostAddress(URL url) {
            try {
                return InetAddress.getByName(url.getHost()).getHostAddress();
            } catch (UnknownHostException e) {
                return null;
            }
        }

        /**
         * 解析域名的全部IP，失败返回null
         */
        public static List<String> resolveAllHostAddresses(URL url) {
            try {
                List<String> list = new ArrayList<>();
                for (InetAddress address : InetAddress.getAllByName(url.getHost())) {
                    list.add(address.getHostAddress());
                }
                return list;
            } catch (UnknownHostException e) {
                return null;
            }
        }

        /**
         * 从请求参数的 type / auth_type 解析登录方式
         */
        public static LoginType parseLoginType(Map<String, String> params) {
            if (params == null) {
                return null;
            }
            try {
                int type = Integer.parseInt(params.get("type"));
                String auth = params.get("auth_type");
                return LoginType.parseValue(type, TextUtils.isEmpty(auth) ? -1 : Integer.parseInt(auth));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /**
     * SDK进程向游戏进程广播的Action
     */
    public static final class EventKeys {
        public static String getSdkPackageName(Context context) {
            return context.getPackageName() + ".lilith.sdk.event";
        }

        public static String getErrorLogPackageName(Context context) {
            return context.getPackageName() + ".lilith.sdk.error_log";
        }
    }

    /**
     * SharedPreferences 文件名
     */
    public static final class PrefKeys {
        public static final String LAST_LOGIN_ACCOUNT_KEY = "lilith_sdk_last_login_account";
        public static final String ABUSE_PREVENTION_KEY = "lilith_sdk_abuse_prevention";
        public static final String LOGIN_SUCCESS_KEY = "lilith_sdk_login_success";
        public static final String ODD_DEVICE_KEY = "lilith_sdk_odd_device";
        public static final String EMULATOR_KEY = "lilith_sdk_emulator";

        public static String getLoginSuccessNoticedKey(long appUid) {
            return "login_success_noticed_" + appUid;
        }
    }

    /**
     * 请求参数lang的值
     */
    public static final class LocaleRegion {
        public static int getRegionCode(Locale locale) {
            if (locale == null) {
                return 0;
            }
            String language = locale.getLanguage();
            if ("zh".equals(language)) {
                String country = locale.getCountry();
                return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? 2 : 1;
            }
            return "en".equals(language) ? 3 : 0;
        }
    }
}
