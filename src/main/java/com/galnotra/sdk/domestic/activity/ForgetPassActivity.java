/*
 * Asks for an account name, checks it, and sends it to the handler that SdkCore returns for key 5,
 * with a loading dialog shown meanwhile. ForgetPassCheckCallback is registered with code 0 only
 * while the activity is resumed. The static startMobileFind and startEmailFind methods let code
 * that holds the activity open the phone or email recovery screen for result, passing the current
 * account name and the contact value. A RESULT_OK from either screen finishes this one as well.
 * The account field can be prefilled from the launching intent.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.AccountTextWatcher;
import com.galnotra.sdk.AssociateHandler;
import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.ForgetPassCheckCallback;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ResultMapObserver;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.base.activity.CommonTitleActivity;

/**
 * 找回密码界面
 * 
 */
public class ForgetPassActivity extends CommonTitleActivity implements View.OnClickListener {
    private static final String LOG_TAG = "ForgetPassActivity";

    /**
     * Separate request codes for the two recovery screens, which onActivityResult handles the same
     * way.
     */
    private static final int REQUEST_MOBILE_FIND = 1;
    private static final int REQUEST_EMAIL_FIND = 2;

    private String accountName;

    private EditText accountEdit;
    private Button confirmButton;
    private TextView noticeView;
    private ImageView logoView;

    private LoadingDialog loadingDialog;

    private final ClickThrottle clickListener = new ClickThrottle(this);
    private final ResultMapObserver callback = new ForgetPassCheckCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_domestic_activity_forget_pass);
        accountEdit = (EditText) findViewById(R.id.player_id);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        noticeView = (TextView) findViewById(R.id.forget_pass_notice);
        logoView = (ImageView) findViewById(R.id.common_logo);
        // When SdkCore reports the default branding off, the title logo is replaced with the
        // alternate image. findViewById returns null when the layout has no such id, hence the
        // null check.
        if (!SdkCore.getInstance().isShowLilith() && logoView != null) {
            logoView.setImageResource(R.drawable.lilith_sdk_domestic_banana_logo_title);
        }
        accountEdit.addTextChangedListener(new AccountTextWatcher(this));
        // The notice string is formatted with the configured phone number resource as its
        // argument.
        noticeView.setText(getString(R.string.lilith_sdk_domestic_forget_pass_phone_notice,
            getString(R.string.lilith_sdk_domestic_config_phone_num)));
        confirmButton.setOnClickListener(clickListener);
        Intent intent = getIntent();
        if (intent != null) {
            accountName = intent.getStringExtra("account_name");
            // Prefilled text places the cursor at the end so the user can edit it straight away.
            if (!TextUtils.isEmpty(accountName)) {
                accountEdit.setText(accountName);
                accountEdit.setSelection(accountName.length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            Editable e = accountEdit.getText();
            if (e != null) {
                // accountName is overwritten with the typed text before it is checked. The later
                // openMobileFind and openEmailFind calls therefore pass what the user entered, not
                // the intent value.
                accountName = e.toString();
                if (InputValidator.validatePlayerId(this, accountName)) {
                    // Replaces any dialog still showing so that only one loading dialog exists at
                    // a time.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = new LoadingDialog(this).setMessageResId(R.string.lilith_sdk_domestic_loading);
                    loadingDialog.show();
                    AssociateHandler manager = (AssociateHandler) SdkCore.getInstance().getHandler(5);
                    manager.associatePlayer(accountName);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerListenerForCode(callback, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListener(callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both flows fall through to the same check. A result other than RESULT_OK keeps this
            // screen open for another attempt.
            case REQUEST_MOBILE_FIND:
            case REQUEST_EMAIL_FIND:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    /**
     * Static entry points that run the private launchers on the given activity.
     */
    public static void startMobileFind(ForgetPassActivity activity, String phoneNum, String email) {
        activity.openMobileFind(phoneNum, email);
	}
	
    public static void startEmailFind(ForgetPassActivity activity, String email) {
        activity.openEmailFind(email);
    }
	
    private void openMobileFind(String phoneNum, String email) {
        // An empty phone number does nothing. The email extra is added only when it is non-empty,
        // and FindPassByMobileActivity uses its presence to show or hide its email button.
        if (!TextUtils.isEmpty(phoneNum)) {
            Intent intent = new Intent(this, FindPassByMobileActivity.class);
            intent.putExtra("account_name", accountName);
            intent.putExtra(FindPassByMobileActivity.EXTRA_PHONE_NUM, phoneNum);
            if (!TextUtils.isEmpty(email)) {
                intent.putExtra(FindPassByMobileActivity.EXTRA_EMAIL, email);
            }
            startActivityForResult(intent, REQUEST_MOBILE_FIND);
        }
    }

    private void openEmailFind(String email) {
        // An empty email does nothing. The extra key here is "email_addr", not the mobile screen's
        // EXTRA_EMAIL.
        if (!TextUtils.isEmpty(email)) {
            Intent intent = new Intent(this, FindPassByEmailActivity.class);
            intent.putExtra("account_name", accountName);
            intent.putExtra("email_addr", email);
            startActivityForResult(intent, REQUEST_EMAIL_FIND);
        }
    }
	
    /**
     * Static accessors that give code holding only the activity access to the dialog and the
     * account field.
     */
    public static LoadingDialog getLoadingDialog(ForgetPassActivity activity) {
		return activity.loadingDialog;
	}
	
    public static EditText getAccountEdit(ForgetPassActivity activity) {
		return activity.accountEdit;
	}
	
}
