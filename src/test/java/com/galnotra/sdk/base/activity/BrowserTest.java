package com.galnotra.sdk.base.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import stubs.web.PageServer;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private static final String PAGES = "http://127.0.0.1:" + PageServer.DEFAULT_PORT;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Host host = new Host(new PrintStream(output, true)).start();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void visitWebShowsThePageWithItsTitle() {
        host.command("native visitWeb " + PAGES + "/page");
        host.command("screen");
        String out = output.toString();
        assertTrue(out, out.contains("screen: " + SDKBrowserActivity.class.getName()));
        assertTrue(out, out.contains("tv_title TextView \"" + PageServer.PAGE_TITLE + "\""));
        assertFalse(out, out.contains("btn_retry"));
    }

    @Test
    public void aPageThatFailsShowsRetryAndRetryLoadsItAgain() {
        host.command("native visitWeb " + PAGES + "/broken");
        host.command("screen");
        assertTrue(output.toString(), output.toString().contains("btn_retry"));

        output.reset();
        host.command("click btn_retry");
        host.command("screen");
        String out = output.toString();
        assertTrue(out, out.contains("web <- " + PAGES + "/broken: error"));
        assertTrue(out, out.contains("btn_retry"));
    }
}
