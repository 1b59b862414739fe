package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.galnotra.sdk.domestic.activity.RegisterActivity;

/**
 * 账号输入框：按账号是否有效切换左侧图标
 */
public class PlayerIdTextWatcher implements TextWatcher {
    final RegisterActivity activity;

    public PlayerIdTextWatcher(RegisterActivity activity) {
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
        InputValidator.setLeftDrawable((TextView) activity.findViewById(R.id.player_id), InputValidator.validatePlayerId(null, s)
                ? R.drawable.lilith_sdk_domestic_login_player_id_left_icon
                : R.drawable.lilith_sdk_domestic_login_player_id_left_icon_dim);
    }
}
