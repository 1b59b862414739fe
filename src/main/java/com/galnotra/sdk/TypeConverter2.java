package com.galnotra.sdk;

public interface TypeConverter2 {
    Object convert(Object input);

    boolean supports(Class<?> cls);
}
