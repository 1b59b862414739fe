package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;

import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;
import com.galnotra.sdk.domestic.activity.UpdateAliAccountActivity;

/**
 * 支付宝账号输入框：输入为邮箱或手机号时标记为有效
 */
public class AliAccountTextWatcher implements TextWatcher {
    final UpdateAliAccountActivity activity;

    public AliAccountTextWatcher(UpdateAliAccountActivity activity) {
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
        ContentStateDrawableEditText accountText = UpdateAliAccountActivity.getAccountEdit(activity);
        if (accountText != null) {
            accountText.setContentValid(InputValidator.isEmailOrPhone(s));
        }
    }
}
