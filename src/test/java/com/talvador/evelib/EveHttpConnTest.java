package com.talvador.evelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class EveHttpConnTest {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Host host = new Host(new PrintStream(output, true)).start();

    @After
    public void stop() {
        host.stop();
    }

    private EveHttpResp request(String guid, String path, String method, String body) throws InterruptedException {
        host.command("native com.talvador.evelib.EveHttpConn start 2");
        host.command("native com.talvador.evelib.EveHttpConn request " + guid + " http://127.0.0.1:"
                + stubs.http.GameHttpServer.PORT + path + " " + method + " text/plain " + body + " 5000 true");
        EveHttpResp resp = null;
        for (int i = 0; i < 100 && resp == null; i++) {
            Thread.sleep(50);
            resp = EveHttpConn.response();
        }
        assertNotNull(output.toString(), resp);
        assertEquals(guid, resp.reqGuid);
        return resp;
    }

    @Test
    public void requestComesBackInResponse() throws InterruptedException {
        EveHttpResp resp = request("g1", "/score?level=3", "POST", "hello");
        assertEquals(0, resp.statusCode);
        String body = new String(resp.body, StandardCharsets.UTF_8);
        assertTrue(body, body.contains("\"path\":\"/score\",\"query\":\"level=3\"") && body.contains("\"body\":\"hello\""));
    }

    @Test
    public void serverErrorComesBackAsHttpStatus() throws InterruptedException {
        EveHttpResp resp = request("g2", "/status/503", "GET", "null");
        assertEquals(-3, resp.statusCode);
        assertEquals(503, resp.httpStatusCode);
    }
}
