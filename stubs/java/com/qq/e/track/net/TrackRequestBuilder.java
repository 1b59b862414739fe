package com.qq.e.track.net;

import com.qq.track.http.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Stand-in for the GDT tracker's request builder (com.qq.e.track, the tracker's other package name; not served by a
 * registry). Builds a GET request with the parameters in its query; com.qq.track.http sends it.
 */
public class TrackRequestBuilder {
    private String url;
    private final StringBuilder query = new StringBuilder();

    public static TrackRequestBuilder create() {
        return new TrackRequestBuilder();
    }

    public TrackRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public TrackRequestBuilder addParam(String name, String value) {
        try {
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public TrackRequest build() {
        String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        return new TrackRequest(new Request(fullUrl, "GET", new HashMap<String, String>(), null));
    }
}
