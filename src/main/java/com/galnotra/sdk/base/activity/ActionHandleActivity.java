package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

/**
 * 透明界面：用登录渠道的策略执行一个动作(如微信/QQ分享)，
 * 把结果交给action_callback_key对应的回调后关闭。
 */
@NotifyLifeCycle
public class ActionHandleActivity extends BaseActivity implements BaseLoginStrategy.ActionCallback {
    private static final String TAG = "ActionHandleActivity";

    private String callbackKey;
    private BaseLoginStrategy strategy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransparentContent(true);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int actionId = intent.getIntExtra("action_id", -1);
        LoginType type = (LoginType) intent.getSerializableExtra("action_type");
        Bundle actionBundle = intent.getBundleExtra("action_bundle");
        callbackKey = intent.getStringExtra("action_callback_key");

        strategy = StrategyRegistry.createLoginStrategy(this, type, null);
        if (strategy == null) {
            LogUtils.d(TAG, "no strategy for " + type + ", action " + actionId);
            onActionComplete(false, -1, null);
        } else {
            strategy.doAction(actionId, actionBundle, this);
        }
    }

    @Override
    public void onActionComplete(boolean success, int errCode, Bundle actionRet) {
        LogUtils.d(TAG, "action complete, success = " + success + ", errCode = " + errCode);
        if (!TextUtils.isEmpty(callbackKey)) {
            SdkCore.getInstance().invokeCallback(callbackKey, success, errCode, actionRet);
            callbackKey = null;
        }
        finish();
    }
}
