/*
 * Runs on the main thread after ProtocolLoadThread has read the text, and sets it on the protocol
 * activity's content view, reached through the owning thread.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.domestic.activity.ProtocolActivity;

class ProtocolTextRunnable implements Runnable {
    final ProtocolLoadThread owner;
    final String text;

    ProtocolTextRunnable(ProtocolLoadThread owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        // run on ui thread
        // after invoked, set content text.
        ProtocolActivity.getProtocolContent(owner.activity).setText(text);
    }
}
