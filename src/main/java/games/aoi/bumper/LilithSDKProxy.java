/*
 * Wraps the domestic UI-less SDK instance behind one shared proxy object, so callers work with
 * plain strings and ints instead of SDK types. Request methods log the call, then forward it to
 * the SDK together with the stored activity. Getters return app and device info, with null turned
 * into an empty string. SDK results come back through the private observer, which maps login and
 * pay enums to lowercase strings and passes them to the registered listener; customer-service
 * message counts arrive through a listener registered in the constructor. Callers should set the
 * activity and listener and call initObserver before starting logins or payments, and call
 * deinitObserver to stop the callbacks.
 */
package games.aoi.bumper;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;

/**
 * LilithSDKProxy代理类
 */
public class LilithSDKProxy {
    /**
     * Log tag shared by every message this class writes.
     */
    private static final String TAG = "Unity";
    /**
     * The single shared proxy, created lazily by getInstance; it is public and assignable, so
     * anything that writes it replaces the instance every later caller gets.
     */
    public static LilithSDKProxy inst;

    /**
     * Constructs the proxy on the first call only; that construction also registers the
     * customer-service listener with the SDK, so the first call has that side effect.
     */
    public static LilithSDKProxy getInstance() {
        if (inst == null)
            inst = new LilithSDKProxy();
        return inst;
    }

    /**
     * Target of every forwarded callback; it stays null until setListener, and while it is null
     * the observer and notification listener only write to the log.
     */
    private LilithSDKListener listener;
    /**
     * Passed to every SDK and AppUtils/DeviceUtils call that takes an activity; until setActivity
     * runs, those calls receive null.
     */
    private Activity activity;

    public void setListener(LilithSDKListener newListener) {
        // Replaces any earlier listener; setting null stops forwarding but leaves the SDK observer
        // registered.
        listener = newListener;
    }

    /**
     * 设置Activity，否则内部使用的activity为空。
     *
     * @param activity
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 添加SDK监听。
     */
    public void initObserver() {
        // Registers the observer field, which is the only path by which login, bind, switch, pay
        // and identification results reach the listener.
        LilithSDK.getInstance(LilithUILessDomestic.class).addSDKObserver(observer);
    }

    /**
     * 移除SDK监听。
     */
    public void deinitObserver() {
        // Removes the same observer instance that initObserver added, so the two calls should be
        // paired.
        LilithSDK.getInstance(LilithUILessDomestic.class).removeSDKObserver(observer);
    }

    /**
     * 启动登录操作。
     *
     * @param loginTypeStr 登录到方式。参照LoginType定义类型：
     *                     1、quick：快速登录；
     *                     2、lilith：通行证登录；
     *                     3、mobile：手机号登录；
     *                     4、facebook：facebook登录；
     *                     5、googleplus：google+和google game登录；
     *                     6、wechat：微信登录；
     *                     7、qq：QQ登录；
     *                     8、auto：自动登录；
     *                     9、vk：VK登录；
     *                     10、google：google登录；
     */
    public void startLogin(String loginTypeStr) {
        LogUtils.d(TAG, "start login:" + loginTypeStr);
        loginTypeStr2Enum(loginTypeStr);
        // The outcome is reported later through the observer's onLoginFinish or onLoginFailed, not
        // through a return value.
        LilithSDK.getInstance(LilithUILessDomestic.class).startLogin(activity);
    }

    /**
     * 切换账号/绑定账号操作。
     */
    public void switchOrLinkAccount() {
        LogUtils.d(TAG, "switch or link account");
        // Outcomes come back through the observer's onSwitchAccountFinish, onSwitchAccountFailed
        // or onBindFinish.
        LilithSDK.getInstance(LilithUILessDomestic.class).switchOrLinkAccount(activity);
    }

    /**
     * 开始实名认证操作。
     */
    public void startIdCertification() {
        LogUtils.d(TAG, "start id certification");
        // Completion is reported through the observer's onIdentified, which calls
        // listener.onIdentified.
        LilithSDK.getInstance(LilithUILessDomestic.class).startIdCertification(activity);
    }

    /**
     * 显示条款。
     */
    public void showTerms() {
        LogUtils.d(TAG, "show terms");
        LilithSDK.getInstance(LilithUILessDomestic.class).startProtocolView(activity);
    }

    /**
     * 显示隐私政策。
     */
    public void showPrivacy() {
        LogUtils.d(TAG, "show privacy");
        LilithSDK.getInstance(LilithUILessDomestic.class).startProtocolView(activity);
    }

