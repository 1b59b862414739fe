/*
 * Lifecycle receiver for the WeChat strategy's host activity. Results with request code 2001 are
 * decoded on SdkCore's cached thread pool rather than the thread delivering the result; all other
 * codes are ignored. On destroy, it removes both the strategy's WeChat listener and its receiver
 * from SdkCore.
 */
package com.galnotra.sdk;

import android.content.Intent;

import com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy;

public class WeChatLoginResultHandler extends LifeCycleEventReceiver {
    final WeChatLoginStrategy strategy;

    public WeChatLoginResultHandler(WeChatLoginStrategy strategy, String listenerTag) {
        super(listenerTag);
        this.strategy = strategy;
    }

    @Override
    protected void onActivityResultEvent(int requestCode, int resultCode, Intent dataIntent) {
        switch (requestCode) {
            case 2001:
                SdkCore.getInstance().getThreadManager().getCachedPool().execute(new WeChatImageDecodeRunnable(this, dataIntent));
                break;
        }
    }

    @Override
    protected void onDestroyEvent() {
        SdkCore.getInstance().removeListener(WeChatLoginStrategy.getWxListener(strategy));
        SdkCore.getInstance().removeListener(WeChatLoginStrategy.getReceiver(strategy));
    }
}
