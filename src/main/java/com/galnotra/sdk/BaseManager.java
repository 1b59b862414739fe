/*
 * The call method returns null for every command unless a subclass overrides it.
 */
package com.galnotra.sdk;

/**
 * @brief 提供底层所有功能入口的基类。
 */
public abstract class BaseManager implements LifeCycle {
    public Object call(String cmd, Object... args) {
        return null;
    }
}
