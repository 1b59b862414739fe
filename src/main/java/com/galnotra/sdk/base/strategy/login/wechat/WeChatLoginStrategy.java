/*
 * Drives WeChat login and sharing on top of BaseLoginStrategy. performLogin sends an authorization
 * request carrying authState and scope snsapi_userinfo, while wxListener and receiver are
 * registered with SdkCore in the constructor and helper objects built with this reach its private
 * state through the static accessors. Once a User exists, executeAfterLogin reads the WeChat id
 * and token from the supplied data and queues a profile request on the SDK's cached pool. doAction
 * stores the share target, title and description in fields, then routes to shareFile for images or
 * shareMedia for a webpage, text or video; shareLoadedImage is the entry that feeds a loaded
 * bitmap into shareImage.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galnotra.sdk.BitmapUtils;
import com.galnotra.sdk.LifeCycleEventReceiver;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.ThirdPartyAccount;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.WeChatAuthResponseHandler;
import com.galnotra.sdk.WeChatAvatarLoader;
import com.galnotra.sdk.WeChatLoginErrorToast;
import com.galnotra.sdk.WeChatLoginResultHandler;
import com.galnotra.sdk.WeChatResponseHandler;
import com.galnotra.sdk.WeChatUserInfoCallback;
import com.galnotra.sdk.WeChatUserInfoRequest;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.domestic.widget.CommonLoginButton1;
import com.galnotra.sdk.domestic.widget.CommonLoginButton2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录策略
 *
 */
public class WeChatLoginStrategy extends BaseLoginStrategy {
    /**
     * Built once at class initialisation from SdkCore's package name, for example
     * com.example.game.WeChatLoginStrategy, so SdkCore must be ready before this class is first
     * used; it is sent as the state of every auth request.
     */
    private static final String authState = SdkCore.getInstance().getPackageName() + ".WeChatLoginStrategy";
    private static final String LOG_TAG = "WeChatLoginStrategy";
    /**
     * Accumulates caller parameters across performLogin calls and is exposed through
     * getLoginParams.
     */
    private final Map<String, String> loginParams = new HashMap<String, String>();
    private final WeChatResponseHandler wxListener = new WeChatAuthResponseHandler(this);
    private IWXAPI wxApi;
    private LifeCycleEventReceiver receiver;
    private static final int MAX_IMAGE_SIZE = 800;
    /**
     * Request code handed to BitmapUtils.pickImage when an image share has no file path.
     */
    private static final int FILE_PICK_REQUEST_CODE = 2001;
    /**
     * Passed to BitmapUtils.compressToBytes together with true when a shared bitmap is converted
     * to bytes.
     */
    private static final int THUMB_SIZE = 60;
    private ActionCallback loginCallback;
    /**
     * Per-action share state written by doAction and read later by applyScene and shareMedia; a
     * background image share reads whatever target is current when shareImage finally runs.
     */
    private int shareTarget;
    private String shareTitle;
    private String shareDesc;

    protected WeChatLoginStrategy(Activity activity, LoginType type, LoginListener uiListener) {
        super(activity, type, uiListener);

        // Without an activity, or with an empty lilith_sdk_wechat_app_id, wxApi stays null, so
        // login and share requests fail with -1.
        if (null != activity) {
            String appId = SdkCore.getInstance().getReadableConfig().getString("lilith_sdk_wechat_app_id");
            if (!TextUtils.isEmpty(appId)) {
                wxApi = WXAPIFactory.createWXAPI(activity, appId);
                wxApi.registerApp(appId);
            }
            receiver = new WeChatLoginResultHandler(this, activity.getClass().getName());
            // wxListener is registered under 0 and receiver under 1, the same value the QQ
            // strategy uses for its receiver.
            SdkCore.getInstance().addListener(wxListener, 0);
            SdkCore.getInstance().addListener(receiver, 1);
        }
    }

    /**
     * Static accessors expose private state to other classes that hold a reference to this
     * strategy.
     */
    public static Map getLoginParams(WeChatLoginStrategy strategy) {
        return strategy.loginParams;
    }

    public static void shareLoadedImage(WeChatLoginStrategy strategy, Bitmap bitmap) {
        strategy.shareImage(bitmap);
    }

    public static Enum getLoginType(WeChatLoginStrategy strategy) {
        return strategy.type;
    }

    public static Enum getLoginKind(WeChatLoginStrategy strategy) {
        return strategy.type;
    }

    public static ActionCallback getLoginCallback(WeChatLoginStrategy strategy) {
        return strategy.loginCallback;
    }

    public static WeChatResponseHandler getWxListener(WeChatLoginStrategy strategy) {
        return strategy.wxListener;
    }

    public static LifeCycleEventReceiver getReceiver(WeChatLoginStrategy strategy) {
        return strategy.receiver;
    }

