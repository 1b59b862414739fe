package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.galnotra.sdk.base.js.JSCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LilithSDKWebApiTest {

    @Test
    public void aJsBridgeUrlCallsItsBridgeMethodAndAnswersItsCallbackId() {
        final List<String> loaded = new ArrayList<>();
        LilithSDKWebApi.ILilithWebView view = loaded::add;
        LilithSDKWebApi.LilithSDKWebHandler handler = new LilithSDKWebApi.LilithSDKWebHandler(view);
        handler.apply(new BaseJsHandler(null, view) {
            @JSCall(name = "echo")
            public void echo(JSONObject params, ReceiverCallback callback) {
                callback.receive("echo", getWebView(), params);
            }
        }, "test");

        assertTrue(handler.shouldHandleJsBridgeUrl("jsbridge://com.galnotra.sdk/test/echo?params=%7B%22a%22%3A1%7D&callback_id=7"));
        assertEquals("javascript:window.lilithBridge.handleCallbacks(\"echo\", \"7\", \"{\\\"a\\\":1}\")", loaded.get(0));
        assertFalse(handler.shouldHandleJsBridgeUrl("jsbridge://com.galnotra.sdk/test/missing"));
        assertFalse(handler.shouldHandleJsBridgeUrl("http://127.0.0.1/test/echo"));
    }

    @Test
    public void thePageHearsOfABridgeUrlWithAQuoteAsOneString() throws Exception {
        final List<String> loaded = new ArrayList<>();
        LilithSDKWebApi.ILilithWebView view = loaded::add;
        String url = "jsbridge://com.galnotra.sdk/test/echo?params=%7B%22n%22%3A%22it's%22%7D&callback_id=8";
        new LilithSDKWebApi.LilithSDKWebHandler(view).shouldHandleJsBridgeUrl(url);
        // the WebView percent-decodes a javascript: URL before it runs it
        String script = Uri.decode(loaded.get(loaded.size() - 1).substring("javascript:".length()));
        String prefix = "window.lilithBridge.onBridgeRequested(";
        assertTrue(script, script.startsWith(prefix) && script.endsWith(")"));
        String argument = script.substring(prefix.length(), script.length() - 1);
        assertEquals(Uri.decode(url), new JSONArray("[" + argument + "]").getString(0));
    }
}
