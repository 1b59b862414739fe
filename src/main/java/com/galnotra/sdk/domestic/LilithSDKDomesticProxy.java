/*
 * Turns each public proxy call into one of three hand-offs. Account, pay, bind, quit and identity
 * calls start a dedicated screen through an Intent. Share calls start ActionHandleActivity with an
 * action_id, an action_type and an action_bundle. Phone and email association calls go to the
 * RemoteService returned by the inherited getRemoteService. Association calls report rejected
 * input or a missing service straight back through the SDKRemoteCallback, while share calls only
 * ask the service for a callback key and pass it in the Intent. The only shared state is a weak
 * reference to the activity last given to reportStart, and the earning alerts need that activity
 * to show a dialog, so reportStart must run before any alert can appear.
 */
package com.galnotra.sdk.domestic;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.LilithSDKProxy;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.activity.ActionHandleActivity;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.domestic.activity.DomesticAutoLoginActivity;
import com.galnotra.sdk.domestic.activity.DomesticIdentifyActivity;
import com.galnotra.sdk.domestic.activity.DomesticPrePayActivity;
import com.galnotra.sdk.domestic.activity.MobileLoginActivity;
import com.galnotra.sdk.domestic.activity.ProtocolActivity;
import com.galnotra.sdk.domestic.activity.QuitActivity;
import com.galnotra.sdk.domestic.activity.RegisterActivity;
import com.galnotra.sdk.domestic.activity.SwitchLoginActivity;
import com.galnotra.sdk.domestic.activity.ThirdPartyBindActivity;
import com.galnotra.sdk.domestic.activity.TypeAutoLoginActivity;
import com.galnotra.sdk.domestic.activity.TypeLoginActivity;
import com.galnotra.sdk.domestic.activity.UnBindActivity;
import com.galnotra.sdk.domestic.activity.UpdateAliAccountActivity;
import com.galnotra.sdk.RemoteService;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.CancelOnClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Most methods here only check their arguments and hand off to a started activity or to the remote
 * service, returning before any result is known.
 */