    /**
     * 分享已加载的图片
     */
    private void shareImage(Bitmap bitmap) {
        // A null bitmap reports -20 rather than the -1 used for other share failures.
        if (null == bitmap) {
            if (null != loginCallback) {
                loginCallback.onActionComplete(false, -20, null);
            }
        } else {
            // The compressed bytes become the image payload; a null result only skips the log line
            // and is still passed on to checkArgs, which decides whether anything is sent.
            byte[] data = BitmapUtils.compressToBytes(bitmap, THUMB_SIZE, true);
            if (null != data) {
                LogUtils.d(LOG_TAG, "Wechat share bitmap data size is " + data.length);
            }

            WXImageObject imageObj = new WXImageObject();
            imageObj.imageData = data;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObj;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;

            applyScene(req);

            // A missing wxApi or a failed argument check reports -1; a request that is sent
            // reports nothing here.
            if (null != wxApi && req.checkArgs()) {
                wxApi.sendReq(req);
            } else if (null != loginCallback) {
                loginCallback.onActionComplete(false, -1, null);
            }
        }
    }

    @Override
    protected View createButtonView(int buttonType) {
        View ret = null;

        Activity activity = getActivity();
        if (null != activity) {
            Resources res = activity.getResources();
            // Type 0 gives a content-sized CommonLoginButton1 and type 1 a CommonLoginButton2
            // filling its parent's height; any other type or a missing activity returns null.
            switch (buttonType) {
                case 0: {
                    ret = (new CommonLoginButton1(getActivity()))
                            .setImage(res.getDrawable(R.drawable.lilith_sdk_domestic_wechat_login_icon1))
                            .setText(res.getString(R.string.lilith_sdk_domestic_wechat_login));
                    ret.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                }
                case 1: {
                    ret = (new CommonLoginButton2(getActivity()))
                            .setImage(res.getDrawable(R.drawable.lilith_sdk_domestic_wechat_login_icon2))
                            .setText(res.getString(R.string.lilith_sdk_domestic_wechat_login));
                    ret.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
                }
                default:
                    break;
            }
        }

        return ret;
    }

    /**
     * 执行登录
     */
    @Override
    protected void performLogin(Map<String, String> params) {
        if (null != params) {
            loginParams.putAll(params);
        }

        // No wxApi fails with -1 and a missing WeChat app with -22; otherwise the auth request is
        // sent and its result is not delivered by this method.
        if (null != wxApi) {
            if (wxApi.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = authState;
                wxApi.sendReq(req);
            } else {
                handlePreLoginResult(false, -22, loginParams);
            }

        } else {
            handlePreLoginResult(false, -1, loginParams);
        }
    }

    @Override
    public void doAction(int action, Bundle extras, ActionCallback cb) {
        // Stored first so every outcome, including early failures and later image shares, reports
        // through this call's callback.
        loginCallback = cb;

        if (null == extras || null == wxApi) {
            if (null != loginCallback) {
                loginCallback.onActionComplete(false, -1, null);
            }
        } else if (!wxApi.isWXAppInstalled()) {
            Activity a = getActivity();
            if (null != a) {
                String weChatStr = a.getString(R.string.lilith_sdk_domestic_wechat_login_name);
                // The not-installed message is formatted with the WeChat name for both
                // placeholders, and the callback still receives -1 afterwards.
                ToastHelper.makeText(a, a.getString(R.string.lilith_sdk_domestic_err_third_party_login_not_installed, weChatStr, weChatStr), Toast.LENGTH_SHORT).show();
            }

            if (null != loginCallback) {
                loginCallback.onActionComplete(false, -1, null);
            }
        } else {

            // action_target defaults to 1, which applyScene maps to a chat session; 2 maps to the
            // timeline.
            shareTarget = extras.getInt("action_target", 1);
            shareTitle = extras.getString("share_title");
            shareDesc = extras.getString("share_desc");

            // Action 10 shares an image file; 11, 12 and 13 share a webpage, text or video;
            // anything else fails with -1.
            switch (action) {
                case 10:
                    shareFile(action, extras);
                    break;
                case 11:
                case 12:
                case 13:
                    shareMedia(action, extras);
                    break;

                default:
                    if (null != loginCallback) {
                        loginCallback.onActionComplete(false, -1, null);
                    }
                    break;
            }
        }

    }

