package com.galnotra.sdk.logger;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有器
 */
public class Holder<T> {
    private WeakReference<T> mRef;

    public void set(T value) {
        mRef = value == null ? null : new WeakReference<>(value);
    }

    public T get() {
        return mRef == null ? null : mRef.get();
    }

    public void clear() {
        mRef = null;
    }
}
