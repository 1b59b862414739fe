/*
 * Routes a login button click to its strategy. An external click listener set on the strategy can
 * claim the click by returning true; otherwise the strategy's login starts.
 */
package com.galnotra.sdk;

import android.view.View;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;

public class LoginClickListener implements View.OnClickListener {
    final BaseLoginStrategy strategy;

    public LoginClickListener(BaseLoginStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void onClick(View v) {
        if (strategy.externalClickListener != null) {
            if (strategy.externalClickListener.onButtonClick(v, strategy))
                return;
        }

        strategy.startLogin();
    }
}
