/*
 * Base for Provider implementations that hold a byte array together with the reflected Type that
 * describes it.
 */
package com.galnotra.sdk;

import java.lang.reflect.Type;

public abstract class TypedByteBody implements Provider {

    protected Type type;
    protected byte[] data;

    public TypedByteBody(Type type, byte[] data) {
        this.type = type;
        this.data = data;
    }
}
