/*
 * Password reset screen for an account whose name and email address come in as intent extras. An
 * email verification widget gets codes through its acquire handler. A password field has a
 * right-hand icon that toggles masking. Confirm validates the password, the account name and the
 * code, then shows a loading dialog and calls the association handler. Two result observers,
 * registered while the activity is resumed, receive the outcome and reach this activity's state
 * through the static getters.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.CodeAssociationModel;
import com.galnotra.sdk.EmailResetPassCallback;
import com.galnotra.sdk.EmailVerifyCallback;
import com.galnotra.sdk.EmailVerifyClickHandler;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.PairCodeObserver;
import com.galnotra.sdk.PasswordTextWatcher;
import com.galnotra.sdk.R;
import com.galnotra.sdk.RangeCodeObserver;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.common.widget.DrawableEditText;
import com.galnotra.sdk.domestic.widget.VerifyWidget;

/**
 * Find password by E-mail activity.
 */
public class FindPassByEmailActivity extends CommonTitleActivity implements View.OnClickListener, DrawableEditText.DrawableClickListener {
    /**
     * Extra key for the email address; the account name is read with the literal key
     * "account_name".
     */
    public static final String EXTRA_EMAIL_ADDR = "email_addr";
    private static final String TAG = "FindPassByEmailActivity";

    private TextView playerIdText;
    private TextView emailText;
    private VerifyWidget emailVerifyWidget;
    private DrawableEditText passwordEdit;
    private Button confirmButton;
    private LoadingDialog loadingDialog;

    private String accountName;
    private String email;

    private final ClickThrottle confirmClickListener = new ClickThrottle(this);

    /**
     * Returns the most recent loading dialog, or null before the first valid confirm.
     */
    public static LoadingDialog getLoadingDialog(FindPassByEmailActivity activity) {
        return activity.loadingDialog;
    }

    /**
     * Returns the account name taken from the intent, not the email address.
     */
    public static String getEmailInput(FindPassByEmailActivity activity) {
        return activity.accountName;
    }
    /**
     * Final so that onPause unregisters the same observer instances that onResume registered.
     */
    private final VerifyWidget.AcquireButtonListener acquireClickListener = new EmailVerifyClickHandler(this);
    private final RangeCodeObserver userListener = new EmailVerifyCallback(this);
    private final PairCodeObserver serviceListener = new EmailResetPassCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_domestic_activity_find_pass_email);

        playerIdText = (TextView) findViewById(R.id.player_id);
        emailText= (TextView) findViewById(R.id.email_text);
        emailVerifyWidget= (VerifyWidget) findViewById(R.id.email_verify);
        passwordEdit = (DrawableEditText) findViewById(R.id.pass_word);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        emailVerifyWidget.setVerifyDrawableResources(R.drawable.lilith_sdk_domestic_email_verify, R.drawable.lilith_sdk_domestic_email_verify_dim);
        emailVerifyWidget.setVerifyCodeEditHint(R.string.lilith_sdk_domestic_widget_email_verify_hint);
        emailVerifyWidget.setOnAcquireButtonClickListener(acquireClickListener);

        // set up password edit box
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        // Only the right-hand drawable reacts to clicks, and onDrawableClick handles only that
        // direction.
        passwordEdit.setDirectionEnable(DrawableEditText.DRAWABLE_RIGHT);
        passwordEdit.setDrawableClickListener(this);
        passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));

        Intent intent = getIntent();
        // If there is no intent or an extra is missing, the field stays null; the empty checks
        // below then leave the layout's default text.
        if (intent != null) {
            accountName = intent.getStringExtra("account_name");
            email = intent.getStringExtra(EXTRA_EMAIL_ADDR);
        }

        if (!TextUtils.isEmpty(accountName)) {
            playerIdText.setText(accountName);
        }

        if (!TextUtils.isEmpty(email)) {
            emailText.setText(email);
        }

        confirmButton.setOnClickListener(confirmClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerListenerForCode(userListener, 0);
        registerListenerForCode(serviceListener, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListener(userListener);
        unregisterListener(serviceListener);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            Editable password = passwordEdit.getText();
            Editable verifyCode = emailVerifyWidget.getVerifyCode();
            // The checks short-circuit in order (password, account name, verify code); a null
            // accountName from a missing extra is passed to validatePlayerId as is.
            if (InputValidator.validatePassword(this, password)
                    && InputValidator.validatePlayerId(this, accountName)
                    && InputValidator.validateVerifyCode(this, verifyCode)) {
                // Any dialog still showing is dismissed before the field is replaced, so an
                // earlier one is not left on screen without a reference.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = new LoadingDialog(this).setMessageResId(R.string.lilith_sdk_domestic_loading);
                loadingDialog.show();
                // Handler slot 6 is cast to CodeAssociationModel; the trailing 1 is passed
                // unchanged.
                CodeAssociationModel handler = (CodeAssociationModel) SdkCore.getInstance().getHandler(6);
                handler.associate(accountName, password.toString(), verifyCode.toString(), 1);
            }
        }
    }

    @Override
    public boolean onDrawableClick(View view, int direction, Drawable drawable) {
        if (direction == DrawableEditText.DRAWABLE_RIGHT) {
            // show/hide password
            Editable content = passwordEdit.getText();
            // With an empty field the toggle does nothing, so the icon and masking stay as they
            // are.
            if (content != null && content.length() > 0) {
                // Selection is saved first because swapping the transformation method may move the
                // cursor; it is restored after the swap.
                int selectionStart = passwordEdit.getSelectionStart();
                int selectionEnd = passwordEdit.getSelectionEnd();
                // Masking state is read from the current method: a PasswordTransformationMethod
                // means hidden, so it is cleared and the show icon is set; otherwise masking is
                // restored with the dim icon.
                if (passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    passwordEdit.setTransformationMethod(null);
                    InputValidator.setRightDrawable(passwordEdit, R.drawable.lilith_sdk_domestic_show_password);
                } else {
                    passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                    InputValidator.setRightDrawable(passwordEdit, R.drawable.lilith_sdk_domestic_show_password_dim);
                }
                passwordEdit.setSelection(selectionStart, selectionEnd);
            }
        }
        return false;
    }
}
