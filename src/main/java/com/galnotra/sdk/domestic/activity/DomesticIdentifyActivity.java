/*
 * Real-name identification dialog that collects a name and an ID number and submits them for
 * verification. Text watchers and a response handler are built with this activity, and the static
 * getters give them the activity's views. A submit click passes through a ClickThrottle, validates
 * the name and then the ID, shows a loading dialog and hands both strings to the IdentityHandler.
 * The response observer is registered only between onResume and onPause.
 */
package com.galnotra.sdk.domestic.activity;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.Code300Observer;
import com.galnotra.sdk.IdentifyResponseHandler;
import com.galnotra.sdk.IdentifyTextWatcher;
import com.galnotra.sdk.IdentityHandler;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.NameTextWatcher;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;

/**
 * User identification UI for the domestic version of SDK.
 */
public class DomesticIdentifyActivity extends BaseDialogActivity implements View.OnClickListener {
    private ContentStateDrawableEditText nameText;
    private ContentStateDrawableEditText idText;
    private Button submitButton;
    private TextView noticeText;

    /**
     * Created with the activity and kept in final fields so onDestroy can detach the same watcher
     * instances it attached.
     */
    private final TextWatcher nameWatcher = new NameTextWatcher(this);
    private final TextWatcher idWatcher = new IdentifyTextWatcher(this);
    private final Code300Observer stateListener = new IdentifyResponseHandler(this);

    public static ContentStateDrawableEditText getNameText(DomesticIdentifyActivity activity) {
        return activity.nameText;
    }

    public static ContentStateDrawableEditText getIdText(DomesticIdentifyActivity activity) {
        return activity.idText;
    }

    public static TextView getNoticeText(DomesticIdentifyActivity activity) {
        return activity.noticeText;
    }

    /**
     * Static hook that calls captureScale on the given activity.
     */
    public static void dismissProgress(DomesticIdentifyActivity activity) {
        activity.captureScale();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lilith_sdk_domestic_identify_layout);
        setTitleResource(R.string.lilith_sdk_domestic_identify_title);

        nameText = (ContentStateDrawableEditText) findViewById(R.id.name_text);
        idText = (ContentStateDrawableEditText) findViewById(R.id.id_text);
        submitButton = (Button) findViewById(R.id.submit_btn);
        noticeText = (TextView) findViewById(R.id.notice_text);
        // INVISIBLE rather than GONE, so the notice keeps its layout space and showing it later
        // does not shift the form.
        noticeText.setVisibility(View.INVISIBLE);

        nameText.addTextChangedListener(nameWatcher);

        idText.addTextChangedListener(idWatcher);

        // The click goes through the ClickThrottle, which is given this activity as its listener,
        // so onClick is reached through it.
        submitButton.setOnClickListener(new ClickThrottle(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer listens only while the activity is in the foreground; onPause unregisters
        // the same instance.
        registerListenerForCode(stateListener, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterListener(stateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        nameText.removeTextChangedListener(nameWatcher);
        idText.removeTextChangedListener(idWatcher);
    }

    @Override
    public void onClick(View view) {
        if (view == submitButton) {
            final String name = nameText.getText().toString();
            // The checks short-circuit: the ID field is not read or checked if the name fails, and
            // verification starts only when both pass.
            if (InputValidator.validateName(this, name)) {
                final String id = idText.getText().toString();
                if (InputValidator.validateIdNumber(this, id)) {
                    showLoadingDialog(getString(R.string.lilith_sdk_domestic_loading));
                    // Handler slot 8 is cast to IdentityHandler; the result comes back through the
                    // registered response observer.
                    IdentityHandler handler = (IdentityHandler) SdkCore.getInstance().getHandler(8);
                    handler.verifyIdentity(name, id);
                }
            }
        }
    }
}
