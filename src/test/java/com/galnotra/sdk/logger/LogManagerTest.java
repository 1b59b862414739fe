package com.galnotra.sdk.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

import com.galnotra.sdk.LilithSDK;

import host.Host;
import host.Stubs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
    private final Host host = new Host(System.out).start();

    @After
    public void stop() {
        host.stop();
    }


    /** Waits until LogManager's thread NAME has run what it was handed. */
    private static void idle(String name) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && name.equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }

    private static void uploaded() {
        idle("lilith_sdk_log_report");
    }

    private static String lastBatch() {
        List<String> batches = Stubs.sdkServer().logs().batches();
        return batches.get(batches.size() - 1);
    }

    @Test
    public void reportsGoTenAtATimeOrAloneWhenImmediateAndStayStoredUntilTheServerTakesThem() {
        LilithSDK sdk = LilithSDK.getInstance();
        String url = System.getProperty("lilith.sdk.log_url");
        System.setProperty("lilith.sdk.log_url", "https://127.0.0.1:1/log/client_log"); // nothing listens there
        try {
            for (int i = 1; i <= 10; i++) {
                sdk.reportToLilith("e" + i, "v" + i);
            }
            uploaded();
        } finally {
            System.setProperty("lilith.sdk.log_url", url);
        }
        assertEquals(10, LogManager.getInstance().queryReports(20).size());

        sdk.reportToLilithImmediate("now", "v");
        uploaded();
        String immediate = lastBatch();
        assertTrue(immediate, immediate.startsWith("/log/client_log ") && immediate.contains("\"type\":\"now\""));
        assertEquals(1, immediate.split("\"type\"").length - 1);
        assertEquals(10, LogManager.getInstance().queryReports(20).size());

        sdk.reportToLilith("e11", "v11");
        uploaded();
        String batch = lastBatch();
        assertEquals(batch, 10, batch.split("\"type\"").length - 1);
        assertTrue(batch, batch.contains("\"info1\":\"v11\"") && !batch.contains("\"type\":\"e1\""));
        assertEquals(1, LogManager.getInstance().queryReports(20).size());
    }

    @Test
    public void aCrashInTheGameIsStoredAndGoesWithTheNextLogUpload() throws InterruptedException {
        Thread game = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("game crashed");
            }
        }, "game-thread");
        game.start();
        game.join();
        assertEquals(1, LogManager.getInstance().queryCrashes(10).size());

        LogManager.getInstance().postLogsImmediately();
        idle("lilith_sdk_log_logger");
        String batch = lastBatch();
        assertTrue(batch, batch.contains("game-thread") && batch.contains("IllegalStateException: game crashed"));
        assertEquals(0, LogManager.getInstance().queryCrashes(10).size());
    }
}
