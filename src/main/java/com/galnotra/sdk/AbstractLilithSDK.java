/*
 * Routes the SDK's public calls to a region-specific implementation chosen at runtime.
 * attachApplication stores the Application weakly, reads a boolean configuration flag, and
 * reflectively creates either the abroad or the domestic proxy class, handing it this object as
 * caller. Nearly every override then passes its arguments unchanged to that proxy and silently
 * does nothing when the proxy is null. As a result, calls made before attachApplication, or after
 * a failed load, are dropped, and the boolean queries return false. Commands are the exception:
 * executeCommand answers "test" itself and hands anything else to a CommandExecutor that holds
 * this object weakly.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public abstract class AbstractLilithSDK extends LilithSDKInterface {

    private static final String TAG = "AbstractLilithSDK";

    /**
     * Held weakly so this object does not keep the Application alive. Once the Application is
     * collected, getApplication returns null, and getAppContext and setLocale stop having any
     * effect.
     */
    private WeakReference<Application> applicationRef;

    /**
     * Assigned only inside initProxy. It stays null when attachApplication never received a
     * non-null Application, or when the proxy class could not be loaded or created. Every
     * forwarding method below checks it before use.
     */
    private LilithSDKProxy proxy;

    /**
     * Defaults to false and is only read from configuration inside initProxy. Before
     * attachApplication it therefore says nothing about the real region.
     */
    private boolean foreign = false;

    public boolean isForeign() {
        return foreign;
    }

    /**
     * Created eagerly, so command handling does not depend on a proxy existing. The executor keeps
     * only a weak reference back to this object.
     */
    private final CommandExecutor commandExecutor = new CommandExecutor(this);

    /**
     * A null Application is ignored, which leaves any earlier reference and proxy in place.
     * Calling again with another Application replaces the reference and, if the new load succeeds,
     * the proxy as well.
     */
    protected void attachApplication(Application application) {
        if (application != null) {
            this.applicationRef = new WeakReference<>(application);
            Context context = getAppContext();
            if (context != null) {
                initProxy(context);
            }
        }
    }

    /**
     * Runs onCreateInternal, whose body is empty, so this call changes no state in this class.
     */
    protected void init2() {
        onCreateInternal();
    }

    public Application getApplication() {
        return this.applicationRef == null ? null : applicationRef.get();
    }

    /**
     * Returns the application-level context rather than the Application itself. Returns null when
     * nothing is attached or the Application has been collected.
     */
    protected Context getAppContext() {
        Application application = getApplication();
        return application != null ? application.getApplicationContext() : null;
    }

    private void initProxy(Context context) {
        if (context != null) {
            // The configuration flag picks the proxy class below. With the default of false, the
            // domestic proxy is loaded.
            foreign = AppUtils.getConfigValue(context, "lilith_sdk_is_foreign", false);
            try {
                String proxyClassName;
                if (foreign) {
                    proxyClassName = "com.galnotra.sdk.abroad.LilithSDKAbroadProxy";
                } else {
                    proxyClassName = "com.galnotra.sdk.domestic.LilithSDKDomesticProxy";
                }

                Class<LilithSDKInterface> proxyInterface = LilithSDKInterface.class;
                Class<?> proxyClass = Class.forName(proxyClassName);

                // A loaded class that does not implement the SDK interface is skipped without
                // error, and proxy keeps its previous value.
                if (proxyInterface.isAssignableFrom(proxyClass)) {
                    // Built through the no-argument constructor, so each proxy class needs one
                    // that is accessible.
                    this.proxy = (LilithSDKProxy) proxyClass.newInstance();
                    // Gives the proxy this object before any call is forwarded, so the proxy can
                    // call back into the SDK.
                    this.proxy.setCaller(this);
                }
            } catch (Exception e) {
                // A class missing from the classpath, or any failure while creating the instance,
                // ends here. It is only logged, so the SDK keeps running with every proxied call
                // becoming a no-op.
                LogUtils.w(TAG, "warning:", e);
            }
        }
    }

    private void onCreateInternal() {
    }

    /**
     * Changes the locale on the application's shared Resources in place. A null locale, or a
     * missing context, Resources or Configuration, makes the call do nothing.
     */
    public void setLocale(Locale locale) {
        if (locale != null) {
            Context context = getAppContext();
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    Configuration configuration = resources.getConfiguration();
                    if (configuration != null) {
                        configuration.locale = locale;
                        // Setting the field alone is not enough; updateConfiguration pushes the
                        // changed configuration, together with the current display metrics, back
                        // into the Resources.
                        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                    }
                }
            }
        }
    }

    /**
     * Like every forwarding method below, this one passes its arguments through untouched and
     * drops the call without any signal when no proxy exists.
     */
    @Override
    public void startLogin(Activity activity) {
        if (proxy != null) {
            proxy.startLogin(activity);
        }
    }

    @Override
    public void startLogin(Activity activity, int direction) {
        if (proxy != null) {
            proxy.startLogin(activity, direction);
        }
    }

    @Override
    public void startLogin(Activity activity, LoginType prefer) {
        if (proxy != null) {
            proxy.startLogin(activity, prefer);
        }
    }

    @Override
    public void startProtocolView(Activity activity) {
        if (proxy != null) {
            proxy.startProtocolView(activity);
        }
    }

    @Override
    public void setDefaultLoginBackground(@DrawableRes int resource) {
        if (proxy != null) {
            proxy.setDefaultLoginBackground(resource);
        }
    }

    // 查询所有商品
    @Override
    public void querySkuItemDetails(String[] itemIds, SDKRemoteCallback callback) {
        // Without a proxy, the callback is never invoked, so a caller waiting on it receives
        // nothing at all, not even an error.
        if (proxy != null) {
            proxy.querySkuItemDetails(itemIds, callback);
        }
    }

    @Override
    public void startPay(Activity activity, String productId, String extra) {
        if (proxy != null) {
            proxy.startPay(activity, productId, extra);
        }
    }

    @Override
    public void startPaySubscription(Activity activity, String productId, String extra) {
        if (proxy != null) {
            proxy.startPaySubscription(activity, productId, extra);
        }
    }

    /**
     * These overloads differ only in the arguments they carry. What channel means, and how the
     * price is used, is decided by the proxy.
     */
    @Override
    public void startPay(Activity activity, int channel, String productId,
                         String productName, String extra) {
        if (proxy != null) {
            proxy.startPay(activity, channel, productId, productName, extra);
        }
    }

    @Override
    public void startPay(Activity activity, int channel, String productId, String productName,
                         String productPrice, String extra) {
        if (proxy != null) {
            proxy.startPay(activity, channel, productId, productName, productPrice, extra);
        }
    }

    @Override
    public void startSwitchAccount(Activity activity) {
        if (proxy != null) {
            proxy.startSwitchAccount(activity);
        }
    }

    @Override
    public void startSwitchAccount(Activity activity, LoginType prefer) {
        if (proxy != null) {
            proxy.startSwitchAccount(activity, prefer);
        }
    }

    @Override
    public void startAssociatePhone(Activity activity) {
        if (proxy != null) {
            proxy.startAssociatePhone(activity);
        }
    }

    @Override
    public void quit(Activity activity) {
        if (proxy != null) {
            proxy.quit(activity);
        }
    }

    @Override
    public void bindLogin(Activity activity, LoginType loginType) {
        if (proxy != null) {
            proxy.bindLogin(activity, loginType);
        }
    }

    @Override
    public void unBind(Activity activity, LoginType loginType) {
        if (proxy != null) {
            proxy.unBind(activity, loginType);
        }
    }

    /**
     * 通过手机号关联发送验证码
     *
     * @param phoneNumber 手机号
     * @param callback    网络结果回调
     */
    @Override
    public void sendAssociatePhoneNumberVerifyCode(final String phoneNumber,
                                                   final SDKRemoteCallback callback) {
        // As with the other callback-taking methods, a missing proxy means the callback never
        // fires.
        if (proxy != null) {
            proxy.sendAssociatePhoneNumberVerifyCode(phoneNumber, callback);
        }
    }

    /**
     * 通过手机号关联
     *
     * @param phoneNumber 手机号
     * @param verifyCode  验证码
     * @param callback    网络结果回调
     */
    @Override
    public void associatePhoneNumber(final String phoneNumber, final String verifyCode,
                                     final SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.associatePhoneNumber(phoneNumber, verifyCode, callback);
        }
    }

    /**
     * 通过邮箱关联账号（邮箱注册）
     * @param email         邮箱
     * @param verifyCode    验证码
     * @param callback      网络结果回调
     */
    @Override
    public void associateEmail(final String email, final String verifyCode,
                               final SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.associateEmail(email, verifyCode, callback);
        }
    }

    /**
     * 通过邮箱关联发送验证码
     *
     * @param email         邮箱地址
     * @param callback      网络结果回调
     */
    @Override
    public void sendAssociateEmailVerifyCode(final String email, final SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.sendAssociateEmailVerifyCode(email, callback);
        }
    }

    /**
     * 通过手机号解除关联
     *
     * @param phoneNumber 手机号
     * @param callback    网络结果回调
     */
    @Override
    public void dissociatePhone(final String phoneNumber, final SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.dissociatePhone(phoneNumber, callback);
        }
    }

    /**
     * 通过邮箱解除关联
     * @param password      验证密码
     * @param callback      网络结果回调
     */
    @Override
    public void dissociateEmail(final String password, final SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.dissociateEmail(password, callback);
        }
    }

    @Override
    public void facebookLike(Activity activity, String likeUrl){
        if (proxy != null) {
            proxy.facebookLike(activity, likeUrl);
        }
    }

    @Override
    public void facebookLike(Activity activity, String likeUrl, SDKRemoteCallback callback){
        // The overloads with and without a callback reach separate proxy methods. Only the
        // callback variants can report success or failure back to the caller.
        if (proxy != null) {
            proxy.facebookLike(activity, likeUrl, callback);
        }
    }

    @Override
    public void facebookLikeWithBrowser(Activity activity, String likeUrl){
        if (proxy != null) {
            proxy.facebookLikeWithBrowser(activity, likeUrl);
        }
    }

    @Override
    public void facebookSharePhoto(Activity activity) {
        if (proxy != null) {
            proxy.facebookSharePhoto(activity);
        }
    }

    @Override
    public void facebookSharePhoto(Activity activity, SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.facebookSharePhoto(activity, callback);
        }
    }

    @Override
    public void facebookSharePhoto(Activity activity, String imagePath) {
        if (proxy != null) {
            proxy.facebookSharePhoto(activity, imagePath);
        }
    }

    @Override
    public void facebookSharePhoto(Activity activity, String imagePath, SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.facebookSharePhoto(activity, imagePath, callback);
        }
    }

    @Override
    public void facebookShareLink(Activity activity, @NonNull String link, @Nullable String previewImg, @Nullable String title,
                                  @Nullable String description) {
        if (proxy != null) {
            proxy.facebookShareLink(activity, link, previewImg, title, description);
        }
    }

    @Override
    public void facebookShareLink(Activity activity, @NonNull String link, @Nullable String previewImg, @Nullable String title,
                                  @Nullable String description, SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.facebookShareLink(activity, link, previewImg, title, description, callback);
        }
    }

    @Override
    public void facebookAppInvite(Activity activity, String appLinkUrl, SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.facebookAppInvite(activity, appLinkUrl, callback);
        }
    }

    @Override
    public void facebookGameRequest(Activity activity, String message, String title, String actionType,
                                    String objectId, int recipients, SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.facebookGameRequest(activity, message, title, actionType, objectId, recipients, callback);
        }
    }

    @Override
    public void facebookPullGameRequests(String receiverId, int requestCount, SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.facebookPullGameRequests(receiverId, requestCount, callback);
        }
    }

    @Override
    public void facebookQueryFriends(Activity activity, LilithSDKInterface.QueryFriendsCallback callback) {
        if (proxy != null) {
            proxy.facebookQueryFriends(activity, callback);
        }
    }

    @Override
    public void wechatSharePhoto(Activity activity, int scene) {
        if (proxy != null) {
            proxy.wechatSharePhoto(activity, scene);
        }
    }

    @Override
    public void wechatSharePhoto(Activity activity, int scene, String url) {
        if (proxy != null) {
            proxy.wechatSharePhoto(activity, scene, url);
        }
    }

    @Override
    public void wechatShareText(Activity activity, String title, String description, String content, int scene) {
        if (proxy != null) {
            proxy.wechatShareText(activity, title, description, content, scene);
        }
    }

    @Override
    public void wechatShareVideo(Activity activity, String title, String description, String url, int scene) {
        if (proxy != null) {
            proxy.wechatShareVideo(activity, title, description, url, scene);
        }
    }

    @Override
    public void wechatShareUrl(Activity activity, String title, String description, String url, int scene) {
        if (proxy != null) {
            proxy.wechatShareUrl(activity, title, description, url, scene);
        }
    }

    @Override
    public void wechatSharePhoto(Activity activity, int scene, SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.wechatSharePhoto(activity, scene, callback);
        }
    }

    @Override
    public void wechatSharePhoto(Activity activity, int scene, String url, SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.wechatSharePhoto(activity, scene, url, callback);
        }
    }

    @Override
    public void wechatShareText(Activity activity, String title, String description, String content, int scene, SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.wechatShareText(activity, title, description, content, scene, callback);
        }
    }

    @Override
    public void wechatShareVideo(Activity activity, String title, String description, String url, int scene, SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.wechatShareVideo(activity, title, description, url, scene, callback);
        }
    }

    @Override
    public void wechatShareUrl(Activity activity, String title, String description, String url, int scene, SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.wechatShareUrl(activity, title, description, url, scene, callback);
        }
    }


    @Override
    public void qqShareApp(Activity activity, String title, String description, String url, String image, int cflag, SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.qqShareApp(activity, title, description, url, image, cflag, callback);
        }
    }


    @Override
    public void qqSharePhoto(Activity activity, String url, String appName, int cflag, SDKRemoteCallback callback) {
        if (proxy != null) {
            proxy.qqSharePhoto(activity, url, appName, cflag, callback);
        }
    }


    @Override
    public void qqShareDefault(Activity activity, String title, String description, String url, String image, String cshareParams, int cflag, SDKRemoteCallback callback){
        if (proxy != null) {
            proxy.qqShareDefault(activity, title, description, url, image, cshareParams, cflag, callback);
        }
    }

    @Override
    public void qqShareQZONE(Activity activity, String title, String description, String url, ArrayList<String> imageList, SDKRemoteCallback callback){
        if (proxy != null) {
            proxy.qqShareQZONE(activity, title, description, url, imageList, callback);
        }
    }

    @Override
    public void acquireThirdPartyUserInfo(LoginType account, SDKRemoteCallback callback){
        if (proxy != null) {
            proxy.acquireThirdPartyUserInfo(account, callback);
        }
    }


    @Override
    public void startIdCertification(Activity activity) {
        if (proxy != null) {
            proxy.startIdCertification(activity);
        }
    }
    /**
     * Every command is logged first, including empty ones. An empty or null cmd returns null
     * without touching the callback. The value returned for other commands is whatever the
     * executor returns.
     */
    @Override
    public String executeCommand(Activity activity, String cmd, String params, LilithSDK.CommandExecuteCallback callback) {
        LogUtils.i(TAG, String.format("executing command %s with args %s", cmd, params));
        if (!TextUtils.isEmpty(cmd)) {
            // The "test" command is answered locally and also returns null. For example, cmd
            // "test" with params "{}" sends "testing command:test, args:{}" to the callback.
            if ("test".equals(cmd)) {
                if (callback != null) {
                    callback.onCallback(cmd, params, String.format("testing command:%s, args:%s", cmd, params));
                }
            } else {
                return commandExecutor.handleCommand(activity, cmd, params, callback);
            }
        }
        return null;
    }

    @Override
    public void reportOnCreate(Activity activity) {
        if (proxy != null) {
            proxy.reportOnCreate(activity);
        }
    }

    @Override
    public void reportStart(Activity activity) {
        if (proxy != null) {
            proxy.reportStart(activity);
        }
    }

    @Override
    public void reportStop(Activity activity) {
        if (proxy != null) {
            proxy.reportStop(activity);
        }
    }

    @Override
    public void reportResume(Activity activity) {
        if (proxy != null) {
            proxy.reportResume(activity);
        }
    }

    @Override
    public void reportPause(Activity activity) {
        if (proxy != null) {
            proxy.reportPause(activity);
        }
    }

    @Override
    public void reportOnNewIntent(Activity activity, Intent intent) {
        if (proxy != null) {
            proxy.reportOnNewIntent(activity, intent);
        }
    }

    @Override
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        if (proxy != null) {
            proxy.reportKeyUpEvent(activity, keyCode, event);
        }
    }

    @Override
    public void updateAliAccountInfo(Activity activity) {
        if (proxy != null) {
            proxy.updateAliAccountInfo(activity);
        }
    }

    @Override
    public boolean isWechatInstalled() {
        // Returns false both when the app is absent and when no proxy exists, so callers cannot
        // tell those cases apart.
        return this.proxy != null && this.proxy.isWechatInstalled();
    }

    @Override
    public boolean isQQInstalled() {
        return this.proxy != null && this.proxy.isQQInstalled();
    }

    /**
     * Implemented by proxy classes so initProxy can pass them the SDK instance after reflective
     * construction.
     */
    public interface ProxyCaller {
        void setCaller(AbstractLilithSDK caller);
    }

    /**
     * Three alert levels, each carrying an account id and an amount. The notify methods below send
     * each level to the matching method on the proxy.
     */
    public interface EarningAlertListener {
        void onEarningNormalAlert(long accountId, long amount);
        void onEarningHalfedAlert(long accountId, long amount);
        void onEarningClearedAlert(long accountId, long amount);
    }

    /**
     * Protected so subclasses can raise alerts. When no proxy exists, the alert is dropped.
     */
    protected void notifyEarningNormal(long accountId, long amount) {
        if (proxy != null) {
            proxy.onEarningNormalAlert(accountId, amount);
        }
    }

    protected void notifyEarningHalfed(long accountId, long amount) {
        if (proxy != null) {
            proxy.onEarningHalfedAlert(accountId, amount);
        }
    }

    protected void notifyEarningCleared(long accountId, long amount) {
        if (proxy != null) {
            proxy.onEarningClearedAlert(accountId, amount);
        }
    }

    /**
     * Subclasses supply the remote service. This class never calls it itself.
     */
    public abstract RemoteService getRemoteService();
}
