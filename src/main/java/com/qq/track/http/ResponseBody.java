package com.qq.track.http;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class ResponseBody
{
  private final String contentType;
  private final long contentLength;
  private final InputStream stream;
  private final HttpURLConnection connection;

  public ResponseBody(String contentType, long contentLength, InputStream stream, HttpURLConnection connection)
  {
    this.contentType = contentType;
    this.contentLength = contentLength;
    this.stream = stream;
    this.connection = connection;
  }
}
