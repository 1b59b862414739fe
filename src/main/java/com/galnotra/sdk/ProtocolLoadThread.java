/*
 * Off the main thread, picks a raw protocol text resource from two SdkCore flags and reads it. It
 * then posts the text to the main looper, where ProtocolTextRunnable displays it.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.domestic.activity.ProtocolActivity;

public class ProtocolLoadThread extends Thread {
    final ProtocolActivity activity;

    public ProtocolLoadThread(ProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int protocol;
        // When this first flag is off, the third resource is used whatever the English flag says.
        if (SdkCore.getInstance().isShowLilith()) {
            if (SdkCore.getInstance().isShowProtocolEn()) {
                protocol = R.raw.lilith_sdk_domestic_en_protocol;
            }
            else {
                protocol = R.raw.lilith_sdk_domestic_protocol;
            }
        }
        else {
            protocol = R.raw.lilith_sdk_domestic_banana_protocol;
        }

        final String protocolText = ProtocolReader
                .readRawResource(activity, protocol);

        // The text is posted rather than set here because views may only be touched on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new ProtocolTextRunnable(this, protocolText));
    }
}
