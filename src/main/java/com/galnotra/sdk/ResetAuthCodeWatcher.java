package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticForgetPasswordActivity;

/**
 * 找回密码：验证码输入框的有效状态
 */
public class ResetAuthCodeWatcher implements TextWatcher {
    final UILessDomesticForgetPasswordActivity activity;

    public ResetAuthCodeWatcher(UILessDomesticForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        ((ContentStateDrawableEditText) activity.findViewById(R.id.auth_code_text)).setContentValid(InputValidator.isValidSmsCode(s));
    }
}
