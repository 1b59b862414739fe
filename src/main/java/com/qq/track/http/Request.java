package com.qq.track.http;

import java.util.Map;

public class Request
{
  private final String url;
  private final String method;
  private final Map<String, String> headers;
  private final RequestBody body;

  public Request(String url, String method, Map<String, String> headers, RequestBody body)
  {
    this.url = url;
    this.method = method;
    this.headers = headers;
    this.body = body;
  }

  public String url() {
    return this.url;
  }

  public String method() {
    return this.method;
  }

  public Map<String, String> headers() {
    return this.headers;
  }

  public RequestBody body() {
    return this.body;
  }
}
