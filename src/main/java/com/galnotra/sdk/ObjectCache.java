/*
 * Keyed object cache with two tiers: instances registered through put take precedence over
 * instances built lazily by create. get checks the registered map first, then creates and stores a
 * value on the first miss. onDestroy tears down both tiers, calling onDestroy on each cached
 * LifeCycle before clearing.
 */
package com.galnotra.sdk;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ObjectCache<T> implements LifeCycle {
    protected final Map<Integer, T> createdCache = new ConcurrentHashMap<>();
    protected final Map<Integer, T> registeredCache = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        // Registered values are destroyed first, then created ones. Each map is locked while it is
        // walked and cleared.
        synchronized (this.registeredCache) {
            Set<Integer> keys = registeredCache.keySet();
            if (keys != null && !keys.isEmpty()) {
                for (Integer key : keys) {
                    int i = key;
                    T cached = this.registeredCache.get(Integer.valueOf(i));
                    if (cached instanceof LifeCycle) {
                        ((LifeCycle) cached).onDestroy();
                    }
                }
            }
            registeredCache.clear();
        }
        synchronized (this.createdCache) {
            Set<Integer> keys = createdCache.keySet();
            if (keys != null && !keys.isEmpty()) {
                for (Integer key : keys) {
                    int j = key;
                    T cached = this.createdCache.get(Integer.valueOf(j));
                    if (cached instanceof LifeCycle) {
                        ((LifeCycle) cached).onDestroy();
                    }
                }
            }
            createdCache.clear();
            return;
        }
    }

    // registered instances take precedence over lazily created ones
    public final T get(int key) {
        synchronized (this.registeredCache) {
            if (this.registeredCache.containsKey(Integer.valueOf(key))) {
                T cached = this.registeredCache.get(Integer.valueOf(key));
                if (cached != null) {
                    return cached;
                }
            }
        }
        // If create returns null, nothing is stored: this get returns null and the next get for
        // the key calls create again.
        synchronized (this.createdCache) {
            if (!this.createdCache.containsKey(Integer.valueOf(key))) {
                T created = create(key);
                if (created != null)
                    this.createdCache.put(Integer.valueOf(key), created);
            }
        }
        return this.createdCache.get(Integer.valueOf(key));
    }

    /**
     * Null instances are ignored, so put cannot unregister a key. Putting a repeated key replaces
     * the earlier instance.
     */
    public final void put(int key, T instance) {
        if (instance != null) {
            this.registeredCache.put(Integer.valueOf(key), instance);
        }
    }

    /**
     * Once it returns non-null for a key, it is not called again for that key until onDestroy
     * clears the cache. It may return null to mean no instance.
     */
    protected abstract T create(int key);
}
