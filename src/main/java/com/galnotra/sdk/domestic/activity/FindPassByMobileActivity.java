/*
 * Shows the account name and phone number passed in the launching intent, and lets the user enter
 * a verification code and a new password to reset that account's password. Confirm checks the
 * password, the account name and the code, shows a loading dialog, and passes all three to the
 * handler that SdkCore returns for key 6. The two code observers are registered while the activity
 * is resumed, and the outcome reaches them there. If the intent carries an email, a second button
 * opens the email flow for result, and a success there is passed on to this activity's own caller
 * before it finishes. The static getters let code that holds only the activity reach its loading
 * dialog, account name and password field.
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

import com.galnotra.sdk.CodeAssociationModel;
import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.MobileResetPassCallback;
import com.galnotra.sdk.MobileVerifyCallback;
import com.galnotra.sdk.MobileVerifyClickHandler;
import com.galnotra.sdk.PairCodeObserver;
import com.galnotra.sdk.PasswordTextWatcher;
import com.galnotra.sdk.R;
import com.galnotra.sdk.RangeCodeObserver;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.common.widget.DrawableEditText;
import com.galnotra.sdk.domestic.widget.VerifyWidget;

/**
 * 用手机找回账号密码界面
 * 
 */
public class FindPassByMobileActivity extends CommonTitleActivity
    implements View.OnClickListener, DrawableEditText.DrawableClickListener {
    private static final String LOG_TAG = "FindPassByMobileActivity";

    /**
     * Request code for the email flow started by openEmailFind. onActivityResult acts only on this
     * code.
     */
    private static final int REQUEST_FIND_PASS_EMAIL = 1;

    /**
     * Extra keys that ForgetPassActivity fills when it launches this screen. The email extra is
     * optional, and its absence hides the email button.
     */
    public static final String EXTRA_PHONE_NUM = "phone_num";
    public static final String EXTRA_EMAIL = "email";

    private String accountName;
    private String phoneNum;
    private String email;

    private LoadingDialog loadingDialog;

    private TextView playerIdView;
    private TextView phoneNumView;
    private VerifyWidget verifyWidget;
    private DrawableEditText passwordEdit;
    private Button toEmailButton;
    private Button confirmButton;

    /**
     * Both buttons share this throttled listener. onClick compares the view to tell them apart.
     */
    private final ClickThrottle clickListener = new ClickThrottle(this);
    /**
     * Both observers are registered with code 0 in onResume and removed in onPause.
     */
    private final RangeCodeObserver resumeListener = new MobileVerifyCallback(this);
    private final PairCodeObserver resumeObserver = new MobileResetPassCallback(this);
    /**
     * Handles taps on the verify widget's acquire button, which is separate from the confirm flow.
     */
    private final VerifyWidget.AcquireButtonListener verifyButtonListener = new MobileVerifyClickHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_domestic_activity_find_pass_mobile);
        playerIdView = (TextView) findViewById(R.id.player_id);
        phoneNumView = (TextView) findViewById(R.id.phone_num);
        verifyWidget = (VerifyWidget) findViewById(R.id.mobile_verify);
        passwordEdit = (DrawableEditText) findViewById(R.id.pass_word);
        toEmailButton = (Button) findViewById(R.id.btn_to_email);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        Intent intent = getIntent();
        // A null intent leaves all three strings null, so the two labels keep their layout text
        // and the email button is hidden.
        if (intent != null) {
            accountName = intent.getStringExtra("account_name");
            phoneNum = intent.getStringExtra(EXTRA_PHONE_NUM);
            if (intent.hasExtra(EXTRA_EMAIL)) {
                email = intent.getStringExtra(EXTRA_EMAIL);
            }
        }
        if (!TextUtils.isEmpty(accountName)) {
            playerIdView.setText(accountName);
        }
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneNumView.setText(phoneNum);
        }
        // The click listener is attached only when the button is visible, so a missing email gives
        // no way into the email flow.
        if (TextUtils.isEmpty(email)) {
            toEmailButton.setVisibility(View.GONE);
        } else {
            toEmailButton.setVisibility(View.VISIBLE);
            toEmailButton.setOnClickListener(clickListener);
        }
        confirmButton.setOnClickListener(clickListener);
        verifyWidget.setOnAcquireButtonClickListener(verifyButtonListener);
        // The field starts masked. Enabling the right-hand drawable is what lets onDrawableClick
        // receive taps on the eye icon.
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        passwordEdit.setDirectionEnable(DrawableEditText.DRAWABLE_RIGHT);
        passwordEdit.setDrawableClickListener(this);
        passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tying registration to resume and pause keeps the observers registered only while this
        // screen is in the foreground.
        registerListenerForCode(resumeListener, 0);
        registerListenerForCode(resumeObserver, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListener(resumeListener);
        unregisterListener(resumeObserver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_FIND_PASS_EMAIL:
                // Only RESULT_OK is passed on. A cancelled email flow returns the user to this
                // screen.
                if (resultCode == RESULT_OK) {
                    // ForgetPassActivity started this screen for result and finishes itself on
                    // RESULT_OK, so the whole recovery chain closes together.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onDrawableClick(View view, int place, Drawable drawable) {
        // 点击位置2的图标切换密码明文/密文显示
        if (place == DrawableEditText.DRAWABLE_RIGHT) {
            Editable editable = passwordEdit.getText();
            // An empty field is not toggled, so the icon keeps its current state.
            if (editable != null && editable.length() > 0) {
                // The selection is saved and restored afterwards so the cursor stays in place when
                // the transformation method is swapped.
                int start = passwordEdit.getSelectionStart();
                int end = passwordEdit.getSelectionEnd();
                // Masked text becomes plain text with the bright icon, and plain text becomes
                // masked with the dim icon.
                if (passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    passwordEdit.setTransformationMethod(null);
                    InputValidator.setRightDrawable(passwordEdit, R.drawable.lilith_sdk_domestic_show_password);
                } else {
                    passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                    InputValidator.setRightDrawable(passwordEdit, R.drawable.lilith_sdk_domestic_show_password_dim);
                }
                passwordEdit.setSelection(start, end);
            }
        }
        // Returns false in every case, including after a toggle.
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == toEmailButton) {
            openEmailFind(email);
        } else if (view == confirmButton) {
            Editable password = passwordEdit.getText();
            Editable verifyCode = verifyWidget.getVerifyCode();
            // The checks short-circuit in this order, so only the first failing check runs; a bad
            // password means the account name and code are not checked.
            if (InputValidator.validatePassword(this, password)
                    && InputValidator.validatePlayerId(this, accountName)
                    && InputValidator.validateVerifyCode(this, verifyCode)) {
                // Any dialog still showing is dismissed before the field is replaced, so a
                // repeated confirm never leaves an orphaned dialog.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = new LoadingDialog(this).setMessageResId(R.string.lilith_sdk_domestic_loading);
                loadingDialog.show();
                CodeAssociationModel manager = (CodeAssociationModel)
                    SdkCore.getInstance().getHandler(6);
                // The password and code are converted to plain strings here; the Editable objects
                // are not passed on.
                manager.associate(accountName, password.toString(), verifyCode.toString(), 0);
            }
        }
    }

    /**
     * Repeats the empty check because this method can be reached independently of the button's
     * visibility.
     */
    private void openEmailFind(String email) {
        if (!TextUtils.isEmpty(email)) {
            Intent intent = new Intent(this, FindPassByEmailActivity.class);
            intent.putExtra("account_name", accountName);
            intent.putExtra("email_addr", email);
            startActivityForResult(intent, REQUEST_FIND_PASS_EMAIL);
        }
    }
	
    /**
     * Static accessors that give code holding only the activity access to these private fields.
     */
    public static LoadingDialog getLoadingDialog(FindPassByMobileActivity activity) {
		return activity.loadingDialog;
	}
    public static String getAccountName(FindPassByMobileActivity activity) {
		return activity.accountName;
	}
    public static DrawableEditText getPasswordEdit(FindPassByMobileActivity activity) {
		return activity.passwordEdit;
	}
}
