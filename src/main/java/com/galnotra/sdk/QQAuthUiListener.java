/*
 * Forwards QQ UI events to the strategy's login callback when one is set. Completion reports
 * success with code 0. An error reports -66 with a bundle holding the error code and, when
 * present, its message. A cancel reports -20. Each event is also logged under the QQLoginStrategy
 * tag.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.util.Log;

import com.galnotra.sdk.base.strategy.login.qq.QQLoginStrategy;

public class QQAuthUiListener implements CallbackTarget {
    final QQLoginStrategy strategy;

    public QQAuthUiListener(QQLoginStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void onComplete(Object o) {
        Log.i("QQLoginStrategy", "IUiListener onComplete");
        if (QQLoginStrategy.getLoginCallback(strategy) != null)
            QQLoginStrategy.getLoginCallback(strategy).onActionComplete(true, 0, null);
    }

    @Override
    public void onError(QQUiError error) {
        Log.i("QQLoginStrategy", "IUiListener onError");
        if (QQLoginStrategy.getLoginCallback(strategy) != null) {
            Bundle bundle = new Bundle();
            // The numeric code is always stored, but "err_msg" is added only for a non-null
            // message, so readers must allow it to be missing.
            bundle.putInt("", error.errorCode);
            if (error.errorMessage != null)
                bundle.putString("err_msg", error.errorMessage);
            QQLoginStrategy.getLoginCallback(strategy).onActionComplete(false, -66, bundle);
        }
    }

    @Override
    public void onCancel() {
        Log.i("QQLoginStrategy", "IUiListener onCancel");
        if (QQLoginStrategy.getLoginCallback(strategy) != null) {
            QQLoginStrategy.getLoginCallback(strategy).onActionComplete(false, -20, null);
        }
    }
}
