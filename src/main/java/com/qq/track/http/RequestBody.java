/*
 * Describes a request payload by media type, length and a writeTo method, with factories that
 * build in-memory bodies from a String or a byte range.
 */
package com.qq.track.http;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public abstract class RequestBody
{
  public abstract MediaType contentType();

  public long contentLength()
    throws IOException
  {
    // -1 means unknown length; HttpEngine then sends the body in chunked mode.
    return -1L;
  }

  public abstract void writeTo(BufferedOutputStream stream) throws IOException;

  public static RequestBody create(MediaType contentType, String content)
  {
    Charset charset = Util.DEFAULT_CHARSET;
    if (contentType != null) {
      // A type without a charset is encoded with Util.DEFAULT_CHARSET and gets "; charset=utf-8"
      // appended; a null type keeps DEFAULT_CHARSET and stays null.
      charset = contentType.charset();
      if (charset == null) {
        charset = Util.DEFAULT_CHARSET;
        contentType = MediaType.parse(contentType + "; charset=utf-8");
      }
    }
    byte[] bytes = content.getBytes(charset);
    return create(contentType, bytes);
  }

  public static RequestBody create(MediaType contentType, byte[] content)
  {
    return create(contentType, content, 0, content.length);
  }

  public static RequestBody create(final MediaType contentType, final byte[] content, final int offset, final int byteCount)
  {
    if (content == null) throw new NullPointerException("content == null");
    // Rejects a range outside the array; the array is kept by reference, so later edits change
    // what is sent.
    Util.checkOffsetAndCount(content.length, offset, byteCount);
    return new RequestBody()
    {
      @Override
      public MediaType contentType() {
        return contentType;
      }

      @Override
      public long contentLength()
      {
        return byteCount;
      }

      @Override
      public void writeTo(BufferedOutputStream stream) throws IOException
      {
        stream.write(content, offset, byteCount);
      }
    };
  }
}
