package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.base.js.JSCall;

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
}
