/*
 * Login button variant that inflates the style-two layout and centres its content vertically.
 */
package com.galnotra.sdk.domestic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.galnotra.sdk.R;

/**
 * 常用登陆按钮（样式二，内容垂直居中）
 */

public class CommonLoginButton2 extends CommonLoginButton {

    public CommonLoginButton2(Context context) {
        super(context);
    }

    public CommonLoginButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        // Gravity is set after super.initView has inflated the layout; it is set even when a null
        // context skipped inflation.
        super.initView(context);
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.lilith_sdk_domestic_common_login_btn_2;
    }

}
