/*
 * Shows the agreement text on a titled screen. It adjusts the logo and title from the core's
 * display flags, then starts a ProtocolLoadThread, which reaches the content view through the
 * static accessor.
 */
package com.galnotra.sdk.domestic.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.ProtocolLoadThread;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.base.activity.CommonTitleActivity;

public class ProtocolActivity extends CommonTitleActivity {
    private ImageView logoImage;
    private TextView titleText2;
    private TextView protocolContent;

    // Accessor used by the protocol loading thread
    public static TextView getProtocolContent(ProtocolActivity activity) {
        return activity.protocolContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_domestic_activity_protocol);
        setContentMargins(new Rect(0, 0, 0, 0));
        protocolContent = (TextView) findViewById(R.id.protocol_content);
        titleText2 = (TextView) findViewById(R.id.common_title);
        logoImage = (ImageView) findViewById(R.id.common_logo);

        // When this core flag is false, the logo and the title both switch to other resources,
        // each only if its view was found.
        if (!SdkCore.getInstance().isShowLilith()) {
            if (logoImage != null) {
                logoImage.setImageResource(R.drawable.lilith_sdk_domestic_banana_logo_title);
            }
            if (titleText2 != null) {
                titleText2.setText(R.string.lilith_sdk_domestic_banana_protocol_title);
            }
        }

        // Runs after the block above, so the English title wins when both flags apply.
        if (SdkCore.getInstance().isShowProtocolEn()) {
            titleText2.setText(R.string.lilith_sdk_domestic_protocol_title_en);
        }

        // Started last, after protocolContent has been looked up, so the accessor the thread uses
        // gives it the view.
        new ProtocolLoadThread(this).start();
    }
}
