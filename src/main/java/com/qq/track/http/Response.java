package com.qq.track.http;

import java.util.List;
import java.util.Map;

public class Response
{
  private final Request request;
  private final int code;
  private final String message;
  private final Map<String, List<String>> headers;
  private final ResponseBody body;

  public Response(Request request, int code, String message, Map<String, List<String>> headers, ResponseBody body)
  {
    this.request = request;
    this.code = code;
    this.message = message;
    this.headers = headers;
    this.body = body;
  }

  public Request request() {
    return this.request;
  }

  public int code() {
    return this.code;
  }
}
