/*
 * Runs the payment for one signed order on its own thread and turns the outcome into a
 * notifyResult call on the owning callback's strategy. The blocking AliPayClient.pay call returns
 * raw text, and AliPayResult parses it. The parsed status picks the reported code: 0 for a
 * verified success, -40 for cancel, -41 for failure, -42 for processing, -2 for a network error
 * and -1 for anything else. Every non-success case except cancel also writes a log line naming the
 * strategy's PayType.
 */
package com.galnotra.sdk;

import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LogUtils;

class AliPayThread extends Thread {

    final AliPayOrderCallback owner;
    final String orderInfo;

    AliPayThread(AliPayOrderCallback owner, String orderInfo) {
        this.owner = owner;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        // pay waits until the payment client returns a result, which is why this work runs on a
        // separate thread.
        String raw = new AliPayClient(owner.strategy.getActivity()).pay(orderInfo);

        AliPayResult result = new AliPayResult();
        result.parse(raw);

        // A missing or unparsable status stays 0, falls to the default branch and reports -1.
        switch (result.getResultStatus()) {
            case AliPayResult.RESULT_PROCESSING: {
                // getType may return null; when it is set, the cast treats it as a PayType.
                if (owner.strategy.getType() != null) {
                    LogUtils.re(((PayType) owner.strategy.getType()).name(),
                            "Pay failed, errCode = " + result.getResultStatus());
                }
                owner.strategy.notifyResult(false, -42, AliPayStrategy.getOrderParams(owner.strategy));
                break;
            }
            case AliPayResult.RESULT_SUCCESS: {
                String success = result.getSuccess();
                String sign = result.getSign();
                // Status 9000 alone is not enough. The reply must also carry success="true" and a
                // non-empty sign, otherwise -1 is reported.
                if ("true".equals(success) && !TextUtils.isEmpty(sign)) {
                    owner.strategy.notifyResult(true, 0, AliPayStrategy.getOrderParams(owner.strategy));
                } else {
                    owner.strategy.notifyResult(false, -1, AliPayStrategy.getOrderParams(owner.strategy));
                }
                break;
            }
            case AliPayResult.RESULT_NETWORK_ERROR: {
                if (owner.strategy.getType() != null) {
                    LogUtils.re(((PayType) owner.strategy.getType()).name(),
                            "Pay failed, errCode = " + result.getResultStatus());
                }
                owner.strategy.notifyResult(false, -2, AliPayStrategy.getOrderParams(owner.strategy));
                break;
            }
            // A cancel reports -40 without a log line, and AliPayErrorDisplay shows no toast for
            // that code.
            case AliPayResult.RESULT_CANCELLED: {
                owner.strategy.notifyResult(false, -40, AliPayStrategy.getOrderParams(owner.strategy));
                break;
            }
            case AliPayResult.RESULT_FAILURE: {
                if (owner.strategy.getType() != null) {
                    LogUtils.re(((PayType) owner.strategy.getType()).name(),
                            "Pay failed, errCode = " + result.getResultStatus());
                }
                owner.strategy.notifyResult(false, -41, AliPayStrategy.getOrderParams(owner.strategy));
                break;
            }
            default: {
                if (owner.strategy.getType() != null) {
                    LogUtils.re(((PayType) owner.strategy.getType()).name(),
                            "Pay failed, errCode = " + result.getResultStatus());
                }
                owner.strategy.notifyResult(false, -1, AliPayStrategy.getOrderParams(owner.strategy));
                break;
            }
        }
    }
}
