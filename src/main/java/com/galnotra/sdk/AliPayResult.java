/*
 * Parses the raw text returned by the payment client into a status code, a sign, a trade number
 * and a success flag, each found by its own regex. A field with no match keeps its default: 0 for
 * resultStatus and null for the strings. The getters trim the strings. AliPayThread reads the
 * status and, on success, also the flag and the sign.
 */
package com.galnotra.sdk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliPayResult {

    /**
     * 支付成功
     */
    public static final int RESULT_SUCCESS = 9000;

    /**
     * Status for a payment whose outcome is not yet known; AliPayThread reports it as failure -42.
     */
    public static final int RESULT_PROCESSING = 8000;

    /**
     * 支付失败
     */
    public static final int RESULT_FAILURE = 4000;

    /**
     * 用户取消了支付
     */
    public static final int RESULT_CANCELLED = 6001;

    /**
     * AliPayThread maps this status to -2.
     */
    public static final int RESULT_NETWORK_ERROR = 6002;

    private int resultStatus;
    private String success;
    private String sign;
    private String outTradeNo;

    /**
     * Null or empty input returns at once and leaves every field unchanged. Each pattern keeps
     * only its first match.
     */
    public void parse(String resultString) {
        if (resultString == null || resultString.length() <= 0)
            return;

        Matcher statusMatcher = Pattern.compile("resultStatus=\\{(\\d+)\\}").matcher(resultString);
        if (statusMatcher.find()) {
            try {
                // The pattern allows only digits, so this throws only when the value is too large
                // for an int. In that case resultStatus keeps its previous value.
                resultStatus = Integer.parseInt(statusMatcher.group(1));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Captures a non-empty quoted value with no whitespace. The match ends at the first quote
        // that is not preceded by a backslash, so sign="ab" yields ab.
        Matcher signMatcher = Pattern.compile("sign=\\\"(\\S*?[^\\\\])\\\"").matcher(resultString);
        if (signMatcher.find())
            sign = signMatcher.group(1);

        Matcher tradeNoMatcher = Pattern.compile("out_trade_no=\\\"(\\S*?[^\\\\])\\\"").matcher(resultString);
        if (tradeNoMatcher.find())
            outTradeNo = tradeNoMatcher.group(1);

        // Only the literal true or false is captured; any other value leaves success null.
        Matcher successMatcher = Pattern.compile("success=\\\"(true|false)\\\"").matcher(resultString);
        if (successMatcher.find())
            success = successMatcher.group(1);
    }

    public int getResultStatus() {
        return resultStatus;
    }

    public String getSign() {
        return (sign == null ? null : sign.trim());
    }

    public String getOutTradeNo() {
        return (outTradeNo == null ? null : outTradeNo.trim());
    }

    public String getSuccess() {
        return (success == null ? null : success.trim());
    }
}
