/*
 * Shows four buttons from the unbind layout. On a click it asks the PlayerLoginHandler, looked up
 * in SdkCore under key 2, to start a login of the matching LoginType with an empty extras bundle.
 */
package com.galnotra.sdk.domestic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnotra.sdk.PlayerLoginHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.common.constant.LoginType;

public class UnBindActivity extends CommonTitleActivity implements View.OnClickListener {

    private Button wechatButton;
    private Button lilithButton;
    private Button phoneButton;
    private Button qqButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_unbind_activity);
        // Each id must exist in lilith_sdk_unbind_activity, or the setOnClickListener calls below
        // throw NullPointerException.
        wechatButton = (Button) findViewById(R.id.un_bind_wechat);
        lilithButton = (Button) findViewById(R.id.un_bind_lilith);
        phoneButton = (Button) findViewById(R.id.un_bind_phone);
        qqButton = (Button) findViewById(R.id.un_bind_qq);
        lilithButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The handler is looked up on every click instead of being cached. If key 2 does not hold
        // a PlayerLoginHandler, the cast throws ClassCastException.
        PlayerLoginHandler handler = (PlayerLoginHandler) SdkCore.getInstance().getHandler(2);
        Bundle extras = new Bundle();
        // Views are matched by identity against the stored buttons. A click from any other view
        // starts no login, though the handler lookup has already run.
        if (view == lilithButton) {
            handler.loginWithType(LoginType.TYPE_LILITH_LOGIN, extras);
        } else if (view == qqButton) {
            handler.loginWithType(LoginType.TYPE_QQ_LOGIN, extras);
        } else if (view == phoneButton) {
            handler.loginWithType(LoginType.TYPE_MOBILE_LOGIN, extras);
        } else if (view == wechatButton) {
            handler.loginWithType(LoginType.TYPE_WECHAT_LOGIN, extras);
        }
    }
}
