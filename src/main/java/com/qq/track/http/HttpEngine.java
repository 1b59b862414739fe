/*
 * Performs one blocking HTTP exchange with HttpURLConnection. execute sets method, timeouts and
 * headers from the Request and HttpConfig, and writes a body only for a POST that carries one. It
 * then reads status, message and headers and wraps the response stream in a ResponseBody that
 * keeps the connection. The config's two executors are exposed for HttpCall.
 */
package com.qq.track.http;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class HttpEngine
{
  private final HttpConfig config;

  public HttpEngine(HttpConfig config)
  {
    this.config = config;
  }

  private static ResponseBody readResponse(HttpURLConnection urlConnection) {
    String contentType = urlConnection.getContentType();
    long contentLength = urlConnection.getContentLength();
    // The body is not read here; the open stream and the connection go to ResponseBody.
    InputStream is = new BufferedInputStream(openStream(urlConnection));
    return new ResponseBody(contentType, contentLength, is, urlConnection);
  }

  private static void applyFixedLength(HttpURLConnection urlConnection, long contentLength)
  {
    // From API 19 a long length is accepted; older versions take an int, so the value is cast.
    if (Build.VERSION.SDK_INT >= 19)
      urlConnection.setFixedLengthStreamingMode(contentLength);
    else
      urlConnection.setFixedLengthStreamingMode((int)contentLength);
  }

  private static void writeBody(HttpURLConnection urlConnection, RequestBody body) throws IOException
  {
    urlConnection.setDoOutput(true);

    String contentType = body.contentType() != null ? body.contentType().toString() : null;
    if (contentType != null)
    {
      urlConnection.addRequestProperty("Content-Type", body.contentType().toString());
    }
    long contentLength = body.contentLength();
    // A positive length uses fixed-length streaming plus an explicit Content-Length; zero or the
    // default -1 selects chunked mode with the default chunk size.
    if (contentLength > 0L) {
      applyFixedLength(urlConnection, contentLength);
      urlConnection.addRequestProperty("Content-Length", Long.toString(contentLength));
    }
    else {
      urlConnection.setChunkedStreamingMode(0);
    }
    BufferedOutputStream urlOut = null;
    try {
      urlOut = new BufferedOutputStream(urlConnection.getOutputStream());
      body.writeTo(urlOut);
    }
    finally {
      // Closes the stream even if writeTo throws.
      Util.closeQuietly(urlOut);
    }
  }

  private static void addHeaders(HttpURLConnection urlConnection, Map<String, String> headers)
  {
    for (Map.Entry header : headers.entrySet())
    {
      String value = (String)header.getValue();
      // Headers with null values are skipped.
      if (value != null)
        urlConnection.addRequestProperty((String)header.getKey(), value);
    }
  }

  private static InputStream openStream(HttpURLConnection urlConnection)
  {
    try
    {
      // For error statuses getInputStream throws, so the error stream is used instead; it may be
      // null when the server sent no body.
      return urlConnection.getInputStream();
    } catch (IOException e) {
    }
    return urlConnection.getErrorStream();
  }

  private static boolean hasBody(Request request)
  {
    // A body on any method other than POST is not sent.
    return request.body() == null ? false : "POST".equals(request.method());
  }

  public Response execute(Request request)
    throws IOException
  {
    URL url = new URL(request.url());
    HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
    urlConnection.setRequestMethod(request.method());
    urlConnection.setReadTimeout(this.config.readTimeout);
    urlConnection.setConnectTimeout(this.config.connectTimeout);
    urlConnection.setDoInput(true);
    Map<String, String> headers = request.headers();
    if ((headers != null) && (!headers.isEmpty())) {
      addHeaders(urlConnection, headers);
    }
    if (hasBody(request)) {
      writeBody(urlConnection, request.body());
    }
    urlConnection.connect();

    int status = urlConnection.getResponseCode();
    String statusMessage = urlConnection.getResponseMessage();
    Map<String, List<String>> responseHeaders = urlConnection.getHeaderFields();
    ResponseBody respBody = readResponse(urlConnection);

    return new Response(request, status, statusMessage, responseHeaders, respBody);
  }

  public Executor getNetworkExecutor()
  {
    return this.config.networkExecutor;
  }

  public Executor getCallbackExecutor() {
    return this.config.callbackExecutor;
  }
}
