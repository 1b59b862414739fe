/*
 * Turns numeric event codes and positional argument arrays from Observer.onUpdate into typed
 * callbacks whose default bodies are empty, so a subclass overrides only what it needs. Each case
 * casts arguments by position, so the sender must put values of the exact boxed types in that
 * order. A mismatched type throws ClassCastException, and unknown codes are ignored.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

public abstract class SDKObserver extends Observer {

    @Override
    public void onUpdate(int what, Object[] args) {
        switch (what) {
            // There are two argument layouts. If args[0] is a Boolean, true means uid, account and
            // type follow at 1..3, and false means type and error code at 1..2. Otherwise the
            // array starts with the uid, so {42L, "acc", type} calls onLoginFinish(42, "acc",
            // type).
            case 3:
                if (args[0] instanceof Boolean) {
                    if ((Boolean) args[0]) {
                        // Unboxing into the primitive parameters means a null uid or error code
                        // throws NullPointerException here.
                        onLoginFinish((Long) args[1], (String) args[2],
                                (LoginType) args[3]);
                    } else {
                        onLoginFailed((LoginType) args[1], (Integer) args[2]);
                    }
                } else {
                    onLoginFinish((Long) args[0], (String) args[1], (LoginType) args[2]);
                }
                break;
            case 4:
                // Expects {Boolean success, Long uid, String account, LoginType}, all four
                // positions present.
                onBindFinish((Boolean) args[0], (Long) args[1], (String) args[2], (LoginType) args[3]);
                break;
            case 9:
                onUserForgetAccount();
                break;
            case 5:
                // Expects {Boolean success, Integer error, String orderId, PayType}; the error
                // must be an Integer, not a Long.
                onPayFinish((Boolean) args[0], (Integer) args[1], (String) args[2], (PayType) args[3]);
                break;
            case 8:
                onIdentified();
                break;
            case 7:
                onRegionNotified((String) args[0]);
                break;
            case 11:
                onVoucherUpdated((Integer) args[0]);
                break;
            case 12:
                // When args[0] is true, only that flag is passed on. When it is false, an Integer
                // error code and a String follow at positions 1 and 2.
                if (args[0] instanceof Boolean) {
                    if ((Boolean) args[0]) {
                        onGoogleGameConnectSucceed((Boolean) args[0]);
                    } else {
                        onGoogleGamesConnectFailed((Boolean) args[0], (Integer) args[1], (String) args[2]);
                    }
                } else {
                    onGoogleGameConnectSucceed((Boolean) args[0]);
                }
                break;
            case 10: {
                // Casting an Object to a primitive first casts to the wrapper, so args[0] must be
                // an Integer and args[1] and args[2] must be Longs; an Integer in a long slot
                // throws ClassCastException. For example, {2, 5L, 10L} calls onEarningCleared(5,
                // 10), and any other action value is ignored.
                int action = (int) args[0];
                long flag = (long) args[1];
                long vouchers = (long) args[2];
                switch (action) {
                    case 1:
                        onEarningHalfed(flag, vouchers);
                        break;
                    case 3:
                        onEarningReset(flag, vouchers);
                        break;
                    case 2:
                        onEarningCleared(flag, vouchers);
                        break;
                    default:
                        break;
                }
            }
            // This break belongs to case 10 and sits after the block that holds the inner switch.
            break;
            case 14:
                onLaunchUrlUpdated((String) args[0]);
                break;
            case 15:
                onAliAccountUpdated((String) args[0], (String) args[1]);
                break;
            case 16:
                onMaint();
                break;
            case 17:
                onMobileAssociated((String) args[0]);
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks below run on the thread that delivers onUpdate, and by default each does nothing.
     */
    protected void onLoginFinish(long uid, String account, LoginType type) {
    }

    protected void onLoginFailed(LoginType type, int error) {
    }

    protected void onBindFinish(boolean success, long uid, String account, LoginType type) {
    }

    protected void onPayFinish(boolean success, int error, String orderId, PayType payType) {
    }

    protected void onRegionNotified(String region) {
    }

    protected void onIdentified() {
    }

    protected void onUserForgetAccount() {
    }

    @Deprecated
    protected void onEarningReset(long num, long vouchers) {
    }

    @Deprecated
    protected void onEarningCleared(long num, long vouchers) {
    }

    @Deprecated
    protected void onEarningHalfed(long num, long vouchers) {
    }

    protected void onVoucherUpdated(int numRemaining) {
    }

    protected void onGoogleGamesConnectFailed(boolean success, int errorCode, String uid) {
    }

    protected void onGoogleGameConnectSucceed(boolean success) {
    }

    protected void onLaunchUrlUpdated(String url) {
    }

    protected void onAliAccountUpdated(String name, String account) {
    }

    protected void onMaint() {

    }

    protected void onMobileAssociated(String mobile) {

    }
}
