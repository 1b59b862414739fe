package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WeChat Pay, the pay part of the WeChat app (another program on the phone). The OpenSDK sends a PayReq
 * to the pay screen that WeChat names in its meta-data (here Cashier, which takes the request); WeChat then answers
 * as it does, with its OpenSDK classes: it starts the app's wxapi.WXPayEntryActivity with a PayResp for the request.
 * It takes no money, so the answer is "user cancelled" (errCode -2) unless a test's own call (pays) says paid.
 * Prints `wechat <- pay(...)` for each request. WeChat is installed by the WeChat part (`wechat install`), which names
 * Cashier as its pay screen.
 */
public final class WeChatPayApp implements HostPart {
    static final String WECHAT = "com.tencent.mm";

    private static final List<Bundle> REQUESTS = new ArrayList<>();
    private static boolean paid;

    /** Only a test's own call: WeChat Pay then reports the next payments paid (errCode 0). */
    public static void pays(boolean paying) {
        paid = paying;
    }

    @Override
    public boolean command(Host host, String verb, List<String> args) {
        return false;
    }

    @Override
    public boolean settle(Host host) {
        List<Bundle> requests;
        synchronized (REQUESTS) {
            requests = new ArrayList<>(REQUESTS);
            REQUESTS.clear();
        }
        for (Bundle request : requests) {
            PayReq req = new PayReq();
            req.fromBundle(request);
            PayResp resp = new PayResp();
            resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            resp.prepayId = req.prepayId;
            resp.extData = req.extData;
            host.out().println("wechat <- pay(" + req.appId + ", " + req.partnerId + ", " + req.prepayId + "): errCode "
                    + resp.errCode);
            Bundle answer = new Bundle();
            resp.toBundle(answer);
            answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = host.app().getPackageName();
            args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
            args.bundle = answer;
            MMessageActV2.send(new ContextWrapper(host.app()) {
                @Override
                public String getPackageName() {
                    return WECHAT;
                }
            }, args);
        }
        return !requests.isEmpty();
    }

    /** WeChat's pay screen: takes the request the OpenSDK sent. */
    public static final class Cashier extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            synchronized (REQUESTS) {
                REQUESTS.add(getIntent().getExtras());
            }
            finish();
        }
    }
}