    /**
     * 分享到微信。
     *
     * @param capturePath 分享的文件完整路径。
     * @param wechatType 微信平台类型。
     */
    public void shareToWechat(String capturePath, int wechatType) {
        LogUtils.d(TAG, "share to wechat:" + capturePath);
        // The SDK takes the platform type before the path, the reverse of this method's parameter
        // order.
        LilithSDK.getInstance(LilithUILessDomestic.class).wechatSharePhoto(activity, wechatType, capturePath);
    }

    /**
     * 分享到FaceBook（不支持，仅输出日志）。
     *
     * @param capturePath 分享的文件完整路径。
     */
    public void shareToFacebook(String capturePath) {
        // No SDK call is made here, so no listener callback follows.
        LogUtils.e(TAG, "unsupport method: shareToFacebook");
    }

    /**
     * 显示自定义的客服。
     *
     * @param chatInfo 聊天信息，仅输出到日志。
     */
    public void showCustomService(String chatInfo) {
        LogUtils.d(TAG, "show custom service:" + chatInfo);
        // The bundle is passed empty; chatInfo only reaches the log.
        Bundle bundle = new Bundle();
        LilithSDK.getInstance(LilithUILessDomestic.class).showConversation(activity, bundle);
    }

    /**
     * 获取渠道ID。
     */
    public String getChannelID() {
        // Each getter below follows the same steps: query, log, then replace null with "" so the
        // caller gets a non-null string.
        String channel = AppUtils.getChannelID(activity);
        LogUtils.d(TAG, "get channel id:" + channel);
        return channel == null ? "" : channel;
    }

    /**
     * 获取游戏名称。
     */
    public String getAppName() {
        String appName = AppUtils.getAppName(activity);
        LogUtils.d(TAG, "get app name:" + appName);
        return appName == null ? "" : appName;
    }

    /**
     * 获取应用ID。
     */
    public String getAppID() {
        // Reads the configured app id with "" as the fallback value; the null check on the result
        // still applies.
        String appID = AppUtils.getConfigValue(activity, "lilith_sdk_app_id", "");
        LogUtils.d(TAG, "get app id:" + appID);
        return appID == null ? "" : appID;
    }

    /**
     * 返回Game ID。
     */
    public String getGameID() {
        String gameId = AppUtils.getGameID(activity);
        LogUtils.d(TAG, "get game id:" + gameId);
        return gameId == null ? "" : gameId;
    }

    /**
     * 返回用户Android设备的ID。
     */
    public String getAndroidId() {
        String androidId = DeviceUtils.getAndroidId(activity);
        LogUtils.d(TAG, "get android id:" + androidId);
        return androidId == null ? "" : androidId;
    }

    /**
     * 返回用户OS版本号。
     */
    public String getOSVersion() {
        // Neither this getter nor getDeviceModel uses the activity, so both work before
        // setActivity has been called.
        String osVersion = DeviceUtils.getOSVersion();
        LogUtils.d(TAG, "get OS version:" + osVersion);
        return osVersion == null ? "" : osVersion;
    }

    /**
     * 返回设备型号。
     */
    public String getDeviceModel() {
        String deviceModel = DeviceUtils.getDeviceModel();
        LogUtils.d(TAG, "get device model:" + deviceModel);
        return deviceModel == null ? "" : deviceModel;
    }

    /**
     * 返回GoogleAdId。
     */
    public String getGoogleAdId() {
        String adId = DeviceUtils.getGoogleAdId(activity);
        LogUtils.d(TAG, "get google adId:" + adId);
        return adId == null ? "" : adId;
    }

    /**
     * 上报resume事件。
     */
    public void reportResume() {
        LogUtils.d(TAG, "report resume");
        // Uses the stored activity, so setActivity must have run first.
        LilithSDK.getInstance(LilithUILessDomestic.class).reportResume(activity);
    }

    /**
     * 上报pause事件。
     */
    public void reportPause() {
        LogUtils.d(TAG, "report pause");
        LilithSDK.getInstance(LilithUILessDomestic.class).reportPause(activity);
    }

    /**
     * 上报支付相关的事件。
     *
     * @param revenue 支付的总金额。
     */
    public void reportWithRevenue(double revenue) {
        String token = "";
        LogUtils.d(TAG, "report with revenue, token:" + token + ",revenue:" + revenue);
        // The event name and the currency code "CNY" are fixed; revenue is forwarded exactly as
        // the caller gives it.
        LilithSDK.getInstance(LilithUILessDomestic.class).reportWithRevenue("Purchase", token, "CNY", revenue);
    }

