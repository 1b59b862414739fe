package games.aoi.bumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;
import com.example.unity3d_jpush_demo.UnityPluginActivity;

import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Host host = new Host(System.out).start();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void appStartsWithBothSidesJoined() {
        assertTrue(host.foreground() instanceof UnityPluginActivity);
        assertNotNull(SdkCore.getInstance().getContext());
        LilithUILessDomestic sdk = LilithSDK.getInstance(LilithUILessDomestic.class);
        assertNotNull(sdk.getRemoteService());

        // a LilithSDK call crosses the binder to RemoteProxy, which forgets the auto-login account
        SharedPreferences prefs = host.app().getSharedPreferences(SdkConstants.PrefKeys.LAST_LOGIN_ACCOUNT_KEY, 0);
        prefs.edit().putLong("last_login_ID", 42L).commit();
        sdk.clearAutoLogin();
        assertFalse(prefs.contains("last_login_ID"));
    }

    @Test
    public void unityGettersAnswerTheAppsConfig() {
        LilithSDKProxy proxy = LilithSDKProxy.getInstance();
        assertEquals("10086", proxy.getAppID());
        assertEquals("tgame_cn", proxy.getGameID());
        assertEquals("lilith_cn", proxy.getChannelID());
        assertEquals("TGame", proxy.getAppName());
    }
}
