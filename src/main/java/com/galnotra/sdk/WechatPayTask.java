/*
 * Lifecycle receiver for a payment strategy: when its tagged destroy event arrives, it removes the
 * strategy's response and activity callbacks from SdkCore.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.wechat.WechatPayStrategy;

public class WechatPayTask extends LifeCycleEventReceiver {

    final WechatPayStrategy strategy;

    public WechatPayTask(WechatPayStrategy strategy, String eventTag) {
        super(eventTag);
        this.strategy = strategy;
    }

    @Override
    protected void onDestroyEvent() {
        SdkCore.getInstance().removeListener(WechatPayStrategy.getResponseCallback(strategy));
        SdkCore.getInstance().removeListener(WechatPayStrategy.getActivityCallback(strategy));
    }

}
