package host;

import stubs.sdk.SdkServer;

/**
 * Starts the stand-in servers of stubs/ on 127.0.0.1, once a JVM.
 */
public final class Stubs {
    private static SdkServer sdkServer;
    private static stubs.cs.CsServer csServer;
    private static stubs.proximity.ProximityServer proximityServer;

    private Stubs() {
    }

    public static synchronized void start() {
        if (sdkServer != null) {
            return;
        }
        try {
            sdkServer = SdkServer.start();
            csServer = stubs.cs.CsServer.start(stubs.cs.CsServer.DEFAULT_PORT);
            stubs.web.PageServer.start(stubs.web.PageServer.DEFAULT_PORT);
            stubs.http.GameHttpServer.start(stubs.http.GameHttpServer.PORT);
            stubs.wechat.WeChatApiServer.start();
            proximityServer = stubs.proximity.ProximityServer.start(stubs.proximity.ProximityServer.DEFAULT_PORT,
                    new java.io.File("stubs/server/java/stubs/proximity/campaign.json"));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers failed to start", e);
        }
    }

    public static stubs.cs.CsServer csServer() {
        start();
        return csServer;
    }

    public static stubs.proximity.ProximityServer proximityServer() {
        start();
        return proximityServer;
    }

    public static SdkServer sdkServer() {
        start();
        return sdkServer;
    }
}
