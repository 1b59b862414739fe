/*
 * Abstract KeyValue base that only stores a key and an untyped value for its subclasses.
 */
package com.galnotra.sdk;

/**
 * 键值对基类
 */
public abstract class BaseKeyValue implements KeyValue{

    protected String key;
    protected Object value;

    public BaseKeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

}
