package com.qq.track.http;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Content-Type值，如 "application/x-www-form-urlencoded; charset=utf-8"
 */
public final class MediaType
{
  private final String mediaType;
  private final String charset;

  private MediaType(String mediaType, String charset)
  {
    this.mediaType = mediaType;
    this.charset = charset;
  }

  public static MediaType parse(String string)
  {
    String charset = null;
    for (String part : string.split(";")) {
      String param = part.trim();
      if (param.toLowerCase(Locale.US).startsWith("charset=")) {
        charset = param.substring("charset=".length()).replace("\"", "");
      }
    }
    return new MediaType(string, charset);
  }

  public Charset charset()
  {
    return this.charset == null ? null : Charset.forName(this.charset);
  }

  @Override
  public String toString() {
    return this.mediaType;
  }
}