    private void shareMedia(int typeName, Bundle extras) {
        WXMediaMessage.IMediaObject obj = null;
        switch (typeName) {
            case 11:

                // Each type needs its own key (share_url for 11 and 13, share_text for 12); when
                // it is absent obj stays null and the send is skipped.
                if (extras.containsKey("share_url")) {
                    WXWebpageObject wepb = new WXWebpageObject(extras.getString("share_url"));
                    obj = wepb;
                }

                break;

            case 12:
                if (extras.containsKey("share_text")) {
                    WXTextObject text = new WXTextObject(extras.getString("share_text"));
                    obj = text;
                }
                break;

            case 13:

                if (extras.containsKey("share_url")) {
                    WXVideoObject video = new WXVideoObject();
                    video.videoUrl = extras.getString("share_url");
                    obj = video;
                }
                break;

        }

        boolean sendOK = false;
        // The do-while(false) lets each early break fall through to the single failure report
        // below.
        do {
            if (null == obj) {
                break;
            }

            WXMediaMessage msg = new WXMediaMessage(obj);

            // Title and description are set only when non-empty, so a null or empty value leaves
            // that message field unset.
            if (!TextUtils.isEmpty(shareTitle)) {
                msg.title = shareTitle;
            }

            if (!TextUtils.isEmpty(shareDesc)) {
                msg.description = shareDesc;
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;

            applyScene(req);

            if (null != wxApi && req.checkArgs()) {
                wxApi.sendReq(req);
                sendOK = true;
            }

        } while (false);

        // sendOK only means sendReq was called; a successful send reports nothing here, only a
        // failure does.
        if (!sendOK) {
            if (null != loginCallback) {
                loginCallback.onActionComplete(false, -1, null);
            }
        }
    }

    private void shareFile(int typeName, Bundle extras) {
        switch (typeName) {
            case 10:

                final String imageUrl = extras.getString("share_file_path");

                // An empty path starts the image picker with FILE_PICK_REQUEST_CODE and reports
                // nothing to the callback at this point.
                if (TextUtils.isEmpty(imageUrl)) {
                    BitmapUtils.pickImage(getActivity(), FILE_PICK_REQUEST_CODE);
                } else {
                    File imgFile = new File(imageUrl);

                    // A missing file or a directory fails with -1 straight away.
                    if (null == imgFile || !imgFile.exists() || imgFile.isDirectory()) {

                        if (null != loginCallback) {
                            loginCallback.onActionComplete(false, -1, null);
                        }

                    } else {

                        // The path is handed to a WeChatAvatarLoader on SdkCore's cached thread
                        // pool, so this call returns before any image is shared.
                        SdkCore.getInstance().getThreadManager().getCachedPool().execute(new WeChatAvatarLoader(this, imageUrl));
                    }
                }

                break;

            default:
                if (null != loginCallback) {
                    loginCallback.onActionComplete(false, -1, null);
                }
                break;
        }
    }

    private void applyScene(SendMessageToWX.Req req) {
        if (null != req) {
            // 1 selects a chat session and 2 the timeline; any other value leaves req.scene
            // untouched.
            switch (shareTarget) {
                case 1:
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    break;

                case 2:
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    break;
            }
        }
    }

    @Override
    public boolean executeAfterLogin(User user, JSONObject thirdPartyInfo, LoginCallback callback) {
        boolean ret = false;

        // All three arguments must be non-null; otherwise nothing is queued and false is returned.
        if (null != user && null != thirdPartyInfo && null != callback) {

            String openId = null;
            String token = null;
            try {
                // A missing wx_id or wx_token throws, is logged and leaves the value null, which
                // the emptiness check below turns into a false return.
                openId = thirdPartyInfo.getString("wx_id");
                token = thirdPartyInfo.getString("wx_token");
            } catch (JSONException e) {
                LogUtils.w(LOG_TAG, "warning:", e);
            }

            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token)) {
                // The account pairs the app user id and this strategy's type with the WeChat
                // credentials and travels to the profile callback in a Bundle under
                // ThirdPartyInfo.
                ThirdPartyAccount account = new ThirdPartyAccount(user.getAppUid(), type, openId, token);

                // 登陆相关回调数据
                Bundle extra = new Bundle();
                extra.putSerializable("ThirdPartyInfo", account);

                Map<String, String> param = new HashMap<String, String>();
                param.put("openid", openId);
                param.put("access_token", token);

                // 拉微信资料用回调
                WeChatUserInfoCallback infoCallback = new WeChatUserInfoCallback(this, extra, param, user, callback);
                // 拉资料用Runnable
                WeChatUserInfoRequest infoReq = new WeChatUserInfoRequest(this, param, infoCallback);
                // 异步拉取资料
                SdkCore.getInstance().getThreadManager().getCachedPool().execute(infoReq);

                // true only means the profile request was queued; callback is passed on to
                // WeChatUserInfoCallback rather than called here.
                ret = true;
            }
        }

        return ret;
    }

    /**
     * 处理登陆错误
     *
     * @param success 是否成功
     * @param errCode 错误码
     * @param params  登陆参数
     */
    @Override
    public void handlePreLoginResult(boolean success, int errCode, Map<String, String> params) {
        // When handlePreLoginError is set, a failure queues a WeChatLoginErrorToast on the main
        // looper before the base class handles the result.
        if (!success && handlePreLoginError) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new WeChatLoginErrorToast(this, errCode));
        }

        super.handlePreLoginResult(success, errCode, params);
    }
}
