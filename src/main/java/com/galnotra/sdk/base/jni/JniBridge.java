/*
 * Connects a native game library to the Java SDK singleton. Native code reaches the private static
 * methods, and each of them forwards to an underscore-prefixed instance method on the one
 * registered bridge, which calls the SDK. Answers come back in one of two ways: directly as
 * strings, often JSON text, or later through the declared native methods. Those later calls are
 * fired by an SDK observer and a customer-service listener that _start registers. The shared state
 * is the static instance and a weak reference to the current activity, which UI-launching calls
 * pass on. setInstance must come first; onActivityCreated and start should follow before any
 * login, pay or share request.
 */
package com.galnotra.sdk.base.jni;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.GoogleAdIdFetcher;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKInterface;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.model.ThirdPartyUserInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the customer-service listener so that unread-message counts pushed by the SDK are
 * relayed to native code through onReceiveNotification.
 */
public class JniBridge implements CustomerServiceInterface.CustomerServiceListener {
    /**
     * Volatile, so an instance set on one thread is seen by native calls arriving on another
     * thread; it holds null until setInstance runs.
     */
    private static volatile JniBridge sInstance;

    static {
        // Runs once when the class is initialised, so the native library is loaded before any
        // native callback below can be invoked.
        System.loadLibrary("llhsdk");
    }

    /**
     * A subclass can register itself here and so override the underscore methods. Calling this
     * again redirects every later static entry point to the new object.
     */
    public static <T extends JniBridge> void setInstance(T instance) {
        sInstance = instance;
    }

    /**
     * The class argument is not consulted; the stored instance is only cast, so the caller must
     * ask for a type the registered instance really has.
     */
    protected static <T extends JniBridge> T getInstance(Class<T> clazz) {
        return (T) sInstance;
    }

    /**
     * Returns null until setInstance has run, and any static entry point called before that throws
     * NullPointerException.
     */
    private static JniBridge getInstance() {
        return getInstance(JniBridge.class);
    }

    /**
     * Weak, so the bridge does not keep a destroyed activity alive. Every getActivity() caller
     * must therefore accept null, and the SDK calls below receive it unchanged.
     */
    private WeakReference<Activity> mActivityRef;

    /**
     * A null argument is ignored, so the previously stored activity, if any, stays in use.
     */
    protected void _onActivityCreated(Activity activity) {
        if (activity != null) {
            mActivityRef = new WeakReference<>(activity);
        }
    }

    public Activity getActivity() {
        return mActivityRef != null ? mActivityRef.get() : null;
    }

    /**
     * Without this registration, login, bind, pay, region, identification, launch-URL and
     * unread-message events never reach the native callbacks.
     */
    public void _start() {
        LilithSDK.getInstance().addSDKObserver(mObserver);
        LilithSDK.getInstance().setCustomerServiceListener(this);
    }

    protected void _setOrientation(int orientation) {
        LilithSDK.getInstance().setOrientation(orientation);
    }

    /**
     * Builds a Locale from a dash-separated tag: "zh-CN" gives new Locale("zh", "CN"), "en" gives
     * new Locale("en"), and "pt-BR-x" uses only "pt" and "BR". A null tag leaves the SDK locale as
     * it was.
     */
    protected void _setLanguage(String language) {
        Locale locale = null;
        if (language != null) {
            String[] splitArray = language.split("-");
            String lang = null;
            String country = null;
            if (splitArray != null && splitArray.length > 0) {
                lang = splitArray[0];
                if (splitArray.length > 1) {
                    country = splitArray[1];
                }
            }
            if (lang != null) {
                if (country != null) {
                    locale = new Locale(lang, country);
                } else {
                    locale = new Locale(lang);
                }
            }
        }

        if (locale != null) {
            LilithSDK.getInstance().setLocale(locale);
        }
    }

    protected void _login() {
        LilithSDK.getInstance().startLogin(getActivity());
    }

    /**
     * The native side passes the login and auth values as two ints, and LoginType.parseValue
     * combines them into one type; the same pair comes back in callLoginFinished.
     */
    protected void _loginWithType(int loginTypeValue, int authTypeValue) {
        LoginType loginType = LoginType.parseValue(loginTypeValue, authTypeValue);
        LilithSDK.getInstance().startLogin(getActivity(), loginType);
    }

