/*
 * Initializes the SDK in onCreate and sets its locale from the device default; Android runs
 * Application.onCreate before any activity, so the SDK is ready before the proxy is used. The SDK
 * is uninitialized in onTerminate.
 */
package games.aoi.bumper;

import android.app.Application;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.special.uiless.domestic.LilithUILessDomestic;

import java.util.Locale;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LilithSDK.getInstance(LilithUILessDomestic.class).init(this);
        LilithSDK.getInstance(LilithUILessDomestic.class).setLocale(Locale.getDefault());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LilithSDK.getInstance(LilithUILessDomestic.class).unInit();
    }
}
