package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;
import com.galnotra.sdk.domestic.activity.MobileLoginActivity;

/**
 * 手机号输入框：有内容时显示清除按钮
 */
public class PhoneNumberWatcher implements TextWatcher {
    final MobileLoginActivity activity;

    public PhoneNumberWatcher(MobileLoginActivity activity) {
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
        // 有内容时显示右侧的清除按钮(点击清空，见 MobileLoginActivity.onDrawableClick)
        if (s != null && s.length() > 0) {
            InputValidator.setRightDrawable(MobileLoginActivity.getPhoneNumInput(activity), R.drawable.lilith_sdk_domestic_input_clear);
        } else {
            InputValidator.setRightDrawable(MobileLoginActivity.getPhoneNumInput(activity), (android.graphics.drawable.Drawable) null);
        }
    }
}
