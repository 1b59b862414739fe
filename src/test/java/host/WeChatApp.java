package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import java.util.List;
import java.util.UUID;

/**
 * Plays the WeChat app (com.tencent.mm) on the phone. `wechat install` installs it in the package manager as WeChat
 * is installed: signed with Tencent's certificate (the one the OpenSDK checks) and with its OpenSDK meta-data. Each
 * sign-in or message request the SDK sends to WeChat (an activity start to com.tencent.mm) is taken and printed as
 * `wechat <- REQUEST`;
 * `wechat answer [ok|cancel]` answers the last one as WeChat does: it starts the app's .wxapi.WXEntryActivity with the
 * response (a new auth code for SendAuth, an errCode for a message) and the OpenSDK's `_mmessage_*` extras and checksum.
 */
public final class WeChatApp implements HostPart {
    public static final String PACKAGE = "com.tencent.mm";

    private Intent request;

    /** Installs WeChat on the phone. */
    public static void install(Host host) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                WeChatPayApp.Cashier.class.getName());
        try {
            java.lang.reflect.Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                    .getDeclaredField("WX_APP_SIGNATURE");
            certificate.setAccessible(true);
            info.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(host.app().getPackageManager()).installPackage(info);
        host.out().println("wechat: installed");
    }

    @Override
    public boolean command(Host host, String verb, List<String> args) {
        if (!"wechat".equals(verb)) {
            return false;
        }
        String what = args.isEmpty() ? "" : args.get(0);
        if ("install".equals(what)) {
            install(host);
        } else if ("answer".equals(what)) {
            answer(host, args.size() < 2 || "ok".equals(args.get(1)));
        } else {
            throw new Host.HostError("wechat install | wechat answer [ok|cancel]");
        }
        return true;
    }

    @Override
    public boolean settle(Host host) {
        return false;
    }

    /** Takes a sign-in or message request to WeChat; other requests (pay) are left to other parts. */
    @Override
    public boolean launch(Host host, Intent intent, Activity caller, int requestCode) {
        BaseReq req = intent.getComponent() == null || !PACKAGE.equals(intent.getComponent().getPackageName())
                ? null : parse(intent.getExtras());
        if (req == null) {
            return false;
        }
        request = intent;
        if (req instanceof SendAuth.Req) {
            host.out().println("wechat <- SendAuth.Req(scope=" + ((SendAuth.Req) req).scope + ", state="
                    + ((SendAuth.Req) req).state + ")");
        } else {
            SendMessageToWX.Req message = (SendMessageToWX.Req) req;
            Object media = message.message.mediaObject;
            host.out().println("wechat <- SendMessageToWX.Req(scene=" + message.scene + ", "
                    + media.getClass().getSimpleName()
                    + (media instanceof WXImageObject ? " " + ((WXImageObject) media).imageData.length + " bytes" : "")
                    + ")");
        }
        return true;
    }

    private static BaseReq parse(Bundle extras) {
        switch (extras.getInt("_wxapi_command_type")) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                return new SendAuth.Req(extras);
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                return new SendMessageToWX.Req(extras);
            default:
                return null;
        }
    }

    /** Answers the last request as WeChat does, through the app's WXEntryActivity. */
    private void answer(Host host, boolean ok) {
        BaseReq req = request == null ? null : parse(request.getExtras());
        if (req == null) {
            throw new Host.HostError("no request to WeChat to answer");
        }
        BaseResp resp;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.state = ((SendAuth.Req) req).state;
            auth.code = ok ? UUID.randomUUID().toString().replace("-", "") : null;
            resp = auth;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = ok ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.transaction = req.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String appPackage = request.getStringExtra("_mmessage_appPackage");
        String content = request.getStringExtra("_mmessage_content").replace("sendreq", "sendresp");
        request = null;
        Intent answer = new Intent().setClassName(appPackage, appPackage + ".wxapi.WXEntryActivity")
                .putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum",
                        com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, PACKAGE))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        host.out().println("wechat -> " + (resp instanceof SendAuth.Resp ? "SendAuth" : "SendMessageToWX") + ".Resp(errCode=" + resp.errCode
                + (resp instanceof SendAuth.Resp ? ", code=" + ((SendAuth.Resp) resp).code : "") + ")");
        host.app().startActivity(answer);
    }
}
