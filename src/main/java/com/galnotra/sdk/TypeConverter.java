/*
 * Pairs a class test, supports, with convert, which takes an object and a Type.
 */
package com.galnotra.sdk;

import java.lang.reflect.Type;

public interface TypeConverter
{
  public abstract boolean supports(Class<?> clazz);

  public abstract Object convert(Object object, Type type);
}
