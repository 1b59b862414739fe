/*
 * Wraps one failure report for a BasePayStrategy as a Runnable so it can be posted to another
 * thread. run() passes the stored code, params and strategy to the strategy's listener.onFailure.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;

import java.util.Map;

public class PayStrategyFailureTask implements Runnable {

    final BasePayStrategy strategy;
    final int errorCode;
    /**
     * A raw Map, handed to the listener exactly as received.
     */
    final Map params;

    public PayStrategyFailureTask(BasePayStrategy strategy,
                                  int errorCode, Map params) {
        this.strategy = strategy;
        this.errorCode = errorCode;
        this.params = params;
    }

    @Override
    public void run() {
        strategy.listener
                .onFailure(errorCode, params, strategy);
    }
}
