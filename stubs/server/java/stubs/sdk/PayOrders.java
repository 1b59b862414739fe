// Part of the stand-in for the SDK's own server (see SdkServer): pay orders (/api/sdk/pay/order, request code 40).
// It makes an order from each request of a signed-in account, prints it, and answers in the form the channel's
// strategy reads: Alipay's signed order string (AliPayOrderCallback), WeChat Pay's prepay fields
// (WeChatPayRequestCallback), UnionPay's order JSON (UnionPayOrderCallback). Orders stay unpaid: the pay apps'
// stand-ins take no money and no pay provider reports to this server.
package stubs.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class PayOrders {
    static final int ERR_TOKEN = 107;
    static final int ERR_ORDER = 1;
    private static final String ALI_PARTNER = "2088000000000000";
    private static final String WECHAT_MCH_ID = "1900000000";

    /** An order the server made during the run. */
    public static final class Order {
        public final String id;
        public final long uid;
        public final int payType;
        public final int fee;
        public final String name;

        Order(String id, long uid, int payType, int fee, String name) {
            this.id = id;
            this.uid = uid;
            this.payType = payType;
            this.fee = fee;
            this.name = name;
        }
    }

    private final List<Order> orders = new ArrayList<>();
    private final String key = UUID.randomUUID().toString().replace("-", "");
    private long nextId = 1000000001L;

    /** The orders made so far. */
    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    synchronized String order(Accounts.Account account, Map<String, String> params) throws JSONException {
        if (account == null) {
            return Accounts.error(ERR_TOKEN, "invalid token");
        }
        int fee = params.containsKey("total_fee") && params.get("total_fee").matches("\\d+")
                ? Integer.parseInt(params.get("total_fee")) : 0;
        if (fee <= 0) {
            return Accounts.error(ERR_ORDER, "invalid total_fee " + params.get("total_fee"));
        }
        String id = String.valueOf(nextId++);
        JSONObject answer = new JSONObject();
        String name;
        int payType = params.containsKey("pay_type") ? Integer.parseInt(params.get("pay_type")) : -1;
        switch (payType) {
            case 3:
                name = params.get("subject");
                String order = "partner=\"" + ALI_PARTNER + "\"&out_trade_no=\"" + id + "\"&subject=\"" + name
                        + "\"&body=\"" + params.get("body") + "\"&total_fee=\"" + String.format("%d.%02d", fee / 100, fee % 100)
                        + "\"&notify_url=\"https://127.0.0.1/api/sdk/pay/notify\"&service=\"mobile.securitypay.pay\""
                        + "&payment_type=\"1\"&_input_charset=\"utf-8\"";
                answer.put("order", order).put("sign", sign(order));
                break;
            case 4:
                name = params.get("body");
                Map<String, String> req = new TreeMap<>();
                req.put("partnerid", WECHAT_MCH_ID);
                req.put("prepayid", "wx" + id);
                req.put("package", "Sign=WXPay");
                req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                StringBuilder signed = new StringBuilder();
                for (Map.Entry<String, String> e : req.entrySet()) {
                    signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
                }
                req.put("sign", sign(signed.toString()));
                answer = new JSONObject(req);
                break;
            case 5:
                name = params.get("order_desc");
                answer.put("order", new JSONObject().put("OrderId", id).put("OrderAmt", fee)
                        .put("OrderDesc", name).toString());
                break;
            default:
                return Accounts.error(ERR_ORDER, "unsupported pay_type " + params.get("pay_type"));
        }
        orders.add(new Order(id, account.uid, payType, fee, name));
        System.out.println("server: order " + id + " for " + account.uid + ": pay_type " + payType + ", " + fee
                + " fen, " + name + ", unpaid");
        return answer.toString();
    }

    /** The merchant's signature of TEXT with the server's key: MD5 of "TEXT&key=KEY", in upper-case hex. */
    private String sign(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((text + "&key=" + key).getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, md5));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
