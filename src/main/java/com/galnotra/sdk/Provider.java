package com.galnotra.sdk;

/**
 * simple provider interface.
 */
public interface Provider
{
    /**
     * get a thing.
     * @return what you assume get
     */
    public Object get();
}
