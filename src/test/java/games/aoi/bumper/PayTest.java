package games.aoi.bumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserSessionManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import host.Host;
import host.Stubs;
import host.WeChatPayApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.sdk.PayOrders;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String UNPAID = "unity <- onPayFinish(false, 600, , )";
    private static final String PAY_FAILED = "支付失败，如有疑问请联系客服：400-000-0000";

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Host host = new Host(new PrintStream(output, true)).start();

    @After
    public void stop() {
        host.stop();
    }
    private final int ordersBefore = orders().size();

    @Test
    public void aGuestIsToldToBindFirstAndCancellingEndsThePayUnpaid() {
        host.command("unity initObserver");
        host.command("unity startLogin quick");
        host.command("unity startPayDomestic 600 Gems 60gems ext1");
        host.command("screen");
        assertTrue(output.toString(), output.toString().contains("message: 游客账号需要先绑定手机并完成实名认证才能充值"));
        assertTrue(output.toString(), output.toString().contains("positive: 去绑定"));
        host.command("click negative");
        assertTrue(output.toString(), output.toString().contains(UNPAID));
        assertEquals(ordersBefore, orders().size());
    }

    @Test
    public void aGuestWhoBindsQQPassesTheIdentityCheckAndGoesOnToPay() {
        // a device of its own: the other tests' guest stays unbound
        Settings.Secure.putString(host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "7f605b2f1c3a9d8e");
        host.command("unity initObserver");
        host.command("unity startLogin quick");
        host.command("unity startPayDomestic 600 Gems 60gems ext1");
        host.command("click positive");
        host.command("click bind_qq");
        assertTrue(output.toString(), output.toString().contains("unity <- onBindFinish(true, "));
        assertEquals("com.galnotra.sdk.domestic.activity.DomesticIdentifyActivity", host.foreground().getClass().getName());
        host.command("type name_text 张三");
        host.command("type id_text 11010519491231002X");
        host.command("click submit_btn");
        assertTrue(output.toString(), output.toString().contains("unity <- onIdentified()"));
        assertEquals("com.galnotra.sdk.domestic.activity.PayActivity", host.foreground().getClass().getName());
    }

    @Test
    public void aliPayMakesAnOrderAndTheUnpaidPayEndsWhenThePlayerLeaves() {
        long uid = signInBoundAndIdentified();
        host.command("unity startPayDomestic 600 Gems 60gems ext1");
        host.command("screen");
        assertTrue(output.toString(), output.toString().contains("pay_value TextView \"¥6.00\""));
        assertTrue(output.toString(), output.toString().contains("lilith_sdk_domestic_radio_pay_wechat RadioButton \"微信支付\" checked"));
        assertTrue(output.toString(), output.toString().contains("lilith_sdk_domestic_radio_pay_union"));
        host.command("click lilith_sdk_domestic_radio_pay_ali");
        host.command("click pay_btn");
        PayOrders.Order order = lastOrder();
        assertEquals(3, order.payType);
        assertEquals(uid, order.uid);
        assertEquals("Gems", order.name);
        assertFalse(output.toString(), output.toString().contains("onPayFinish"));
        host.command("back");
        assertTrue(output.toString(), output.toString().contains(UNPAID));
    }

    @Test
    public void wechatPayNeedsWeChatThenItsAnswerEndsThePayUnpaid() {
        signInBoundAndIdentified();
        host.command("unity startPayDomestic 600 Gems 60gems ext1");
        host.command("click pay_btn");
        assertEquals("您还没有安装微信支付，请先安装微信支付", ShadowToast.getTextOfLatestToast());
        assertEquals(ordersBefore, orders().size());
        host.command("back");
        host.command("wechat install");
        host.command("unity startPayDomestic 600 Gems 60gems ext1");
        host.command("click pay_btn");
        assertTrue(output.toString(), output.toString().contains("wechat <- pay(wx0000000000000000, 1900000000, wx"
                + lastOrder().id + "): errCode -2"));
        host.command("back");
        assertTrue(output.toString(), output.toString().contains(UNPAID));
    }

    @Test
    public void unionPayTakesTheCardOnThePlugInsKeyboardAndEndsUnpaid() {
        signInBoundAndIdentified();
        host.command("unity startPayDomestic 600 Gems 60gems ext1");
        host.command("click lilith_sdk_domestic_radio_pay_union");
        host.command("click pay_btn");
        assertEquals(5, lastOrder().payType);
        host.command("screen");
        assertTrue(output.toString(), output.toString().contains("brinetec_plugin_order TextView \"Gems ¥6.00\""));
        assertTrue(output.toString(), output.toString().contains("popup: com.brinetec.android.plugin.keyboard.CreditKeyboard"));
        host.command("click brinetec_digit_1");
        host.command("click brinetec_digit_2");
        host.command("click brinetec_digit_3");
        host.command("click brinetec_confirm_keyboard");
        assertEquals("请选择有效期", ShadowToast.getTextOfLatestToast());
        host.command("click brinetec_ckb_vail");
        host.command("click positive");
        host.command("click brinetec_confirm_keyboard");
        assertEquals(PAY_FAILED, ShadowToast.getTextOfLatestToast());
        host.command("back");
        assertTrue(output.toString(), output.toString().contains(UNPAID));
    }

    @Test
    public void aPaymentWeChatReportsPaidReachesOnPayFinishTrue() {
        signInBoundAndIdentified();
        host.command("wechat install");
        WeChatPayApp.pays(true);
        try {
            host.command("unity startPayDomestic 600 Gems 60gems ext1");
            host.command("click pay_btn");
        } finally {
            WeChatPayApp.pays(false);
        }
        assertTrue(output.toString(), output.toString().contains("unity <- onPayFinish(true, 600, , wechat)"));
        host.command("screen");
        assertTrue(output.toString(), output.toString().contains("screen: com.example.unity3d_jpush_demo.UnityPluginActivity"));
    }

    @Test
    public void theServerRefusesAZeroPriceAndUnionPayNamesANamelessOrderByItsDescription() {
        signInBoundAndIdentified();
        host.command("unity startPayDomestic 0 Gems 60gems ext1");
        host.command("click lilith_sdk_domestic_radio_pay_union");
        host.command("click pay_btn");
        assertEquals("未知错误(1)", ShadowToast.getTextOfLatestToast());
        assertEquals(ordersBefore, orders().size());
        host.command("back");
        host.command("unity startPayDomestic 600 \"\" 60gems ext1");
        host.command("click lilith_sdk_domestic_radio_pay_union");
        host.command("click pay_btn");
        assertEquals("60gems", lastOrder().name);
    }

    /** A player signed in who has bound a phone and passed the real-name check (the account screens' jobs). */
    private long signInBoundAndIdentified() {
        host.command("unity initObserver");
        host.command("unity startLogin quick");
        User user = ((UserSessionManager) SdkCore.getInstance().getManager(0)).getUser();
        user.userInfo.addBoundLoginType(LoginType.TYPE_MOBILE_LOGIN);
        user.userInfo.setIdentified(true);
        output.reset();
        return user.getAppUid();
    }

    private static List<PayOrders.Order> orders() {
        return Stubs.sdkServer().accounts().payOrders().orders();
    }

    private PayOrders.Order lastOrder() {
        List<PayOrders.Order> orders = orders();
        assertTrue("no order made", orders.size() > ordersBefore);
        return orders.get(orders.size() - 1);
    }
}