    /**
     * 上报角色创建事件。
     *
     * @param realmID 服务器ID。
     * @param userID  用户ID。
     * @param jsdata  附加数据。
     */
    public void reportRoleCreation(String realmID, String userID, String jsdata) {
        String token = "fw9kp0";
        LogUtils.d(TAG, "report role creation, token:" + token + ",realmID:" + realmID + ",userID:" + userID + ",jsdata:" + jsdata);
        // Each report call pairs an event name with a fixed token and a three-slot array; here the
        // slots are realmID, userID, jsdata.
        LilithSDK.getInstance(LilithUILessDomestic.class).report("role_create", token, new String[]{realmID, userID, jsdata});
    }

    /**
     * 上报角色升级事件。
     *
     * @param newLevel 新的等级。
     * @param jsdata   附加数据。
     */
    public void reportRoleLevelUp(String newLevel, String jsdata) {
        String token = "2lbso0";
        LogUtils.d(TAG, "report role levelup, token:" + token + ",newLevel:" + newLevel + ",jsdata:" + jsdata);
        // Level-up has no second value, so an empty string fills the middle slot to keep the
        // three-slot layout.
        LilithSDK.getInstance(LilithUILessDomestic.class).report("role_levelup", token, new String[]{newLevel, "", jsdata});
    }

    /**
     * 上报角色登录事件。
     *
     * @param realmID 服务器ID。
     * @param userID  用户ID。
     * @param jsdata  附加数据。
     */
    public void reportRoleLogin(String realmID, String userID, String jsdata) {
        String token = "6s6124";
        LogUtils.d(TAG, "report role login, token:" + token + ",realmID:" + realmID + ",userID:" + userID + ",jsdata:" + jsdata);
        LilithSDK.getInstance(LilithUILessDomestic.class).report("role_login", token, new String[]{realmID, userID, jsdata});
    }

    /**
     * 上报教程完成事件。
     *
     * @param jsdata 附加数据。
     */
    public void reportTutorialComplete(String jsdata) {
        String token = "";
        LogUtils.d(TAG, "report tutorial complete, token:" + token + ",jsdata:" + jsdata);
        // The first slot is always the constant "success", and jsdata goes in the third slot.
        LilithSDK.getInstance(LilithUILessDomestic.class).report("tutorial_complete", token, new String[]{"success", "", jsdata});
    }

    /**
     * 上报用户注册完成事件。
     *
     * @param authName 认证名称。
     * @param jsdata   附加数据。
     */
    public void reportRegistrationComplete(String authName, String jsdata) {
        String token = "";
        LogUtils.d(TAG, "report registration complete, token:" + token + ",authName:" + authName + ",jsdata:" + jsdata);
        // The layout is authName, empty middle slot, jsdata.
        LilithSDK.getInstance(LilithUILessDomestic.class).report("completed_registration", token, new String[]{authName, "", jsdata});
    }

    /**
     * 海外付款（不支持，仅输出日志）。
     *
     * @param productId      商品Id。
     * @param expandedParams 扩展参数。
     */
    public void startPayAbroad(String productId, String expandedParams) {
        // No SDK call is made here, so onPayFinish never fires for this path.
        LogUtils.e(TAG, "unsupport method: StartPayAbroad");
    }

    /**
     * 启动国内付款方法。
     *
     * @param productPrice   商品价格。
     * @param productName    商品名称。
     * @param productDesc    商品描述。
     * @param expandedParams 扩展参数。
     */
    public void startPayDomestic(int productPrice, String productName, String productDesc, String expandedParams) {
        LogUtils.d(TAG, "start pay domestic, value:" + productPrice + ",name:" + productName + ",desc:" + productDesc + ",context:" + expandedParams);
        // The price int is forwarded unchanged; the result arrives through the observer's
        // onPayFinish, which passes the pay type on as a string.
        LilithSDK.getInstance(LilithUILessDomestic.class).startPay(activity, productPrice, productName, productDesc, expandedParams);
    }

    /**
     * 海外交易查询（不支持，仅输出日志）。
     *
     * @param jsonItemIdLists 产品Id列表需要JSON字符串格式。
     */
    public void startQueryPaymentItemsAbroad(String jsonItemIdLists) {
        LogUtils.e(TAG, "unsupport method: startQueryPaymentAbroad");
    }

