/*
 * Converter that returns its input unchanged, ignoring any target type, and accepts exactly the
 * classes that TypeSupport.supports accepts.
 */
package com.galnotra.sdk;

import java.lang.reflect.Type;

public final class PassThroughConverter
implements TypeConverter,
TypedConverter {
    @Override
    public final Object convert(Object object) {
        return object;
    }

    @Override
    public final Object convert(Object object, Type type) {
        return object;
    }

    @Override
    public final boolean supports(Class<?> clazz) {
        return TypeSupport.supports(clazz);
    }
}
