package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.JsonCodeObserver;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.ThirdPartyBindListener;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * 为当前账号绑定微信(activity_type 1)或QQ(activity_type 2)，结果见 ThirdPartyBindListener
 */
@NotifyLifeCycle
public class ThirdPartyBindActivity extends BaseActivity implements BaseLoginStrategy.LoginListener {
    public static final String EXTRA_ACTIVITY_TYPE = "activity_type";

    private LoginType loginType;
    private BaseLoginStrategy strategy;
    private final JsonCodeObserver bindListener = new ThirdPartyBindListener(this);

    /**
     * 绑定失败：广播失败结果(type 4)并关闭
     */
    public static void notifyBindResult(ThirdPartyBindActivity activity, boolean failed) {
        if (failed) {
            Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(activity));
            intent.putExtra("type", 4);
            intent.putExtra("success", false);
            intent.putExtra("login_type", activity.loginType);
            activity.sendBroadcast(intent);
        }
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransparentContent(true);
        super.onCreate(savedInstanceState);
        loginType = getIntent().getIntExtra(EXTRA_ACTIVITY_TYPE, 1) == 2 ? LoginType.TYPE_QQ_LOGIN : LoginType.TYPE_WECHAT_LOGIN;
        SdkCore.getInstance().addListener(bindListener, 0);
        strategy = StrategyRegistry.createLoginStrategy(this, loginType, this);
        if (strategy == null) {
            notifyBindResult(this, true);
        } else {
            strategy.startBind();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkCore.getInstance().removeListener(bindListener);
    }

    @Override
    public void onPreLoginSuccess(int status, Map<String, String> extra, BaseLoginStrategy s) {
    }

    @Override
    public void onPreLoginFailure(int errCode, Map<String, String> extra, BaseLoginStrategy s) {
        notifyBindResult(this, true);
    }
}
