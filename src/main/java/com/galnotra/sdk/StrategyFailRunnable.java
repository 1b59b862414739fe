/*
 * Delivers a pre-login failure: it reads the strategy's failure listener, casts it to
 * LoginListener and calls onPreLoginFailure. The code and params captured at construction are
 * passed unchanged along with the strategy.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;

import java.util.Map;

public class StrategyFailRunnable implements Runnable {
    final BaseLoginStrategy strategy;
    final int code;
    final Map params;

    public StrategyFailRunnable(BaseLoginStrategy strategy, int code, Map params) {
        this.strategy = strategy;
        this.code = code;
        this.params = params;
    }

    @Override
    public void run() {
        BaseLoginStrategy.LoginListener owner = (BaseLoginStrategy.LoginListener) BaseLoginStrategy.getFailureListener(strategy);
        owner.onPreLoginFailure(code, params, strategy);
    }
}
