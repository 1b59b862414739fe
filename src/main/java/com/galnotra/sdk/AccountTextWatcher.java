package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;
import com.galnotra.sdk.domestic.activity.ForgetPassActivity;

/**
 * 找回密码的账号输入框：按账号是否有效切换左侧图标
 */
public class AccountTextWatcher implements TextWatcher {
    final ForgetPassActivity activity;

    public AccountTextWatcher(ForgetPassActivity activity) {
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
        InputValidator.setLeftDrawable(ForgetPassActivity.getAccountEdit(activity), InputValidator.validatePlayerId(null, s)
                ? R.drawable.lilith_sdk_domestic_login_player_id_left_icon
                : R.drawable.lilith_sdk_domestic_login_player_id_left_icon_dim);
    }
}
