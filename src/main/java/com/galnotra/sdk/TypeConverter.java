package com.galnotra.sdk;

import java.lang.reflect.Type;

public interface TypeConverter
{
  public abstract boolean supports(Class<?> paramClass);

  public abstract Object convert(Object paramObject, Type paramType);
}
