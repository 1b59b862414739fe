package com.galnotra.sdk;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.galnotra.sdk.domestic.activity.FindPassByEmailActivity;
import com.galnotra.sdk.domestic.activity.FindPassByMobileActivity;
import com.galnotra.sdk.domestic.activity.RegisterActivity;

/**
 * 密码输入框：清空时恢复为密文显示，"显示密码"图标回到暗色
 */
public class PasswordTextWatcher implements TextWatcher {
    final Activity activity;
    /** 注册界面的"显示密码"是单独的按钮，找回密码界面是输入框右侧的图标 */
    final boolean separateButton;

    public PasswordTextWatcher(FindPassByEmailActivity activity) {
        this.activity = activity;
        this.separateButton = false;
    }

    public PasswordTextWatcher(FindPassByMobileActivity activity) {
        this.activity = activity;
        this.separateButton = false;
    }

    public PasswordTextWatcher(RegisterActivity activity) {
        this.activity = activity;
        this.separateButton = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && s.length() > 0) {
            return;
        }
        EditText passwordEdit = (EditText) activity.findViewById(R.id.pass_word);
        if (passwordEdit != null && !(passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod)) {
            passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        }
        if (separateButton) {
            ImageView showButton = (ImageView) activity.findViewById(R.id.btn_show_password);
            if (showButton != null) {
                showButton.setImageResource(R.drawable.lilith_sdk_domestic_show_password_dim);
            }
        } else if (passwordEdit != null) {
            InputValidator.setRightDrawable(passwordEdit, R.drawable.lilith_sdk_domestic_show_password_dim);
        }
    }
}
