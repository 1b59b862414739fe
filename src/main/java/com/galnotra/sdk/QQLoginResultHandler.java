/*
 * Lifecycle receiver for the QQ login strategy's host activity. An activity result with the login
 * request code goes to the strategy itself, and any other code goes to the strategy's UI listener,
 * both through QQActivityResultHandler. When the activity is destroyed, it removes the strategy's
 * receiver from SdkCore.
 */
package com.galnotra.sdk;

import android.content.Intent;

import com.galnotra.sdk.base.strategy.login.qq.QQLoginStrategy;

public class QQLoginResultHandler extends LifeCycleEventReceiver {
    final QQLoginStrategy strategy;

    public QQLoginResultHandler(QQLoginStrategy strategy, String listenerTag) {
        super(listenerTag);
        this.strategy = strategy;
    }

    @Override
    protected void onActivityResultEvent(int requestCode, int resultCode, Intent dataIntent) {
        // 11101: QQ登录请求码
        if (requestCode == 11101) {
            QQActivityResultHandler.handleResult(dataIntent, strategy);
        } else {
            QQActivityResultHandler.handleResult(dataIntent, QQLoginStrategy.getUiListener(strategy));
        }
    }

    @Override
    protected void onDestroyEvent() {
        SdkCore.getInstance().removeListener(QQLoginStrategy.getReceiver(strategy));
    }
}