    /**
     * 国内交易查询（不支持，仅输出日志）。
     *
     * @param jsonItemIdLists 产品Id列表需要JSON字符串格式。
     */
    public void startQueryPaymentItemsDomestic(String jsonItemIdLists) {
        // Like the abroad variant, this only logs, so no query callback follows.
        LogUtils.e(TAG, "unsupport method: startQueryPaymentDomestic");
    }

    /**
     * FaceBook应用邀请（不支持，仅输出日志）。
     *
     * @param previewUrl 预览图链接。
     * @param desc       描述。
     */
    public void facebookAppInvite(String previewUrl, String desc) {
        LogUtils.e(TAG, "unsupport method: facebookAppInvite");
    }

    /**
     * FaceBook点击喜欢（不支持，仅输出日志）。
     *
     * @param url FaceBook网页链接。
     */
    public void facebookLike(String url) {
        LogUtils.e(TAG, "unsupport method: facebookLike");
    }

    /**
     * FaceBook网页分享（不支持，仅输出日志）。
     *
     * @param url        分享到网页链接。
     * @param previewUrl 预览图链接。
     * @param title      标题。
     * @param desc       描述。
     */
    public void facebookShareUrl(String url, String previewUrl, String title, String desc) {
        // No SDK call is made; like the other Facebook methods, it only logs an error.
        LogUtils.e(TAG, "unsupport method: facebookShareUrl");
    }

    /**
     * Every override logs the event, then, if a listener is set, forwards it with a null token or
     * item id replaced by "" and the enum mapped to a string.
     */
    private UILessSDKObserver observer = new UILessSDKObserver() {
        @Override
        public void onLoginFinish(final long uid, final String token, final LoginType loginType) {
            // A null loginType logs as -1 instead of throwing; the token is concatenated as is, so
            // a null token logs as "null".
            String info = "login finish: appUid = " + uid + ",appToken = " + token + ",loginType = " + (loginType == null ? -1 : loginType.getLoginType());
            LogUtils.d(TAG, info);

            if (listener != null) {
                // For example, TYPE_WECHAT_LOGIN is forwarded as "wechat", and null or an unmapped
                // type is forwarded as "".
                listener.onLoginFinish(uid, token == null ? "" : token, loginTypeEnum2Str(loginType));
            }
        }

        @Override
        public void onLoginFailed(LoginType loginType, int code) {
            String info = "login failed: loginType = " + (loginType == null ? -1 : loginType.getLoginType()) + ",errCode = " + code;
            LogUtils.d(TAG, info);

            if (listener != null) {
                // Failure callbacks carry no token, only the mapped type string and the SDK error
                // code.
                listener.onLoginFailed(loginTypeEnum2Str(loginType), code);
            }
        }

        @Override
        public void onBindFinish(final boolean success, long uid, String token, LoginType loginType) {
            String info = "bind finish: success = " + success + ",appUid = " + uid + ",appToken = " + token + ",loginType = " + (loginType == null ? -1 : loginType.getLoginType());
            LogUtils.d(TAG, info);

            if (listener != null) {
                // The success flag is passed through as is, and uid and token are forwarded even
                // when success is false.
                listener.onBindFinish(success, uid, token == null ? "" : token, loginTypeEnum2Str(loginType));
            }
        }

        @Override
        public void onSwitchAccountFinish(long uid, String token, LoginType loginType) {
            String info = "switch account finish: appUid = " + uid + ",appToken = " + token + ",loginType = " + (loginType == null ? -1 : loginType.getLoginType());
            LogUtils.d(TAG, info);

            if (listener != null) {
                listener.onSwitchAccountFinish(uid, token == null ? "" : token, loginTypeEnum2Str(loginType));
            }
        }

        @Override
        public void onSwitchAccountFailed(LoginType loginType, int code) {
            String info = "switch account failed: loginType = " + (loginType == null ? -1 : loginType.getLoginType()) + ",errCode = " + code;
            LogUtils.d(TAG, info);

            if (listener != null) {
                listener.onSwitchAccountFailed(loginTypeEnum2Str(loginType), code);
            }
        }

        @Override
        public void onPayFinish(boolean success, int price, String itemID, PayType payType) {
            // A null payType logs as -1.
            String info = "pay finish: success = " + success + ",price = " + price + ",itemID = " + itemID + ",paytype = " + (payType == null ? -1 : payType.getPayType());
            LogUtils.d(TAG, info);

            if (listener != null) {
                // For example, TYPE_ALI is forwarded as "ali", and null or an unmapped pay type is
                // forwarded as "".
                listener.onPayFinish(success, price, itemID == null ? "" : itemID, payTypeEnum2Str(payType));
            }
        }

        @Override
        public void onIdentified() {
            String info = "identified success";
            LogUtils.d(TAG, info);

            if (listener != null) {
                listener.onIdentified();
            }
        }
    };

