package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;
import com.galnotra.sdk.domestic.widget.VerifyWidget;

/**
 * 验证码输入框：按输入是否有效切换背景
 */
public class VerifyCodeWatcher implements TextWatcher {
    final VerifyWidget widget;

    public VerifyCodeWatcher(VerifyWidget widget) {
        this.widget = widget;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        VerifyWidget.updateVerifyCodeBackground(widget, s);
    }
}
