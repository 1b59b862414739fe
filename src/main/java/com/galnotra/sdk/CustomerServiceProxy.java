/*
 * Abstract base for a customer-service implementation: setCaller stores the AbstractLilithSDK that
 * getCaller later returns, and subclasses supply initialize, release and every
 * CustomerServiceInterface method.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.os.Bundle;

public abstract class CustomerServiceProxy implements AbstractLilithSDK.ProxyCaller, CustomerServiceInterface {

    public Bundle gameInfoBundle;

    private AbstractLilithSDK caller;

    public AbstractLilithSDK getCaller() {
        return caller;
    }

    @Override
    public void setCaller(AbstractLilithSDK caller) {
            this.caller = caller;
    }

    public abstract void initialize(Context context);

    public abstract void release();
}