    protected void _switchLogin() {
        LilithSDK.getInstance().startSwitchAccount(getActivity());
    }

    protected void _bindWithType(int loginTypeValue, int authTypeValue) {
        LoginType loginType = LoginType.parseValue(loginTypeValue, authTypeValue);
        LilithSDK.getInstance().bindLogin(getActivity(), loginType);
    }

    public void _switchOrBind() {
    }

    /**
     * Only clears automatic login for the next start. No native callback is fired from here.
     */
    protected void _logout() {
        LilithSDK.getInstance().clearAutoLogin();
    }

    /**
     * Answers with JSON text such as {"login_type_value":L,"auth_type_value":A}. It returns null
     * when there is no current user or the user has no login type. A failed put is only printed,
     * so the text may lack a key.
     */
    protected String _getLoginType() {
        String ret = null;
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user != null) {
            LoginType loginType = user.getLoginType();
            if (loginType != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("login_type_value", loginType.getLoginType());
                    jsonObject.put("auth_type_value", loginType.getAuthType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ret = jsonObject.toString();
            }
        }

        return ret;
    }

    /**
     * Returns null when there is no user info or the bound set is empty. Otherwise it returns a
     * JSON array of the same two-key objects; it is "[]" only if every set entry was null.
     */
    protected String _getBoundTypes() {
        String ret = null;

        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if (userInfo != null) {
            Set<LoginType> set = userInfo.getBoundLoginTypes();
            if (set != null && !set.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (LoginType loginType : set) {
                    if (loginType == null) continue;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("login_type_value", loginType.getLoginType());
                        jsonObject.put("auth_type_value", loginType.getAuthType());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ret = jsonArray.toString();
            }
        }

        return ret;
    }

    /**
     * The numeric uid is turned into decimal text; null means no current user.
     */
    protected String _getUserId() {
        String ret = null;
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user != null) {
            ret = String.valueOf(user.getAppUid());
        }

        return ret;
    }

    protected String _getToken() {
        String ret = null;
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user != null) {
            ret = user.getAppToken();
        }

