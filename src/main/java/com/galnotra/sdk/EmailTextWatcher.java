package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticEmailActionActivity;

/**
 * 邮箱输入框：输入为合法邮箱时标记为有效
 */
public class EmailTextWatcher implements TextWatcher {
    final UILessDomesticEmailActionActivity activity;

    public EmailTextWatcher(UILessDomesticEmailActionActivity activity) {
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
        ((ContentStateDrawableEditText) activity.findViewById(R.id.email_text)).setContentValid(InputValidator.isValidEmail(s));
    }
}
