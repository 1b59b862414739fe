/*
 * Quick-login strategy that sets a localised quick-login label as the user name and builds one of
 * two button styles by item index. On a pre-login failure it can queue QuickLoginRunnable on the
 * main thread before the parent handles the result.
 */
package com.galnotra.sdk.domestic.strategy.login;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.QuickLoginRunnable;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.QuickLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.domestic.widget.CommonLoginButton1;
import com.galnotra.sdk.domestic.widget.CommonLoginButton2;

import java.util.Map;

public class DomesticQuickLoginStrategy extends QuickLoginStrategy {

    protected DomesticQuickLoginStrategy(Activity activity, LoginType loginType, BaseLoginStrategy.LoginListener loginListener) {
        super(activity, loginType, loginListener);
    }

    @Override
    protected void performLogin(Map<String, String> params) {
        // With no activity, no user name is stored, but the parent login still runs.
        if (getActivity() != null) {
            loginExtras.putString("user_name", getActivity().getString(R.string.lilith_sdk_domestic_name_quick_login));
        }
        super.performLogin(params);
    }

    /**
     * Index 0 builds CommonLoginButton1 with icon1 and wrap-content in both directions. Index 1
     * builds CommonLoginButton2 with icon2 and match-parent height. Both use the same label. Any
     * other index, or a null activity, returns null.
     */
    @Override
    protected View createButtonView(int loginTypeItem) {
        View loginButton = null;
        Activity activity = getActivity();
        if (activity != null) {
            Resources resources = activity.getResources();
            switch (loginTypeItem) {
                case 0:
                    loginButton = new CommonLoginButton1(getActivity())
                            .setImage(resources.getDrawable(R.drawable.lilith_sdk_domestic_quick_login_icon1))
                            .setText(resources.getString(R.string.lilith_sdk_domestic_quick_login));
                    loginButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;
                case 1:
                    loginButton = new CommonLoginButton2(getActivity())
                            .setImage(resources.getDrawable(R.drawable.lilith_sdk_domestic_quick_login_icon2))
                            .setText(resources.getString(R.string.lilith_sdk_domestic_quick_login));
                    loginButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
                default:
                    break;
            }
        }
        return loginButton;
    }

    @Override
    public void handlePreLoginResult(boolean success, int message, Map<String, String> params) {
        // handlePreLoginError is inherited, and the runnable is queued only when it is set and the
        // pre-login failed. Because post only queues, a call on the main thread lets
        // super.handlePreLoginResult below finish before the runnable runs.
        if (!success && handlePreLoginError) {
            new Handler(Looper.getMainLooper()).post(new QuickLoginRunnable(this, message));
        }
        super.handlePreLoginResult(success, message, params);
    }
}
