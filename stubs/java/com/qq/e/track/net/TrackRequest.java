package com.qq.e.track.net;

import com.qq.track.http.Callback;
import com.qq.track.http.HttpCall;
import com.qq.track.http.HttpConfig;
import com.qq.track.http.HttpEngine;
import com.qq.track.http.Request;

/**
 * Stand-in for the GDT tracker's request (com.qq.e.track, the tracker's other package name; not served by a
 * registry): sends its request through the tracker's own com.qq.track.http engine.
 */
public class TrackRequest {
    private final Request request;
    private final HttpCall call;

    TrackRequest(Request request) {
        this.request = request;
        this.call = new HttpCall(new HttpEngine(new HttpConfig()), request);
    }

    public Request getRequest() {
        return request;
    }

    public void enqueue(Callback callback) {
        call.enqueue(callback);
    }
}