    /**
     * Runs once, from getInstance. The notification listener reads the listener field only when a
     * count arrives, so a listener set after construction still receives counts.
     */
    private LilithSDKProxy() {
        CustomerServiceInterface.CustomerServiceListener cl =
                new CustomerServiceInterface.CustomerServiceListener() {
                    @Override
                    public void onReceiveNotification(int msgCount) {
                        String info = "receive notification: count = " + msgCount;
                        LogUtils.d(TAG, info);

                        if (listener != null) {
                            listener.onReceiveNotification(msgCount);
                        }
                    }
                };

        // Registered in the constructor instead of in initObserver, so deinitObserver does not
        // remove it.
        LilithSDK.getInstance(LilithUILessDomestic.class).setCustomerServiceListener(cl);
    }

    /**
     * Maps each known login type to the same lowercase string that startLogin documents; null or
     * unmatched input gives "", so the listener never receives a null login type.
     */
    private String loginTypeEnum2Str(LoginType loginType) {
        return (loginType == LoginType.TYPE_QUICK_LOGIN ? "quick" :
                loginType == LoginType.TYPE_LILITH_LOGIN ? "lilith" :
                        loginType == LoginType.TYPE_MOBILE_LOGIN ? "mobile" :
                                loginType == LoginType.TYPE_FACEBOOK_LOGIN ? "facebook" :
                                        loginType == LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN ? "googleplus" :
                                                loginType == LoginType.TYPE_WECHAT_LOGIN ? "wechat" :
                                                        loginType == LoginType.TYPE_QQ_LOGIN ? "qq" :
                                                                loginType == LoginType.TYPE_AUTO_LOGIN ? "auto" :
                                                                        loginType == LoginType.TYPE_VK_LOGIN ? "vk" :
                                                                                loginType == LoginType.TYPE_GOOGLE_LOGIN ? "google" : "");
    }

    /**
     * Inverse of loginTypeEnum2Str. Matching is case-sensitive, for example "QQ" does not match
     * "qq", and null or unknown input returns null.
     */
    private LoginType loginTypeStr2Enum(String loginType) {
        return ("quick".equals(loginType) ? LoginType.TYPE_QUICK_LOGIN :
                "lilith".equals(loginType) ? LoginType.TYPE_LILITH_LOGIN :
                        "mobile".equals(loginType) ? LoginType.TYPE_MOBILE_LOGIN :
                                "facebook".equals(loginType) ? LoginType.TYPE_FACEBOOK_LOGIN :
                                        "googleplus".equals(loginType) ? LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN :
                                                "wechat".equals(loginType) ? LoginType.TYPE_WECHAT_LOGIN :
                                                        "qq".equals(loginType) ? LoginType.TYPE_QQ_LOGIN :
                                                                "auto".equals(loginType) ? LoginType.TYPE_AUTO_LOGIN :
                                                                        "vk".equals(loginType) ? LoginType.TYPE_VK_LOGIN :
                                                                                "google".equals(loginType) ? LoginType.TYPE_GOOGLE_LOGIN : null);
    }

    /**
     * Maps the six known pay types to lowercase strings; null or unmatched input gives "".
     */
    private String payTypeEnum2Str(PayType payType) {
        return (payType == PayType.TYPE_GOOGLE ? "google" :
                payType == PayType.TYPE_ALI ? "ali" :
                        payType == PayType.TYPE_WECHAT ? "wechat" :
                                payType == PayType.TYPE_UNION ? "union" :
                                        payType == PayType.TYPE_PLAY_PHONE ? "playphone" :
                                                payType == PayType.TYPE_MY_CARD ? "mycard" : "");
    }

    /**
     * Inverse of payTypeEnum2Str: a case-sensitive match that returns null for null or unknown
     * input.
     */
    private PayType payTypeStr2Enum(String payType) {
        return ("google".equals(payType) ? PayType.TYPE_GOOGLE :
                "ali".equals(payType) ? PayType.TYPE_ALI :
                        "wechat".equals(payType) ? PayType.TYPE_WECHAT :
                                "union".equals(payType) ? PayType.TYPE_UNION :
                                        "playphone".equals(payType) ? PayType.TYPE_PLAY_PHONE :
                                                "mycard".equals(payType) ? PayType.TYPE_MY_CARD : null);
    }
}
