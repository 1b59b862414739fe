/*
 * Collects a name and an account in a dialog-style form and validates both. It then shows a
 * loading dialog and passes them to the AlipayBindModel that SdkCore holds under key 9. Text
 * watchers are attached in onCreate and removed in onDestroy. The message receiver, built with
 * code 301, is registered in onResume and unregistered in onPause. The static accessors let
 * objects built with this activity read the two edit fields and trigger captureScale through
 * dismissProgress.
 */
package com.galnotra.sdk.domestic.activity;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.galnotra.sdk.AliAccountTextWatcher;
import com.galnotra.sdk.AlipayBindModel;
import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.CodeFilterObserver;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.NameTextWatcher;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UpdateMessageReceiver;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;

public class UpdateAliAccountActivity extends BaseDialogActivity implements View.OnClickListener {

    private ContentStateDrawableEditText nameEdit;
    private ContentStateDrawableEditText accountEdit;
    private Button submitButton;

    /**
     * Created once per instance with this activity as argument; the same objects must be passed to
     * removeTextChangedListener in onDestroy for removal to take effect.
     */
    private final TextWatcher nameWatcher = new NameTextWatcher(this);
    private final TextWatcher accountWatcher = new AliAccountTextWatcher(this);
    private final CodeFilterObserver messageReceiver = new UpdateMessageReceiver(this, new int[]{301});

    public static ContentStateDrawableEditText getNameEdit(UpdateAliAccountActivity activity) {
        return activity.nameEdit;
    }

    public static ContentStateDrawableEditText getAccountEdit(UpdateAliAccountActivity activity) {
        return activity.accountEdit;
    }

    public static void dismissProgress(UpdateAliAccountActivity activity) {
        activity.captureScale();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_domestic_update_ali_account_layout);
        setTitleResource(R.string.lilith_sdk_domestic_update_ali_title);
        nameEdit = (ContentStateDrawableEditText) findViewById(R.id.name_text);
        accountEdit = (ContentStateDrawableEditText) findViewById(R.id.account_text);
        submitButton = (Button) findViewById(R.id.submit_btn);
        nameEdit.addTextChangedListener(nameWatcher);
        accountEdit.addTextChangedListener(accountWatcher);
        // The submit listener is a ClickThrottle wrapping this activity, so onClick is reached
        // only through it.
        submitButton.setOnClickListener(new ClickThrottle(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This relies on onCreate having set both fields; if the views were not found, these calls
        // throw NullPointerException.
        nameEdit.removeTextChangedListener(nameWatcher);
        accountEdit.removeTextChangedListener(accountWatcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerListenerForCode(messageReceiver, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListener(messageReceiver);
    }

    /**
     * The name is checked before the account. On the first failure the invalid field takes focus
     * and nothing is sent.
     */
    @Override
    public void onClick(View view) {
        if (view == submitButton) {
            String name = nameEdit.getText().toString();
            if (!InputValidator.validateName(this, name)) {
                nameEdit.requestFocus();
                return;
            }
            String account = accountEdit.getText().toString();
            if (!InputValidator.validateAliAccount(this, account)) {
                accountEdit.requestFocus();
                return;
            }
            // The loading dialog is shown before bindAlipay is called, and this method does not
            // close it.
            showLoadingDialog(getString(R.string.lilith_sdk_domestic_loading));
            // If key 9 holds any other type, this cast throws ClassCastException.
            AlipayBindModel model = (AlipayBindModel) SdkCore.getInstance().getHandler(9);
            model.bindAlipay(name, account);
        }
    }

}
