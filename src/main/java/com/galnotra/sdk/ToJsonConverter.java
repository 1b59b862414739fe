/*
 * Declares a convert method taking any object and a supports test on a class.
 */
package com.galnotra.sdk;

public interface ToJsonConverter {
    Object convert(Object input);

    boolean supports(Class<?> cls);
}