        return ret;
    }

    /**
     * With no user info this reports false rather than failing.
     */
    protected boolean _isNewUser() {
        boolean ret = false;
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if (userInfo != null) {
            ret = userInfo.isNewReg();
        }

        return ret;
    }

    protected void _visitWeb(String url) {
        LilithSDK.getInstance().startBrowserActivity(getActivity(), url, null);
    }

    protected void _termsOfService() {
        LilithSDK.getInstance().startProtocolView(getActivity());
    }

    /**
     * Turns a flat JSON object plus tags into a Bundle. Only String, Integer, Long and Double
     * values are copied, with their matching Bundle types. For example
     * {"level":5,"vip":true,"name":"a"} gives an int "level" and a string "name", and "vip" is
     * dropped.
     */
    private Bundle makeCustomerServiceBundle(String attributesJson, String[] tags) {
        Bundle result = new Bundle();

        if (attributesJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(attributesJson);
                Iterator<String> iterator = jsonObject.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // opt never throws; booleans, nested objects, arrays and JSON null fall
                        // through every branch and are skipped.
                        Object valueObj = jsonObject.opt(key);
                        if (valueObj instanceof String) {
                            result.putString(key, (String) valueObj);
                        } else if (valueObj instanceof Integer) {
                            result.putInt(key, (Integer) valueObj);
                        } else if (valueObj instanceof Long) {
                            result.putLong(key, (Long)valueObj);
                        } else if (valueObj instanceof Double) {
                            result.putDouble(key, (Double) valueObj);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The tags go under the key "tags" only when the array is non-empty, so an empty array and
        // null give the same bundle.
        if (tags != null && tags.length > 0) {
            ArrayList<String> tagList = new ArrayList<>(Arrays.asList(tags));
            result.putStringArrayList("tags", tagList);
        }

        return result;
    }

    protected void _customerServiceConversation(String attributesJson, String[] tags) {
        Bundle bundle = makeCustomerServiceBundle(attributesJson, tags);
        LilithSDK.getInstance().showConversation(getActivity(), bundle);
    }

    /**
     * This reads the count synchronously. Later changes are pushed separately through
     * onReceiveNotification and callCSUnreadMsg.
     */
    protected int _getUnreadMsgCount() {
        return LilithSDK.getInstance().getUnreadMsgCount();
    }

    protected void _customerServiceFAQ(String attributesJson, String[] tags) {
        Bundle bundle = makeCustomerServiceBundle(attributesJson, tags);
        LilithSDK.getInstance().showFAQs(getActivity(), bundle);
    }

    protected void _report(String eventName, String eventValue, String[] tags) {
        LilithSDK.getInstance().report(eventName, eventValue, tags);
    }

    /**
     * Always reports under the fixed event name "Purchase". The SDK call expects the token before
     * currency and revenue, so the arguments are reordered.
     */
    protected void _reportWithRevenue(String currency, double revenue, String eventToken) {
        LilithSDK.getInstance().reportWithRevenue("Purchase", eventToken, currency, revenue);
    }

    protected void _reportWithRevenueAndName(String eventName, String currency, double revenue, String eventToken, String[] extParams) {
        LilithSDK.getInstance().reportWithRevenue(eventName, eventToken, currency, revenue, extParams);
    }

    protected void _reportToLilith(String eventName, String[] tags) {
        LilithSDK.getInstance().reportToLilith(eventName, tags);
    }

    /**
     * Sent through the SDK log call with null as the third argument.
     */
    protected void _reportError(String tag, String tips) {
        LilithSDK.getInstance().log(tag, tips, null);
    }

    /**
     * payType 0 starts a one-time purchase and 1 starts a subscription. Any other value does
     * nothing, and no callPayFinished follows.
     */
    protected void _pay(String productId, String sdkTracker, int payType) {
        switch (payType) {
            case 0:
                LilithSDK.getInstance().startPay(getActivity(), productId, sdkTracker);
                break;
            case 1:
                LilithSDK.getInstance().startPaySubscription(getActivity(), productId, sdkTracker);
                break;
            default:
                break;
        }
    }

    protected void _payWithValue(int contentId, String contentType, String sdkTracker, String extParam) {
        LilithSDK.getInstance().startPay(getActivity(), contentId, contentType, sdkTracker, extParam);
    }

    protected void _payWithCurrency(int contentId, String contentType, String currencyType, String sdkTracker, String extParam) {
        LilithSDK.getInstance().startPay(getActivity(), contentId, contentType, currencyType, sdkTracker, extParam);
    }

    /**
     * Asynchronous: the SDK answers on its callback, which turns the returned SkuItem list into
     * JSON and always ends with exactly one callQuerySkusResult.
     */
    protected void _querySkus(final String[] skuIds) {
        LilithSDK.getInstance().querySkuItemDetails(skuIds, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean isSuccess, int errCode, Bundle rspDataBundle) {
                JSONArray skusArray = null;
                if (isSuccess && rspDataBundle != null && rspDataBundle.containsKey("skus")) {
                    List<SkuItem> skuItems = (List<SkuItem>) rspDataBundle.getSerializable("skus");
                    if (skuItems != null && !skuItems.isEmpty()) {
                        skusArray = new JSONArray();
                        for (SkuItem skuItem : skuItems) {
                            if (skuItem == null) continue;
                            // Maps the store type text to an int: "inapp" gives 0, "subs" gives 1,
                            // and anything else, including null, gives -1.
                            int itemType = -1;
                            if ("inapp".equals(skuItem.getType())) {
                                itemType = 0;
                            } else if ("subs".equals(skuItem.getType())) {
                                itemType = 1;
                            }
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("title", skuItem.getTitle());
                                jsonObject.put("description", skuItem.getDescription());
                                jsonObject.put("format_price", skuItem.getPrice());
                                jsonObject.put("product_id", skuItem.getSku());
                                jsonObject.put("item_type", itemType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The object is added even if a put threw, so a product can appear
                            // with only some of its keys.
                            skusArray.put(jsonObject);
                        }
                    }
                }

                // The requested ids are sent back as their own JSON array next to the results. It
                // stays null when no ids were given.
                JSONArray productIdsArray = null;
                if (skuIds != null && skuIds.length > 0) {
                    productIdsArray = new JSONArray();
                    for (String skuId : skuIds) {
                        productIdsArray.put(skuId);
                    }
                }

                // skusArray is null when the query failed, the bundle lacked "skus", or the list
                // was empty. Both arguments are then passed as null rather than "[]".
                callQuerySkusResult(skusArray != null ? skusArray.toString() : null,
                        productIdsArray != null ? productIdsArray.toString() : null);
            }
        });
    }

    /**
     * Like _getIp and _isUserIdentified below, this reads the current user info and falls back to
     * null or false when there is none.
     */
    protected String _getRegion() {
        String ret = null;
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if (userInfo != null) {
            ret = userInfo.getUserRegion();
        }

        return ret;
    }

    protected String _getIp() {
        String ret = null;
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if (userInfo != null) {
            ret = userInfo.getIp();
        }

        return ret;
    }

    protected boolean _isUserIdentified() {
        boolean ret = false;
        UserInfo userInfo = LilithSDK.getInstance().queryCurrentUserInfo();
        if (userInfo != null) {
            ret = userInfo.isIdentified();
        }

        return ret;
    }

    protected void _identify() {
        LilithSDK.getInstance().startIdCertification(getActivity());
    }

    /**
     * Only the value currently known to the SDK; updates arrive later through onLaunchUrlUpdated
     * and callLauchUrlUpdated.
     */
    protected String _getLaunchUrl() {
        String ret = LilithSDK.getInstance().getLaunchUrl();

        return ret;
    }

    protected void _fbLike(String appId) {
        LilithSDK.getInstance().facebookLike(getActivity(), appId);
    }

    protected void _fbShareUrl(String chatUrl, String title, String message, String imageUrl) {
        LilithSDK.getInstance().facebookShareLink(getActivity(), chatUrl, title, message, imageUrl);
    }

    protected void _fbShareAlbum() {
        LilithSDK.getInstance().facebookSharePhoto(getActivity());
    }

    protected void _fbShareImage(String localImagePath) {
        LilithSDK.getInstance().facebookSharePhoto(getActivity(), localImagePath);
    }

    /**
     * The result bundle is ignored. Success reports a null message, and failure passes a fixed
     * "app invite error" with the SDK's error code.
     */
    protected void _fbAppInvite(String appLink, String previewUrl) {
        LilithSDK.getInstance().facebookAppInvite(getActivity(), appLink, new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean isSuccess, int errorCode, Bundle bundle) {
                if (isSuccess) {
                    callFbAppInviteResult(isSuccess, errorCode, null);
                } else {
                    callFbAppInviteResult(isSuccess, errorCode, "app invite error");
                }
            }
        });
    }

    /**
     * On success the friend list becomes a JSON array of objects. friendsCount and hasNext are
     * passed through unchanged in both outcomes.
     */
    protected void _fbQueryFriends() {
        LilithSDK.getInstance().facebookQueryFriends(getActivity(), new LilithSDKInterface.QueryFriendsCallback() {
            @Override
            public void onCallback(boolean isSuccess, int errorCode, ArrayList<ThirdPartyUserInfo> friends, int friendsCount, boolean hasNext) {
                if (isSuccess) {
                    JSONArray friendsInfoArray = new JSONArray();
                    if (friends != null && !friends.isEmpty()) {
                        for (ThirdPartyUserInfo userInfo : friends) {
                            if (userInfo == null) continue;
                            JSONObject jsonObject = new JSONObject();
                            try {
                                if (userInfo.getOpenId() != null) {
                                    jsonObject.put("open_id", userInfo.getOpenId());
                                }
                                // gender is always written, while open_id, name, avatar and email
                                // are written only when non-null. Native code must treat those
                                // keys as optional.
                                jsonObject.put("gender", userInfo.getGender());
                                if (userInfo.getName() != null) {
                                    jsonObject.put("name", userInfo.getName());
                                }
                                if (userInfo.getAvatarUrl() != null) {
                                    jsonObject.put("avatar", userInfo.getAvatarUrl());
                                }
                                if (userInfo.getEmail() != null) {
                                    jsonObject.put("email", userInfo.getEmail());
                                }
                                friendsInfoArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A successful query with a null or empty list still sends "[]". On failure
                    // the array argument is null and the message is fixed.
                    callFbFriendsQueried(isSuccess, errorCode, null, friendsCount, hasNext, friendsInfoArray.toString());
                } else {
                    callFbFriendsQueried(isSuccess, errorCode, "query friends failed", friendsCount, hasNext, null);
                }
            }
        });
    }

    /**
     * A text share sends no title or description; sendScene is passed straight to the SDK.
     */
    protected void _wechatSendText(String content, int sendScene) {
        LilithSDK.getInstance().wechatShareText(getActivity(), null, null, content, sendScene);
    }

    protected void _wechatSendUrl(String chatUrl, String title, String message, String thumbUrl, int sendScene) {
        // The SDK takes title and message before the link, so the arguments are reordered.
        LilithSDK.getInstance().wechatShareUrl(getActivity(), title, message, chatUrl, sendScene);
    }

    protected void _wechatSendVideo(String chatUrl, String title, String message, String thumbUrl, int sendScene) {
        LilithSDK.getInstance().wechatShareVideo(getActivity(), title, message, chatUrl, sendScene);
    }

    protected void _wechatSendImage(String localImagePath, String title, String message, String thumbUrl, int sendScene) {
        // The SDK takes the scene before the image path; the title and message arguments are not
        // forwarded.
        LilithSDK.getInstance().wechatSharePhoto(getActivity(), sendScene, localImagePath);
    }

    /**
     * Null when no activity is held.
     */
    protected String _getPackageName() {
        String ret = null;

        Activity activity = getActivity();
        if (activity != null) {
            ret = activity.getPackageName();
        }

        return ret;
    }

    protected String _getAndroidId() {
        return DeviceUtils.getAndroidId(getActivity());
    }

    /**
     * Returns nothing. The fetcher is given this bridge and runs on its own after start().
     */
    protected void _getGoogleAid() {
        new GoogleAdIdFetcher(this).start();
    }

    protected String _getOSVersion() {
        return DeviceUtils.getOSVersion();
    }

    /**
     * This is the version code, not the version name, as decimal text.
     */
    protected String _getAppVersion() {
        return String.valueOf(AppUtils.getVersionCode(getActivity()));
    }

    protected String _getDeviceModel() {
        return DeviceUtils.getDeviceModel();
    }

    protected String _getGameId() {
        return AppUtils.getGameID(getActivity());
    }

    protected String _getChannelId() {
        return AppUtils.getChannelID(getActivity());
    }

    /**
     * The native methods below are implemented in the loaded library. Login, bind and switch share
     * one signature: a success flag, error code, message, login and auth values, uid text and
     * token.
     */
    protected native void callLoginFinished(boolean isSuccess, int errorCode, String errorMsg, int loginType, int authType, String openId, String appToken);

    protected native void callBindFinished(boolean isSuccess, int errorCode, String errorMsg, int loginType, int authType, String openId, String appToken);

    public native void callSwitchFinished(boolean isSuccess, int errorCode, String errorMsg, int loginType, int authType, String openId, String appToken);

    protected native void callPayFinished(boolean isSuccess, int errorCode, String errorMsg, int sdkTracker, String productId, int payType);

    protected native void callRegionResult(String region);

    protected native void callCSUnreadMsg(int num);

    protected native void callIdentified();

    protected native void callLauchUrlUpdated(String url);

    protected native void callFbAppInviteResult(boolean isSuccess, int errorCode, String errorMsg);

    protected native void callFbFriendsQueried(boolean isSuccess, int errorCode, String errorMsg, int friendsCount, boolean hasNext, String friendsInfoArray);

    protected native void callQuerySkusResult(String skusArray, String skuIdsArray);

    /**
     * Public, unlike most of the callbacks above.
     */
    public native void callGoogleAidReceived(String gaid);

    /**
     * Public so the host activity can register itself from Java; it still needs setInstance to
     * have run first.
     */
    public static void onActivityCreated(Activity activity) {
        getInstance()._onActivityCreated(activity);
    }

    /**
     * Each private static method from here to getChannelId only forwards to the registered
     * instance's underscore method. None of them has a Java caller in this class.
     */
    private static void start() {
        getInstance()._start();
    }

    private static void setOrientation(int orientation) {
        getInstance()._setOrientation(orientation);
    }

    private static void setLanguage(String language) {
        getInstance()._setLanguage(language);
    }

    private static void login() {
        getInstance()._login();
    }

    private static void loginWithType(int loginTypeValue, int authTypeValue) {
        getInstance()._loginWithType(loginTypeValue, authTypeValue);
    }

    private static void switchLogin() {
        getInstance()._switchLogin();
    }

    private static void bindWithType(int loginTypeValue, int authTypeValue) {
        getInstance()._bindWithType(loginTypeValue, authTypeValue);
    }

    private static void switchOrBind() {
        getInstance()._switchOrBind();
    }

    private static void logout() {
        getInstance()._logout();
    }

    private static String getLoginType() {
        return getInstance()._getLoginType();
    }

    private static String getBoundTypes() {
        return getInstance()._getBoundTypes();
    }

    private static String getUserId() {
        return getInstance()._getUserId();
    }

    private static String getToken() {
        return getInstance()._getToken();
    }

    private static boolean isNewUser() {
        return getInstance()._isNewUser();
    }

    private static void visitWeb(String url) {
        getInstance()._visitWeb(url);
    }

    private static void termsOfService() {
        getInstance()._termsOfService();
    }

    private static void customerServiceConversation(String attributesJson, String[] tags) {
        getInstance()._customerServiceConversation(attributesJson, tags);
    }

    private static void customerServiceFAQ(String attributesJson, String[] tags) {
        getInstance()._customerServiceFAQ(attributesJson, tags);
    }

    private static int getUnreadMsgCount() {
        return getInstance()._getUnreadMsgCount();
    }

    /**
     * The third argument is named extParams here but arrives as _report's tags; either way the
     * same array goes to the SDK.
     */
    private static void report(String eventName, String eventValue, String[] extParams) {
        getInstance()._report(eventName, eventValue, extParams);
    }

    /**
     * Forwards to _reportWithRevenue, which always uses the fixed "Purchase" event name.
     */
    private static void reportWithRevenue(String currency, double revenue, String eventToken) {
        getInstance()._reportWithRevenue(currency, revenue, eventToken);
    }

    private static void reportWithRevenueAndName(String eventName, String currency, double revenue, String eventToken, String[] extParams) {
        getInstance()._reportWithRevenueAndName(eventName, currency, revenue, eventToken, extParams);
    }

    private static void reportToLilith(String eventName, String[] extParams) {
        getInstance()._reportToLilith(eventName, extParams);
    }

    private static void reportError(String tag, String tips) {
        getInstance()._reportError(tag, tips);
    }

    /**
     * Unknown payType values are silently dropped by _pay.
     */
    private static void pay(String productId, String sdkTracker, int payType) {
        getInstance()._pay(productId, sdkTracker, payType);
    }

    private static void payWithValue(int contentId, String contentType, String sdkTracker, String extParam) {
        getInstance()._payWithValue(contentId, contentType, sdkTracker, extParam);
    }

    private static void payWithCurrency(int contentId, String contentType, String currencyType, String sdkTracker, String extParam) {
        getInstance()._payWithCurrency(contentId, contentType, currencyType, sdkTracker, extParam);
    }

    /**
     * No value is returned; the outcome arrives later through callQuerySkusResult.
     */
    private static void querySkus(String[] skuIds) {
        getInstance()._querySkus(skuIds);
    }

    private static String getRegion() {
        return getInstance()._getRegion();
    }

    private static String getIp() {
        return getInstance()._getIp();
    }

    private static boolean isUserIdentified() {
        return getInstance()._isUserIdentified();
    }

    private static void identify() {
        getInstance()._identify();
    }

    private static String getLaunchUrl() {
        return getInstance()._getLaunchUrl();
    }

    private static void fbLike(String appId) {
        getInstance()._fbLike(appId);
    }

    private static void fbShareUrl(String chatUrl, String title, String message, String imageUrl) {
        getInstance()._fbShareUrl(chatUrl, title, message, imageUrl);
    }

    private static void fbShareAlbum() {
        getInstance()._fbShareAlbum();
    }

    private static void fbShareImage(String localImagePath) {
        getInstance()._fbShareImage(localImagePath);
    }

    private static void fbAppInvite(String appLink, String previewUrl) {
        getInstance()._fbAppInvite(appLink, previewUrl);
    }

    private static void fbQueryFriends() {
        getInstance()._fbQueryFriends();
    }

    private static void wechatSendText(String content, int sendScene) {
        getInstance()._wechatSendText(content, sendScene);
    }

    private static void wechatSendUrl(String chatUrl, String title, String message, String thumbUrl, int sendScene) {
        getInstance()._wechatSendUrl(chatUrl, title, message, thumbUrl, sendScene);
    }

    private static void wechatSendVideo(String chatUrl, String title, String message, String thumbUrl, int sendScene) {
        getInstance()._wechatSendVideo(chatUrl, title, message, thumbUrl, sendScene);
    }

    private static void wechatSendImage(String localImagePath, String title, String message, String thumbUrl, int sendScene) {
        getInstance()._wechatSendImage(localImagePath, title, message, thumbUrl, sendScene);
    }

    private static String getPackageName() {
        return getInstance()._getPackageName();
    }

    private static String getAndroidId() {
        return getInstance()._getAndroidId();
    }

    /**
     * The ad id is not returned here; it is fetched asynchronously by GoogleAdIdFetcher.
     */
    private static void getGoogleAid() {
        getInstance()._getGoogleAid();
    }

    private static String getOSVersion() {
        return getInstance()._getOSVersion();
    }

    private static String getAppVersion() {
        return getInstance()._getAppVersion();
    }

    private static String getDeviceModel() {
        return getInstance()._getDeviceModel();
    }

    private static String getGameId() {
        return getInstance()._getGameId();
    }

    private static String getChannelId() {
        return getInstance()._getChannelId();
    }

    /**
     * Created with the bridge and added to the SDK in _start. It turns SDK events into native
     * callbacks, mapping LoginType and PayType to their int values.
     */
    private final SDKObserver mObserver = new SDKObserver() {

        @Override
        protected void onLoginFinish(long appUid, String token, LoginType loginType) {
            // A null type is replaced with TYPE_NONE so that getLoginType() and getAuthType() can
            // be read; success always reports error code 0.
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            callLoginFinished(true, 0, null, loginType.getLoginType(), loginType.getAuthType(),
                    String.valueOf(appUid), token);
        }

        @Override
        protected void onLoginFailed(LoginType loginType, int errCode) {
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }
            // Failure passes the SDK error code with a fixed message and null uid and token.
            callLoginFinished(false, errCode, "Login failed", loginType.getLoginType(), loginType.getAuthType(), null, null);
        }

        @Override
        protected void onBindFinish(boolean success, long appUid, String token, LoginType loginType) {
            if (loginType == null) {
                loginType = LoginType.TYPE_NONE;
            }

            if (success) {
                callBindFinished(true, 0, null, loginType.getLoginType(), loginType.getAuthType(), String.valueOf(appUid), token);
            } else {
                // A failed bind reports -1 and "bind error" but still passes whatever uid and
                // token the SDK supplied.
                callBindFinished(false, -1, "bind error", loginType.getLoginType(), loginType.getAuthType(), String.valueOf(appUid), token);
            }
        }

        @Override
        protected void onPayFinish(boolean success, int skuTracker, String productId, PayType payType) {
            // Success reports code 0 and no message, and failure reports -1 with "pay failed". The
            // tracker and product id are echoed in both cases so native code can match the
            // request.
            if (success) {
                callPayFinished(success, 0, null, skuTracker, productId, payType.getPayType());
            } else {
                callPayFinished(success, -1, "pay failed", skuTracker, productId, payType.getPayType());
            }
        }

        @Override
        protected void onRegionNotified(String region) {
            callRegionResult(region);
        }

        @Override
        protected void onIdentified() {
            callIdentified();
        }

        @Override
        protected void onLaunchUrlUpdated(String url) {
            callLauchUrlUpdated(url);
        }

    };

    /**
     * Relays the unread customer-service message count pushed by the SDK straight to native code.
     */
    @Override
    public void onReceiveNotification(int num) {
        callCSUnreadMsg(num);
    }
}
