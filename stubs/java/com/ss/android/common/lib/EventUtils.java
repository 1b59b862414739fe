package com.ss.android.common.lib;

/**
 * Stand-in for Toutiao's AppLog SDK preset events (purchase, login, register). The real SDK is not served by a
 * registry; this one only prints what it is handed to stdout.
 */
public class EventUtils {
    private static final String NAME = "EventUtils";

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        System.out.println(NAME + " <- setPurchase(" + contentType + ", " + contentName + ", " + contentId + ", "
                + contentNumber + ", " + paymentChannel + ", " + currency + ", " + isSuccess + ", " + currencyAmount + ")");
    }

    public static void setLogin(String method, boolean isSuccess) {
        System.out.println(NAME + " <- setLogin(" + method + ", " + isSuccess + ")");
    }

    public static void setRegister(String method, boolean isSuccess) {
        System.out.println(NAME + " <- setRegister(" + method + ", " + isSuccess + ")");
    }
}
