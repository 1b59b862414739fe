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
        synchronized (this.registeredCache) {
            Set<Integer> localSet1 = registeredCache.keySet();
            if (localSet1 != null && !localSet1.isEmpty()) {
                for (Integer key : localSet1) {
                    int i = key;
                    T localObject = this.registeredCache.get(Integer.valueOf(i));
                    if (localObject instanceof LifeCycle) {
                        ((LifeCycle) localObject).onDestroy();
                    }
                }
            }
            registeredCache.clear();
        }
        synchronized (this.createdCache) {
            Set<Integer> localSet2 = createdCache.keySet();
            if (localSet2 != null && !localSet2.isEmpty()) {
                for (Integer key : localSet2) {
                    int j = key;
                    T localObject = this.createdCache.get(Integer.valueOf(j));
                    if (localObject instanceof LifeCycle) {
                        ((LifeCycle) localObject).onDestroy();
                    }
                }
            }
            createdCache.clear();
            return;
        }
    }

    // registered instances take precedence over lazily created ones
    public final T get(int paramInt) {
        synchronized (this.registeredCache) {
            if (this.registeredCache.containsKey(Integer.valueOf(paramInt))) {
                T localObject1 = this.registeredCache.get(Integer.valueOf(paramInt));
                if (localObject1 != null) {
                    return localObject1;
                }
            }
        }
        synchronized (this.createdCache) {
            if (!this.createdCache.containsKey(Integer.valueOf(paramInt))) {
                T localObject3 = create(paramInt);
                if (localObject3 != null)
                    this.createdCache.put(Integer.valueOf(paramInt), localObject3);
            }
        }
        return this.createdCache.get(Integer.valueOf(paramInt));
    }

    public final void put(int paramInt, T paramT) {
        if (paramT != null) {
            this.registeredCache.put(Integer.valueOf(paramInt), paramT);
        }
    }

    protected abstract T create(int paramInt);
}
