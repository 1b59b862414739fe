/*
 * Shows a dialog with three choices, account binding, account switching and ID identification, and
 * each button starts its own activity. The identification button's state is recomputed in onResume
 * from the current user, so it reflects changes made while another activity was on top, such as a
 * finished identification. All clicks go through ClickThrottle wrappers into the single onClick,
 * which tells the buttons apart by reference.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserSessionManager;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.domestic.activity.DomesticIdentifyActivity;

public class UILessDomesticAccountActionActivity extends BaseDialogActivity implements View.OnClickListener {

    private Button bindButton;
    private Button switchButton;
    private Button identifyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_sp_uiless_domestic_account_action_layout);

        setTitleResource(R.string.lilith_sdk_sp_uiless_domestic_account_action_title);

        bindButton = (Button) findViewById(R.id.bind_btn);
        switchButton = (Button) findViewById(R.id.switch_btn);
        identifyButton = (Button) findViewById(R.id.identify_btn);

        // Bind and switch get their listeners once, here. The identify button gets its listener
        // only in onResume, and only while the user is not yet identified.
        bindButton.setOnClickListener(new ClickThrottle(this));
        switchButton.setOnClickListener(new ClickThrottle(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the session has no user, the identify button keeps whatever state the layout or an
        // earlier onResume gave it.
        User user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();
        if (user != null) {
            if (user.isGuest()) {
                // Guests see no identify button at all.
                identifyButton.setVisibility(View.GONE);
            } else if (!user.userInfo.isIdentified()) {
                identifyButton.setVisibility(View.VISIBLE);
                identifyButton.setEnabled(true);
                identifyButton.setText(R.string.lilith_sdk_sp_uiless_domestic_account_action_btn_identify);
                identifyButton.setOnClickListener(new ClickThrottle(this));
            } else {
                identifyButton.setVisibility(View.VISIBLE);
                // Users who are already identified see the button disabled with the identified
                // label, so it cannot start identification again.
                identifyButton.setEnabled(false);
                identifyButton.setText(R.string.lilith_sdk_sp_uiless_domestic_account_action_btn_identified);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The check compares object identity with the stored fields, so only these three buttons
        // lead anywhere.
        if (v == bindButton) {
            startActivity(new Intent(this, UILessDomesticBindActivity.class));
        } else if (v == switchButton) {
            startActivity(new Intent(this, UILessDomesticSwitchActivity.class));
        } else if (v == identifyButton) {
            startActivity(new Intent(this, DomesticIdentifyActivity.class));
        }
    }
}
