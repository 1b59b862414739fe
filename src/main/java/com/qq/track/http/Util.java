package com.qq.track.http;

import java.io.Closeable;
import java.nio.charset.Charset;

public final class Util
{
  public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

  public static void checkOffsetAndCount(long arrayLength, long offset, long count)
  {
    if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
      throw new ArrayIndexOutOfBoundsException();
    }
  }

  public static void closeQuietly(Closeable closeable)
  {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (RuntimeException rethrown) {
        throw rethrown;
      } catch (Exception ignored) {
      }
    }
  }
}
