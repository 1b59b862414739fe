/*
 * Resets a password by email: the user enters an email, requests a code, then submits email, code
 * and new password. The acquire button calls the shared RateLimiter, posts an AuthCodeSendTask and
 * queries handler slot 3 by email. While remaining limiter time is positive and the activity is
 * not paused, the button shows a seconds countdown and schedules a CountdownTicker one second
 * later. Confirm sends the inputs to handler slot 6, and the no-code button broadcasts type 9 and
 * finishes.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;

import com.galnotra.sdk.R;
import com.galnotra.sdk.AuthCodeSendTask;
import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.CodeAssociationModel;
import com.galnotra.sdk.CountdownTicker;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.PairCodeObserver;
import com.galnotra.sdk.PlayerAssociationModel;
import com.galnotra.sdk.RangeCodeObserver;
import com.galnotra.sdk.RateLimiter;
import com.galnotra.sdk.ResetAuthCodeWatcher;
import com.galnotra.sdk.ResetCodeCallback;
import com.galnotra.sdk.ResetEmailWatcher;
import com.galnotra.sdk.ResetPassWatcher;
import com.galnotra.sdk.ResetResultCallback;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;

public class UILessDomesticForgetPasswordActivity extends BaseDialogActivity implements View.OnClickListener {
    /**
     * Package-private key, also set by the email action activity when it opens this screen.
     */
    static final String EXTRA_PLAYER_ID = "player_id";

    private ContentStateDrawableEditText emailText;
    private ContentStateDrawableEditText authCodeText;
    private ContentStateDrawableEditText passText;
    private Button acquireCodeButton;
    private Button noCodeButton;
    private Button confirmButton;

    /**
     * Main-looper handler used for the one-second countdown ticks and the delayed send task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextWatcher emailWatcher = new ResetEmailWatcher(this);
    private final TextWatcher authCodeWatcher = new ResetAuthCodeWatcher(this);
    private final TextWatcher passWatcher = new ResetPassWatcher(this);
    private final RangeCodeObserver codeCallback = new ResetCodeCallback(this);
    private final PairCodeObserver resetCallback = new ResetResultCallback(this);

    /**
     * Set in onPause and cleared in onResume. While it is true, refreshCountdown does nothing and
     * schedules no further tick, so the countdown chain stops until onResume restarts it.
     */
    private boolean paused;

    /**
     * Static entry point that lets code outside the class refresh the countdown.
     */
    public static void refreshCountdownFor(UILessDomesticForgetPasswordActivity activity) {
        activity.refreshCountdown();
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitleResource(R.string.lilith_sdk_sp_uiless_domestic_forget_password_title);
        setContentView(R.layout.lilith_sdk_sp_uiless_domestic_forget_password_layout);

        emailText = (ContentStateDrawableEditText) findViewById(R.id.email_text);
        authCodeText = (ContentStateDrawableEditText) findViewById(R.id.auth_code_text);
        passText = (ContentStateDrawableEditText) findViewById(R.id.pass_text);
        acquireCodeButton = (Button) findViewById(R.id.acquire_auth_code_btn);
        noCodeButton = (Button) findViewById(R.id.no_auth_code_btn);
        confirmButton = (Button) findViewById(R.id.confirm_btn);

        emailText.addTextChangedListener(emailWatcher);
        authCodeText.addTextChangedListener(authCodeWatcher);
        passText.addTextChangedListener(passWatcher);

        passText.setTransformationMethod(new PasswordTransformationMethod());

        acquireCodeButton.setOnClickListener(new ClickThrottle(this));
        noCodeButton.setOnClickListener(new ClickThrottle(this));
        confirmButton.setOnClickListener(new ClickThrottle(this));

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_PLAYER_ID)) {
                String email = intent.getStringExtra(EXTRA_PLAYER_ID);
                // Pre-fills the email passed by the caller. The field stays empty when the extra
                // is missing.
                emailText.setText(email);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Restarts the countdown display before the observers are registered.
        refreshCountdown();
        registerListenerForCode(codeCallback, 0);
        registerListenerForCode(resetCallback, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        unregisterListener(codeCallback);
        unregisterListener(resetCallback);
    }

    private void refreshCountdown() {
        if (!paused) {
            RateLimiter limiter = RateLimiter.getInstance();
            // Milliseconds are truncated to whole seconds. For example, 59,500 ms shows 59, and
            // anything under 1,000 ms gives 0, which re-enables the button.
            long remaining = limiter.getRemainingMillis() / 1000;
            if (remaining <= 0) {
                acquireCodeButton.setEnabled(true);
                acquireCodeButton.setText(
                        R.string.lilith_sdk_sp_uiless_domestic_forget_password_btn_acquire_auth_code
                );
            } else {
                acquireCodeButton.setEnabled(false);
                acquireCodeButton.setText(getString(
                        R.string.lilith_sdk_sp_uiless_domestic_forget_password_btn_acquire_auth_code_disabled,
                        String.valueOf(remaining)));
                // Each refresh with time remaining posts exactly one more tick, giving at most one
                // pending chain per refresh.
                handler.postDelayed(new CountdownTicker(this), 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        emailText.removeTextChangedListener(emailWatcher);
        authCodeText.removeTextChangedListener(authCodeWatcher);
        passText.removeTextChangedListener(passWatcher);
    }

    @Override
    public void onClick(View view) {
        if (view == acquireCodeButton) {
            String email = emailText.getText().toString();
            boolean valid = InputValidator.validateEmail(this, email);
            if (valid) {
                // The limiter is called first. The send task then runs 100 ms later on the main
                // handler while the query on handler slot 3 is made.
                RateLimiter.getInstance().tryAcquire();
                handler.postDelayed(new AuthCodeSendTask(this), 100);
                showLoadingDialog(getString(R.string.lilith_sdk_domestic_loading));
                PlayerAssociationModel model = (PlayerAssociationModel)
                        SdkCore.getInstance().getHandler(3);
                model.queryByPlayer(email);
            }
        } else if (view == noCodeButton) {
            // The intent's action is the SDK package name string. Unlike the email activity's
            // broadcasts, it is not limited to this app's package.
            Intent intent = new Intent(
                    SdkConstants.EventKeys.getSdkPackageName(this));
            intent.putExtra("type", 9);
            sendBroadcast(intent);
            finishActivity();
        } else if (view == confirmButton) {
            // The checks run in order: email, then code, then password. A failing check stops the
            // request before the loading dialog appears.
            String email = emailText.getText().toString();
            boolean valid = InputValidator.validateEmail(this, email);
            if (valid) {
                String code = authCodeText.getText().toString();
                valid = InputValidator.validateVerifyCode(this, code);
                if (valid) {
                    String pass = passText.getText().toString();
                    valid = InputValidator.validatePassword(this, pass);
                    if (valid) {
                        showLoadingDialog(getString(R.string.lilith_sdk_domestic_loading));
                        CodeAssociationModel model = (CodeAssociationModel)
                                SdkCore.getInstance().getHandler(6);
                        model.verifyCode(email, pass, code);
                    }
                }
            }
        }
    }
}
