/*
 * Abstract factory returning an implementation of the requested interface type.
 */
package com.galnotra.sdk;

public abstract class ServiceFactory {

    public abstract <T> T create(Class<T> clsInterface, ServiceRequest serviceRequest);
}
