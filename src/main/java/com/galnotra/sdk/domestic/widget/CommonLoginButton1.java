/*
 * Login button variant that supplies the style-one layout to CommonLoginButton, which does all
 * inflation and provides the setters.
 */
package com.galnotra.sdk.domestic.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galnotra.sdk.R;

/**
 * 常用登陆按钮（样式一）
 */

public class CommonLoginButton1 extends CommonLoginButton {

    public CommonLoginButton1(Context context) {
        super(context);
    }

    public CommonLoginButton1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.lilith_sdk_domestic_common_login_btn_1;
    }

}