public class LilithSDKDomesticProxy extends LilithSDKProxy {
    /**
     * Set only by reportStart and read through getActivity. Because the reference is weak it does
     * not keep a destroyed activity alive, and while it is unset or cleared the alerts show
     * nothing.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Opens the auto-login screen; a null activity does nothing. NEW_TASK with CLEAR_TOP means
     * that if that screen is already in the task, the activities above it are finished rather than
     * a second copy being stacked on top.
     */
    @Override
    public void startLogin(Activity activity) {
        if(activity != null) {
            Intent intent = new Intent(activity, DomesticAutoLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * Same launch as the one-argument form, plus the caller's loginInterface value under the
     * "loginInterface" extra.
     */
    @Override
    public void startLogin(Activity activity, int loginInterface) {
        if(activity != null) {
            Intent intent = new Intent(activity, DomesticAutoLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("loginInterface", loginInterface);
            activity.startActivity(intent);
        }
    }

    /**
     * Starts the type-specific auto-login screen with the enum stored as a serializable extra.
     * Unlike the other login entries it adds no task flags, so the screen is pushed onto the
     * caller's current task.
     */
    @Override
    public void startLogin(Activity activity, LoginType loginType) {
        if(activity == null || loginType == null) {
            return;
        }
        Intent intent = new Intent(activity, TypeAutoLoginActivity.class);
        intent.putExtra("login_type", loginType);
        activity.startActivity(intent);
    }

    /**
     * Delegates with the currency fixed to "CNY".
     */
    @Override
    public void startPay(Activity activity, int payValue, String payName, String payDesc, String context) {
        startPay(activity, payValue, payName, payDesc, context, "CNY");
    }

    /**
     * Hands every pay argument to the pre-pay screen as extras without validating any of them, so
     * a zero or negative payValue or null strings arrive there unchanged.
     */
    @Override
    public void startPay(Activity activity, int payValue, String payName, String payDesc, String context, String currency) {
        if(activity != null) {
            Intent intent = new Intent(activity, DomesticPrePayActivity.class);
            intent.putExtra("pay_value", payValue);
            intent.putExtra("pay_name", payName);
            intent.putExtra("pay_desc", payDesc);
            intent.putExtra("pay_currency", currency);
            intent.putExtra("context", context);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the general account-switch screen with the same task flags as startLogin.
     */
    @Override
    public void startSwitchAccount(Activity activity) {
        if(activity != null) {
            Intent intent = new Intent(activity, SwitchLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * Routes by type. TYPE_MOBILE_LOGIN opens the mobile screen in its login mode, and every other
     * type opens TypeLoginActivity with the type passed along, so a new LoginType value lands in
     * the default branch without change here.
     */
    @Override
    public void startSwitchAccount(Activity activity, LoginType loginType) {
        if(activity == null || loginType == null) {
            return;
        }

        Intent intent = new Intent();
        switch (loginType) {
            case TYPE_MOBILE_LOGIN:
                intent.setComponent(new ComponentName(activity, MobileLoginActivity.class));
                intent.putExtra("activity_type", MobileLoginActivity.TYPE_LOGIN);
                break;
            default:
                intent.setComponent(new ComponentName(activity, TypeLoginActivity.class));
                intent.putExtra("login_type", loginType);
                break;
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the protocol screen with no flags, so it is stacked on the caller's task.
     */
    @Override
    public void startProtocolView(Activity activity) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, ProtocolActivity.class));
        }
    }

    /**
     * Uses NEW_TASK with CLEAR_TOP like the login entry, so a quit screen already in the task has
     * everything above it finished.
     */
    @Override
    public void quit(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, QuitActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * loginType is only checked for null. The same unbind screen opens for every type, and the
     * type is not passed to it.
     */
    @Override
    public void unBind(Activity activity,LoginType loginType ) {
        if(activity != null && loginType != null) {
            activity.startActivity(new Intent(activity, UnBindActivity.class));
        }
    }

    /**
     * Picks the bind screen by type. TYPE_WECHAT_LOGIN and TYPE_QQ_LOGIN share
     * ThirdPartyBindActivity and differ only in activity_type (1 and 2). The mobile type opens the
     * mobile screen in rebind mode, and TYPE_LILITH_LOGIN opens the register screen in bind mode.
     * Any other type reaches the empty default and nothing starts.
     */
    @Override
    public void bindLogin(Activity activity,LoginType loginType  ) {
        if(activity != null && loginType != null) {
            switch (loginType){
                case TYPE_QQ_LOGIN:
                    Intent qq = new Intent(activity, ThirdPartyBindActivity.class);
                    qq.putExtra("activity_type", 2);
                    activity.startActivity(qq);
                    break;
                case TYPE_WECHAT_LOGIN:
                    Intent wechat = new Intent(activity, ThirdPartyBindActivity.class);
                    wechat.putExtra("activity_type", 1);
                    activity.startActivity(wechat);
                    break;
                case TYPE_MOBILE_LOGIN:
                    Intent mobile = new Intent(activity, MobileLoginActivity.class);
                    mobile.putExtra("activity_type", MobileLoginActivity.TYPE_REBIND);
                    activity.startActivity(mobile);
                    break;
                case TYPE_LILITH_LOGIN:
                    Intent lilith = new Intent(activity, RegisterActivity.class);
                    lilith.putExtra("activity_type", RegisterActivity.TYPE_BIND);
                    activity.startActivity(lilith);
                    break;
                default:break;
            }

        }
    }

    /**
     * Validates the number, then forwards it with the callback to the remote service's bind.
     * Failures come back as onResult(false, code, bundle) with an errMsg string: code 3 for
     * rejected input and -1 when getRemoteService returns null. With a null callback both failures
     * are silent. If the remote call throws RemoteException, the trace is printed and no result is
     * delivered to the callback.
     */
    @Override
    public void sendAssociatePhoneNumberVerifyCode(String phoneNumber, SDKRemoteCallback sdkRemoteCallback) {
        if (!InputValidator.validatePhone(null,phoneNumber)) {
            if(sdkRemoteCallback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg","Invalid parameter");
                try {
                    sdkRemoteCallback.onResult(false, 3, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The service is fetched afresh on every call rather than cached, so a service that
            // becomes available later is picked up.
            RemoteService service = getRemoteService();
            if(service != null) {
                try {
                    service.bind(phoneNumber, sdkRemoteCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if(sdkRemoteCallback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg","Service unavailable");
                try {
                    sdkRemoteCallback.onResult(false, -1, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both the number and the code must pass validation before anything is sent, and either
     * failure gives code 3. subscribeCount gets 0 as its third argument, which associateEmail
     * replaces with 1, so that argument alone separates the phone path from the email one.
     */
    @Override
    public void associatePhoneNumber(String phone, String verifyCode, SDKRemoteCallback sdkRemoteCallback) {
        if(!InputValidator.validatePhone(null,phone) || !InputValidator.validateVerifyCode(null,verifyCode) ) {
            if (sdkRemoteCallback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg", "Invalid parameter");
                try {
                    sdkRemoteCallback.onResult(false, 3, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            RemoteService service = getRemoteService();
            if(service != null) {
                try {
                    service.subscribeCount(phone, verifyCode, 0, sdkRemoteCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if(sdkRemoteCallback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg","Service unavailable");
                try {
                    sdkRemoteCallback.onResult(false, -1, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same validate, forward and report pattern as the phone version, but with email validation,
     * and a valid address goes to the remote service's unbind.
     */
    @Override
    public void sendAssociateEmailVerifyCode(String email, SDKRemoteCallback sdkRemoteCallback) {
        if (!InputValidator.validateEmail(null,email)) {
            if(sdkRemoteCallback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg","Invalid parameter");
                try {
                    sdkRemoteCallback.onResult(false, 3, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            RemoteService service = getRemoteService();
            if(service != null) {
                try {
                    service.unbind(email, sdkRemoteCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if(sdkRemoteCallback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg","Service unavailable");
                try {
                    sdkRemoteCallback.onResult(false, -1, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Email counterpart of associatePhoneNumber: the same subscribeCount call with 1 in place of
     * 0, and the same codes 3 and -1 on failure.
     */
    @Override
    public void associateEmail(String email, String verifyCode, SDKRemoteCallback sdkRemoteCallback) {
        if (!InputValidator.validateEmail(null, email) || !InputValidator.validateVerifyCode(null,verifyCode)) {
            if (sdkRemoteCallback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg", "Invalid parameter");
                try {
                    sdkRemoteCallback.onResult(false, 3, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            RemoteService service = getRemoteService();
            if(service != null) {
                try {
                    service.subscribeCount(email, verifyCode,1, sdkRemoteCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if(sdkRemoteCallback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg","Service unavailable");
                try {
                    sdkRemoteCallback.onResult(false, -1, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Validates the phone and calls the remote subscribe with 0. dissociateEmail makes the same
     * call with 1, so the two are told apart only by that number.
     */
    @Override
    public void dissociatePhone(String phone, SDKRemoteCallback sdkRemoteCallback) {
        if (!InputValidator.validatePhone(null,phone)) {
            if(sdkRemoteCallback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg","Invalid parameter");
                try {
                    sdkRemoteCallback.onResult(false, 3, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            RemoteService service = getRemoteService();
            if(service != null) {
                try {
                    service.subscribe(phone, 0,sdkRemoteCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if(sdkRemoteCallback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg","Service unavailable");
                try {
                    sdkRemoteCallback.onResult(false, -1, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Email form of dissociatePhone; only the validator and the value 1 differ.
     */
    @Override
    public void dissociateEmail(String email, SDKRemoteCallback sdkRemoteCallback) {
        if (!InputValidator.validateEmail(null,email)) {
            if(sdkRemoteCallback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg","Invalid parameter");
                try {
                    sdkRemoteCallback.onResult(false, 3, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            RemoteService service = getRemoteService();
            if(service != null) {
                try {
                    service.subscribe(email, 1,sdkRemoteCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else if(sdkRemoteCallback != null) {
                Bundle result = new Bundle();
                result.putString("errMsg","Service unavailable");
                try {
                    sdkRemoteCallback.onResult(false, -1, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The overloads below fill in null for any missing file path or callback. A null path leaves
     * share_file_path out of the bundle, and a null callback means no callback key is requested.
     */
    @Override
    public void wechatSharePhoto(Activity activity, int target) {
        wechatSharePhoto(activity, target, null, (SDKRemoteCallback) null);
    }

    @Override
    public void wechatSharePhoto(Activity activity, int target, String filePath) {
        wechatSharePhoto(activity, target, filePath, (SDKRemoteCallback) null);
    }

    @Override
    public void wechatShareText(Activity activity, String title, String desc, String text, int target) {
        wechatShareText(activity, title, desc, text, target, (SDKRemoteCallback) null);
    }

    @Override
    public void wechatShareVideo(Activity activity, String title, String desc, String videoUrl, int target) {
        wechatShareVideo(activity, title, desc, videoUrl, target, (SDKRemoteCallback) null);
    }

    @Override
    public void wechatShareUrl(Activity activity, String title, String desc, String url, int target) {
        wechatShareUrl(activity, title, desc, url, target, (SDKRemoteCallback) null);
    }

    @Override
    public void wechatSharePhoto(Activity activity, int target, SDKRemoteCallback sdkRemoteCallback) {
        wechatSharePhoto(activity, target, null, sdkRemoteCallback);
    }

    /**
     * A key is requested only when both the service and the callback exist. A RemoteException or
     * an empty key just leaves action_callback_key off, so the share still starts. action_id 10 is
     * also used by qqSharePhoto, and action_type is what tells the two apart.
     */
    @Override
    public void wechatSharePhoto(Activity activity, int target, String filePath, SDKRemoteCallback sdkRemoteCallback) {
        if (activity != null) {
            RemoteService service = getRemoteService();
            String keyFor = null;
            if (service != null && sdkRemoteCallback != null) {
                try {
                    keyFor = service.getKeyFor(sdkRemoteCallback);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }

            Intent intent = new Intent(activity, ActionHandleActivity.class);
            intent.putExtra("action_id", 10);
            intent.putExtra("action_type", LoginType.TYPE_WECHAT_LOGIN);
            if (!TextUtils.isEmpty(keyFor)) {
                intent.putExtra("action_callback_key", keyFor);
            }
            // The target int is passed through unchecked inside action_bundle.
            Bundle bundle = new Bundle();
            bundle.putInt("action_target", target);
            if (!TextUtils.isEmpty(filePath)) {
                bundle.putString("share_file_path", filePath);
            }
            intent.putExtra("action_bundle", bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Unlike the photo share, an empty text aborts the whole call without touching the callback.
     * Title and desc are optional and are left out of the bundle when empty. Uses action_id 12.
     */
    @Override
    public void wechatShareText(Activity activity, String title, String desc, String text, int target, SDKRemoteCallback sdkRemoteCallback) {
        if (activity != null && !TextUtils.isEmpty(text)) {
            RemoteService service = this.getRemoteService();
            String keyFor = null;
            if (service != null && sdkRemoteCallback != null) {
                try {
                    keyFor = service.getKeyFor(sdkRemoteCallback);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }
            Intent intent = new Intent(activity, ActionHandleActivity.class);
            intent.putExtra("action_id", 12);
            intent.putExtra("action_type", LoginType.TYPE_WECHAT_LOGIN);
            if (!TextUtils.isEmpty(keyFor)) {
                intent.putExtra("action_callback_key", keyFor);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("action_target", target);
            bundle.putString("share_text", text);
            if (!TextUtils.isEmpty(title)) {
                bundle.putString("share_title", title);
            }
            if (!TextUtils.isEmpty(desc)) {
                bundle.putString("share_desc", desc);
            }
            intent.putExtra("action_bundle", bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns quietly when the activity is null or videoUrl is empty. The URL goes under
     * share_url, the same key the link share uses, so only action_id separates them (13 here, 11
     * there).
     */
    @Override
    public void wechatShareVideo(Activity activity, String title, String desc, String videoUrl, int target, SDKRemoteCallback listener) {
        String callbackKey;
        RemoteService remoteService;
        if (activity == null || TextUtils.isEmpty(videoUrl)) {
            return;
        }

        remoteService = getRemoteService();
        callbackKey = null;
        if (remoteService != null && listener != null) {
            try {
                callbackKey = remoteService.getKeyFor(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_id", 13);
        intent.putExtra("action_type", LoginType.TYPE_WECHAT_LOGIN);
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("action_target", target);
        bundle.putString("share_url", videoUrl);
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("share_title", title);
        }
        if (!TextUtils.isEmpty(desc)) {
            bundle.putString("share_desc", desc);
        }
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Link share with action_id 11; apart from that, it is built exactly like the video share.
     */
    @Override
    public void wechatShareUrl(Activity activity, String title, String desc, String url, int target, SDKRemoteCallback listener) {
        String callbackKey;
        RemoteService remoteService;
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }

        remoteService = getRemoteService();
        callbackKey = null;
        if (remoteService != null && listener != null) { try {
            callbackKey = remoteService.getKeyFor(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        } }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_id", 11);
        intent.putExtra("action_type", LoginType.TYPE_WECHAT_LOGIN);
        if(!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("action_target", target);
        bundle.putString("share_url", url);
        if(!TextUtils.isEmpty(title)) {
            bundle.putString("share_title", title);
        }
        if(!TextUtils.isEmpty(desc)) {
            bundle.putString("share_desc", desc);
        }
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Requires a non-empty title and targetUrl, and logs an error instead of starting anything
     * when either is missing. Because the title was checked above, the later empty check before
     * share_title always passes. desc and the image list go in as given, so nulls are stored under
     * their keys.
     */
    @Override
    public void qqShareQZONE(Activity activity, String title, String desc, String targetUrl, ArrayList<String> imgUrlList,SDKRemoteCallback listener) {
        String callbackKey;
        RemoteService remoteService;
        if (activity == null || TextUtils.isEmpty(title) ||  TextUtils.isEmpty(targetUrl)) {
            Log.e("qqShareQZONE", "activity or title or url is null");
            return;
        }

        remoteService = getRemoteService();
        callbackKey = null;
        if (remoteService != null && listener != null) {
            try {
                callbackKey = remoteService.getKeyFor(listener);
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
        }

        Intent intent = new Intent(activity, ActionHandleActivity.class);
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        intent.putExtra("action_type", LoginType.TYPE_QQ_LOGIN);
        intent.putExtra("action_id", 15);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("share_title", title);
        }
        bundle.putString("share_desc", desc);
        bundle.putString("share_url", targetUrl);
        bundle.putStringArrayList("share_arryimg", imgUrlList);
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Only the activity is required. action_id 14 is used, and the image path, app name and iconId
     * travel under share_file_path, back_appname and request_ext whether or not they are null.
     */
    @Override
    public void qqShareApp(Activity activity, String title, String desc, String localImg, String appName, int iconId,SDKRemoteCallback listener) {
        String callbackKey;
        RemoteService remoteService;
        if (activity == null  ) {
            Log.e("qqShareApp", "activity is null");
            return;
        }
        remoteService = getRemoteService();
        callbackKey = null;
        if (remoteService != null && listener != null) {
            try {
                callbackKey = remoteService.getKeyFor(listener);
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
        }

        Intent intent = new Intent(activity, ActionHandleActivity.class);
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        intent.putExtra("action_type", LoginType.TYPE_QQ_LOGIN);
        intent.putExtra("action_id", 14);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("share_title", title);
        }
        bundle.putString("share_desc", desc);
        bundle.putString("share_file_path", localImg);
        bundle.putString("back_appname", appName);
        bundle.putInt("request_ext",iconId);
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Needs a non-empty targetUrl, so the later check on it always adds share_url. Uses action_id
     * 9, and the remaining fields are packed as in qqShareApp.
     */
    @Override
    public void qqShareDefault(Activity activity, String targetUrl, String title, String desc, String localImg, String appName, int iconId,SDKRemoteCallback listener) {
        String callbackKey;
        RemoteService remoteService;
        if (activity == null || TextUtils.isEmpty(targetUrl)) {
            Log.e("qqShareDefault", "activity or targetUrl is null");
            return;
        }
        remoteService = getRemoteService();
        callbackKey = null;
        if (remoteService != null && listener != null) {
            try {
                callbackKey = remoteService.getKeyFor(listener);
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
        }

        Intent intent = new Intent(activity, ActionHandleActivity.class);
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        intent.putExtra("action_type", LoginType.TYPE_QQ_LOGIN);
        intent.putExtra("action_id", 9);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(targetUrl)) {
            bundle.putString("share_url", targetUrl);
        }
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("share_title", title);
        }
        bundle.putString("share_desc", desc);
        bundle.putString("share_file_path", localImg);
        bundle.putString("back_appname", appName);
        bundle.putInt("request_ext",iconId);
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Requires a non-empty localImg, so share_file_path is always set. appName is sent under the
     * share_text key.
     */
    @Override
    public void qqSharePhoto(Activity activity, String localImg, String appName, int req_type, SDKRemoteCallback listener) {
        String callbackKey;
        RemoteService remoteService;
        if (activity == null || TextUtils.isEmpty(localImg)) {
            return;
        }

        remoteService = getRemoteService();
        callbackKey = null;
        if (remoteService != null && listener != null) {
            try {
                callbackKey = remoteService.getKeyFor(listener);
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
        }

        Intent intent = new Intent(activity, ActionHandleActivity.class);
        if (!TextUtils.isEmpty(callbackKey)) {
            intent.putExtra("action_callback_key", callbackKey);
        }
        intent.putExtra("action_id", 10);
        intent.putExtra("action_type", LoginType.TYPE_QQ_LOGIN);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(localImg)) {
            bundle.putString("share_file_path", localImg);
        }
        bundle.putString("share_text", appName);
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * Opens the identity screen with no flags or extras.
     */
    @Override
    public void startIdCertification(Activity activity) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, DomesticIdentifyActivity.class));
        }
    }

    /**
     * off and lim are not used here; the message is the fixed earn-clear string.
     */
    @Override
    public void onEarningClearedAlert(long off, long lim) {
        showAlert(R.string.lilith_sdk_domestic_abuse_prevention_notice_earn_clear);
    }

    /**
     * Like the cleared alert, it ignores both arguments and shows a fixed string.
     */
    @Override
    public void onEarningHalfedAlert(long off, long lim) {
        showAlert(R.string.lilith_sdk_domestic_abuse_prevention_notice_earn_halfed);
    }

    /**
     * Only this alert formats a number into its message. Integer division truncates, so an off of
     * 5,400,000 shows 1, not 1.5, and anything under 3,600,000 shows 0. lim is not used.
     */
    @Override
    public void onEarningNormalAlert(long off, long lim) {
        // milliseconds to whole hours
        showAlert(R.string.lilith_sdk_domestic_abuse_prevention_notice_earn_normal, (int)(off/3600000));
    }

    /**
     * The varargs go straight to getString as format arguments, so the string resource must have
     * matching placeholders. When no activity is held, nothing is shown.
     */
    private void showAlert(@StringRes int resId, Object... off) {
        Activity activity = getActivity();
        if(activity != null) {
            Dialog dialog = InputValidator.createAlertDialogBuilder(activity)
                    .setMessage(activity.getString(resId, off))
                    .setCancelable(true)
                    .setPositiveButton(R.string.lilith_sdk_domestic_quit_confirm, new CancelOnClickListener(this))
                    .create();
            // The back key still dismisses the dialog because it is cancelable, but taps outside
            // it do not.
            dialog.setCanceledOnTouchOutside(false);
            InputValidator.setDialogShowListener(dialog, null);

            // Any exception from show is printed and swallowed, so an alert callback never throws
            // to its caller.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only records the activity for later alerts. A null activity keeps the previous reference
     * rather than clearing it.
     */
    @Override
    public void reportStart(Activity activity) {
        if(activity != null) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Opens the account update screen with no extras.
     */
    @Override
    public void updateAliAccountInfo(Activity activity) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, UpdateAliAccountActivity.class));
        }
    }

    /**
     * Returns null both when reportStart never ran and when the referenced activity has been
     * collected.
     */
    private Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }
}
