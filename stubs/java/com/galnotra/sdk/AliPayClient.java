// Stand-in for the Alipay payment SDK's pay task (com.alipay.sdk.app.PayTask, here under the name the code uses).
// The Alipay SDK (com.alipay.sdk:alipaysdk-android) is not served by any registry this project can use, and the
// Alipay app and servers are not part of it. pay() blocks as PayTask.pay does, prints the order it is handed as
// `alipay <- pay(ORDER)`, and answers unpaid in Alipay's result form: resultStatus={6001} (the user left the
// cashier without paying), with the order's out_trade_no. Only the members the code calls.
package com.galnotra.sdk;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliPayClient {

    public AliPayClient(Activity activity) {
    }

    public String pay(String orderInfo) {
        System.out.println("alipay <- pay(" + orderInfo + ")");
        String tradeNo = "";
        if (orderInfo != null) {
            Matcher m = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo);
            if (m.find()) {
                tradeNo = m.group(1);
            }
        }
        return "resultStatus={6001};memo={用户中途取消};result={out_trade_no=\"" + tradeNo + "\"&success=\"false\"}";
    }
}
