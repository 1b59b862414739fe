package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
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
 * Prints `wechat <- pay(...)` for each request. Verb: `wechat install` (WeChat signed with its certificate, so the
 * OpenSDK's signature check passes), until the WeChat part's own install joins it.
 */
public final class WeChatPayApp implements HostPart {
    static final String WECHAT = "com.tencent.mm";
    /** WeChat's signing certificate, as the OpenSDK checks it (WXApiImplComm.validateAppSignature). */
    static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b931"
            + "0b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e313530"
            + "33060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d6974656431"
            + "3a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e7420"
            + "43656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d34313031313131343339"
            + "33325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f06035504071308536865"
            + "6e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e7920"
            + "4c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e642044657665"
            + "6c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d"
            + "0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241"
            + "be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629"
            + "b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181"
            + "009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f48"
            + "1aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389"
            + "a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    private static final List<Bundle> REQUESTS = new ArrayList<>();
    private static boolean paid;

    /** Only a test's own call: WeChat Pay then reports the next payments paid (errCode 0). */
    public static void pays(boolean paying) {
        paid = paying;
    }

    @Override
    public boolean command(Host host, String verb, List<String> args) {
        if (!"wechat".equals(verb) || !args.equals(java.util.Collections.singletonList("install"))) {
            return false;
        }
        install(host);
        return true;
    }

    /** Installs WeChat: its package, certificate and the meta-data naming its pay screen. */
    static void install(Host host) {
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.signatures = new Signature[]{new Signature(WECHAT_CERTIFICATE)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WECHAT;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                Cashier.class.getName());
        shadowOf(host.app().getPackageManager()).installPackage(info);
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
