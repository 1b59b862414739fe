/*
 * Declares the whole public SDK surface (login, payment, account binding, event reporting, social
 * sharing, third-party sign-in and achievements) as concrete methods whose bodies all throw
 * LilithSDKException. A subclass overrides only what its platform supports, so a call to anything
 * left alone fails at runtime instead of silently doing nothing. LilithSDKProxy is such a
 * subclass; it swaps the lifecycle report hooks for no-ops and fills in a few helpers.
 * QueryFriendsCallback turns the Bundle-based SDKRemoteCallback result into typed arguments.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.galnotra.sdk.base.model.ThirdPartyUserInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.exception.LilithSDKException;

import java.util.ArrayList;

/**
 * 框架对外SDK接口
 */
public abstract class LilithSDKInterface {

    /**
     * 调用登录接口
     *
     * @param activity 登录操作的Activity
     */
    public void startLogin(Activity activity){
        // No throws clause is declared, so LilithSDKException must be unchecked: callers compile
        // without handling it and the failure surfaces only at runtime.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 调用登录接口, 附带 requestCode
     */
    public void startLogin(Activity activity,int requestCode){
        // Overloads do not delegate to one another here, so overriding one startLogin variant
        // leaves the other two still throwing; each needs its own override.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 调用登录接口, 指定登录类型
     *
     * @param activity 登录操作的Activity
     * @param loginType 登录类型
     */
    public void startLogin(Activity activity, LoginType loginType){
        // Same rule as the other startLogin overloads: it throws until a subclass overrides this
        // exact signature.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 设置SDK登录界面背景
     */
    public void setDefaultLoginBackground(@DrawableRes int resId){
        // @DrawableRes is a lint hint that resId must be a drawable resource id; nothing is stored
        // by the base body.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 调用支付接口
     *
     * @param activity 使用支付接口的Activity
     * @param skuId     计费点的SkuId
     * @param lgOrderId 商品订单号
     */
    public void startPay(Activity activity, String skuId, String lgOrderId){
        // Three-argument purchase call with no type or payload; the longer startPay overloads
        // below are separate methods, not fallbacks to this one.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 调用订阅支付接口
     *
     * @param activity  使用订阅支付接口的Activity
     * @param skuId     订阅计费点的SkuId
     * @param lgOrderId 商品订单号
     */
    public void startPaySubscription(Activity activity, String skuId, String lgOrderId){
        // Shares startPay's parameter shape but is a distinct method, so overriding startPay alone
        // does not make subscriptions work.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 显示协议界面
     */
    public void startProtocolView(Activity activity){
        // Base body throws; a subclass that shows the protocol screen must override it.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 查询商品铭细
     */
    public void querySkuItemDetails(String[] skuIds, SDKRemoteCallback remoteCallback){
        // Returns nothing, so any sku detail result can reach the caller only through
        // remoteCallback.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 调用支付
     */
    public void startPay(Activity activity, int type, String skuId, String lgOrderId, String serverId, String payLoad){
        // Six-argument purchase adds type, serverId and payLoad on top of the three-argument form.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 调用支付
     */
    public void startPay(
            Activity activity, int type, String skuId, String lgOrderId, String payLoad) {
        // Five-argument purchase is the six-argument form without serverId; Java picks it for
        // calls whose argument count is five.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 调用切换帐号接口
     *
     * @param activity 登录/注册的Activity
     */
    public void startSwitchAccount(Activity activity){
        // Account switch without a login type; the LoginType overload below must be overridden on
        // its own.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 切换帐号, 指定登录类型
     *
     * @param type 指定登录类型
     */
    public void startSwitchAccount(Activity activity, LoginType type){
        // Throws until overridden for this exact signature.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动手机关联
     */
    public void startAssociatePhone(Activity activity){
        // LilithSDKProxy overrides this to launch PhoneAssociateActivity, so only direct
        // subclasses of this class reach the throw.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void quit(Activity activity){
        // Base body throws; quit has no other overload to fall back on.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 绑定第三账号的接口
     * @param type 指定用什么第三方账号去绑定
     */
    public void bindLogin(Activity activity, LoginType type){
        // Binding takes a LoginType to choose which third-party account to link.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 解绑第三账号的接口
     * @param type 指定要解绑的第三方账号类型
     */
    public void unBind(Activity activity, LoginType type){
        // Mirrors bindLogin with the same LoginType choice.
        throw new LilithSDKException("Invalid method invocation...");

    }

    /**
     * 发送关联手机号码的验证码
     */
    public void sendAssociatePhoneNumberVerifyCode(String phoneNumber, SDKRemoteCallback callback){
        // Pairs with associatePhoneNumber, which takes the same phone number together with a
        // verifyCode.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 发送邮箱关联的验证码
     */
    public void sendAssociateEmailVerifyCode(String email, SDKRemoteCallback callback){
        // Pairs with associateEmail, which takes the same email together with a verifyCode.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 进行手机号码关联
     */
    public void associatePhoneNumber(String phoneNumber, String verifyCode, SDKRemoteCallback callback){
        // Result arrives through callback, not a return value.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 邮箱关联
     */
    public void associateEmail(String email, String verifyCode, SDKRemoteCallback callback){
        // Result arrives through callback, not a return value.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 进行手机号码解绑
     */
    public void dissociatePhone(String phoneNumber, SDKRemoteCallback callback){
        // Takes only the phone number, with no verifyCode, unlike associatePhoneNumber.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 邮箱解绑
     */
    public void dissociateEmail(String email, SDKRemoteCallback callback){
        // Takes only the email, with no verifyCode, unlike associateEmail.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 取出当前用户在SDK中的基本信息
     */
    public User queryCurrentUser(){
        // Return-valued queries also throw in the base rather than returning null, so a caller
        // can't mistake an unsupported query for having no user.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 取出当前用户的完整信息
     */
    public UserInfo queryCurrentUserInfo(){
        // Same throw-instead-of-null rule as queryCurrentUser.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 查询用户是否是新注册的
     */
    public boolean isCurrentUserNewReg(){
        // Throws rather than returning false, so an unsupported check is not read as a not-new
        // user.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 清除自动登录
     */
    public boolean clearAutoLogin(){
        // The boolean result is only produced by an override; the base never returns.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 基础事件上报
     */
    public boolean report(String event, String extra, String... attrs){
        // attrs is variadic, so callers may pass zero or more extra strings after extra.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 基础事件上报(指定该事件上报渠道)
     */
    public boolean report(int reportType, String event, String extra, String... attrs){
        // Overload resolution picks this form when the first argument is an int: report(1, "a",
        // "b") lands here while report("a", "b") goes to the String form.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 基础事件上报
     */
    public boolean reportWithRevenue(String event, String extra, String currency, double revenue, String... attrs){
        // Revenue is a double paired with a currency string; attrs is again variadic.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 基础事件上报(指定该事件上报渠道)
     */
    public boolean reportWithRevenue(int reportType, String event, String extra, String currency, double revenue, String... attrs){
        // Same int-first overload rule as report selects this form.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 通用上报
     */
    public boolean reportToLilith(String event, String... attrs){
        // Takes only event and varargs attrs, with no extra string.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 实时上报
     */
    public boolean reportToLilithImmediate(String event, String... attrs){
        // Same shape as reportToLilith; kept separate so a subclass can treat it differently.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 移动统计在Activity的resume状态
     */
    public void reportResume(Activity activity){
        // LilithSDKProxy replaces this and the other Activity lifecycle hooks below with no-ops,
        // so its subclasses may call them from every callback without an exception.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 移动统计在Activity的pause状态
     */
    public void reportPause(Activity activity){
        // No-op in LilithSDKProxy; throws only for other direct subclasses.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 移动统计Activity调用OnStart()
     */
    public void reportStart(Activity activity){
        // No-op in LilithSDKProxy; throws only for other direct subclasses.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 移动统计Activity调用OnCreate()
     */
    public void reportOnCreate(Activity activity){
        // No-op in LilithSDKProxy; throws only for other direct subclasses.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 移动统计Activity调用OnStop()
     */
    public void reportStop(Activity activity){
        // No-op in LilithSDKProxy; throws only for other direct subclasses.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 移动统计Activity调用OnNewIntent
     */
    public void reportOnNewIntent(Activity activity, Intent intent){
        // The Intent passed here is the one delivered to the Activity's onNewIntent.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 移动统计Activity调用OnKeyUp()
     */
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event){
        // keyCode and event are those the Activity received in onKeyUp.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookLike(Activity activity, String pageUrl){
        // Callback-less variant; the overload with SDKRemoteCallback below is a separate method.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookLike(Activity activity, String pageUrl, SDKRemoteCallback remoteCallback){
        // Same as the two-argument form plus a callback for the result.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookLikeWithBrowser(Activity activity, String pageUrl){
        // Separate entry point from facebookLike; overriding one does not cover the other.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookSharePhoto(Activity activity) {
        // Four facebookSharePhoto overloads follow, combining optional appName and callback; each
        // throws independently.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookSharePhoto(Activity activity, SDKRemoteCallback callback) {
        // Adds only a callback to the single-argument form.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookSharePhoto(Activity activity, String appName) {
        // Adds only appName to the single-argument form.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookSharePhoto(Activity activity, String appName, SDKRemoteCallback callback) {
        // Carries both appName and callback.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * facebook link share
     * @param facebookLink facebook share link
     * @param facebookTitle share link title
     * @param facebookContent share link content
     * @param facebookImgUrl img Url
     */
    public void facebookShareLink(Activity activity,
                                  @NonNull String facebookLink,
                                  @Nullable String facebookTitle,
                                  @Nullable String facebookContent,
                                  @Nullable String facebookImgUrl) {
        // @NonNull and @Nullable are lint hints, not runtime checks; a null link still reaches the
        // override body.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * facebook link share
     * @param facebookLink facebook share link
     * @param facebookTitle share link title
     * @param facebookContent share link content
     * @param facebookImgUrl img Url
     */
    public void facebookShareLink(Activity activity,
                                  @NonNull String facebookLink,
                                  @Nullable String facebookTitle,
                                  @Nullable String facebookContent,
                                  @Nullable String facebookImgUrl,
                                  SDKRemoteCallback callback) {
        // Callback variant of the link share; the annotations carry the same hint-only meaning.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookAppInvite(Activity activity, String url, SDKRemoteCallback callback) {
        // Result arrives through callback.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookGameRequest(final Activity activity, String title, String message, String objectId, String extralParams, int filter, SDKRemoteCallback callback) {
        // filter is an int option and extralParams is passed as a plain string; both are handed to
        // the override as is.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookPullGameRequests(String keyName, int supportSDK, SDKRemoteCallback callback) {
        // supportSDK is passed as an int alongside keyName.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 查询 Facebook 好友
     */
    public void facebookQueryFriends(Activity activity, final QueryFriendsCallback callback) {
        // QueryFriendsCallback unpacks the Bundle result into a typed list, page index and hasNext
        // flag before the caller sees it.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void wechatSharePhoto(Activity activity, int resourceId){
        // Two-argument photo share; four more photo overloads follow with optional shareContents
        // and callback.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void wechatSharePhoto(Activity activity, int resourceId, String shareContents){
        // Adds shareContents to the two-argument form.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void wechatShareText(Activity activity, String title, String text, String url, int resourceId){
        // resourceId is an int resource id, paired with title, text and url.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void wechatShareVideo(Activity activity, String title, String text, String url, int resourceId){
        // Same parameter shape as wechatShareText but a separate method.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void wechatShareUrl(Activity activity, String title, String text, String url, int resourceId){
        // Same parameter shape as wechatShareText but a separate method.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void wechatSharePhoto(Activity activity, int resourceId, SDKRemoteCallback callback){
        // Callback variant of the two-argument photo share.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void wechatSharePhoto(Activity activity, int resourceId, String shareContents, SDKRemoteCallback callback){
        // Callback variant carrying shareContents.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void wechatShareText(Activity activity, String title, String text, String url, int resourceId, SDKRemoteCallback callback){
        // Callback variant of wechatShareText.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void wechatShareVideo(Activity activity, String title, String text, String videourl, int resourceId, SDKRemoteCallback callback){
        // Callback variant; the url parameter is named videourl here.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void wechatShareUrl(Activity activity, String title, String text, String url, int resourceId, SDKRemoteCallback callback){
        // Callback variant of wechatShareUrl.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void qqShareApp(Activity activity, String title,
                            String appName, String summary,
                            String targetUrl, int shareType,
                            SDKRemoteCallback callback){
        // shareType is an int selector passed through to the override.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void qqSharePhoto(Activity activity,
                             String phoneUrl,
                             String appName,
                             int shareType,
                             SDKRemoteCallback callback){
        // Takes phoneUrl, appName and shareType plus callback.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void qqShareDefault(Activity activity, String title,
                               String summary, String targetUrl,
                               String imageUrl, String appName,
                               int shareType, SDKRemoteCallback callback){
        // Default share with title, summary, targetUrl, imageUrl, appName and shareType.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 分享到QQ空间
     * @param callback 分享回调
     */
    public void qqShareQZONE(Activity activity, String title,
                               String summary, String targetUrl,
                               ArrayList<String> imageUrls, SDKRemoteCallback callback){
        // Takes a list of image urls rather than a single imageUrl.
        throw new LilithSDKException("Invalid method invocation...");
    }


    /**
     * 获取第三方的帐号相关信息
     *
     * @param loginType 将对应的登录方式传递过去
     * @param remoteCallback 接收取回的结果
     */
    public void acquireThirdPartyUserInfo(LoginType loginType, SDKRemoteCallback remoteCallback){
        // Result arrives through remoteCallback.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 身份验证
     */
    public void startIdCertification(Activity activity) {
        // Base body throws until overridden.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 执行特殊操作
     */
    public String executeCommand(Activity context, String command, String attach, LilithSDK.CommandExecuteCallback callback){
        // Returns a String directly while also taking a LilithSDK.CommandExecuteCallback, so an
        // override may answer both ways.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, final Intent data) {
        // Forwards the host Activity's onActivityResult arguments; data is final so an override
        // may capture it in an inner class.
        throw new LilithSDKException("Invalid method invocation...");
    }
    /**
     * Google登录
     */
    public void googleSignIn(Activity activity) {
        // Base body throws until overridden.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Google退出
     */
    public void googleSignOut(GoogleSignOutHandle handle) {
        // Completion is reported through GoogleSignOutHandle.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 是否启用Google自动登录
     */
    public void setIsGoogleAutoSignIn(boolean enabled) {
        // Takes the enabled flag; the base stores nothing.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Google成就解锁 (一次性成就)
     */
    public void googleAchievements(String achievementId){
        // One-shot unlock takes only the achievement id.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Google成就解锁 (步进型成就)
     */
    public void googleAchievementsIncrement(String achievementId, int step){
        // Incremental unlock adds a step count to the achievement id.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 显示Google成就UI界面
     */
    public void showGoogleAchievements(){
        // Base body throws until overridden.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Google排行榜上传记录分数
     */
    public void googleLeaderBoard(String leaderboardId, int score){
        // Submits score as an int to the leaderboard id.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 显示Google排行榜UI界面
     */
    public void showGoogleLeaderBoard(String leaderboardId){
        // Takes the leaderboard id to show.
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void updateAliAccountInfo(Activity activity) {
        // Base body throws until overridden.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * @return true if installed
     */
    public boolean isWechatInstalled() {
        // LilithSDKProxy overrides this with a package check against the caller's Application.
        throw new LilithSDKException("Invalid method invocation...");
    }


    /**
     * @return true if installed
     */
    public boolean isQQInstalled() {
        // LilithSDKProxy overrides this with a package check against the caller's Application.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 获取Facebook好友回调
     */
    public static abstract class QueryFriendsCallback extends SDKRemoteCallback {
        /**
         * Marked final so subclasses can't override the Bundle form; they implement only the typed
         * onCallback below.
         */
        @Override
        @SuppressWarnings("unchecked")
        public final void onCallback(boolean success, int resultCode, Bundle extra) {
            // Defaults stand whenever extra is null or lacks a key: a Bundle holding only
            // pageIndex=2 yields (empty list, 2, false).
            ArrayList<ThirdPartyUserInfo> userInfoList = new ArrayList<>();
            int pageIndex = 0;
            boolean hasNext = false;
            if (extra != null) {
                if (extra.containsKey("userInfoList")) {
                    // The cast is unchecked: only the ArrayList type is verified here, and a wrong
                    // element type shows up later as a ClassCastException when an element is read.
                    userInfoList = (ArrayList<ThirdPartyUserInfo>)extra.getSerializable("userInfoList");
                }
                if (extra.containsKey("pageIndex")) {
                    pageIndex = extra.getInt("pageIndex");
                }
                if (extra.containsKey("hasNext")) {
                    hasNext = extra.getBoolean("hasNext");
                }
            }
            // Hands the unpacked values to the typed overload with success and resultCode
            // unchanged.
            onCallback(success, resultCode, userInfoList, pageIndex, hasNext);
        }
        /**
         * Subclasses implement this to receive the friend list, page index and hasNext flag.
         */
        public abstract void onCallback(boolean success, int resultCode, ArrayList<ThirdPartyUserInfo> userInfoList, int pageIndex, boolean hasNext);
    }

}
