package com.rennetec.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The geofences loaded from the server and their states.
 */
public class FenceStore {
    private static FenceStore instance;

    private final Map<Integer, Fence> fences = new LinkedHashMap<Integer, Fence>();

    public static synchronized FenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new FenceStore();
        }
        return instance;
    }

    /**
     * Replaces the fences with the server's definitions; fences already known (same id) keep their state.
     */
    synchronized void setFences(List<Fence> list) {
        Map<Integer, Fence> merged = new LinkedHashMap<Integer, Fence>();
        for (Fence fence : list) {
            Fence known = fences.get(fence.getId());
            if (known != null) {
                fence.keepStateOf(known);
            }
            merged.put(fence.getId(), fence);
        }
        fences.clear();
        fences.putAll(merged);
    }

    synchronized Fence getFence(int id) {
        return fences.get(id);
    }

    public synchronized int getFenceCount() {
        return fences.size();
    }

    /**
     * @return how many fences the device is in that ask for BLE scanning.
     */
    public synchronized int getCount() {
        int count = 0;
        for (Fence fence : fences.values()) {
            if (isInside(fence) && fence.getBleScanEnabled()) {
                count++;
            }
        }
        return count;
    }

    public synchronized boolean isEnabled() {
        return !fences.isEmpty();
    }

    public synchronized void clear() {
        fences.clear();
    }

    public synchronized Iterable<String> getActiveVisitIds() {
        ArrayList<String> ids = new ArrayList<String>();
        for (Fence fence : fences.values()) {
            if (isInside(fence) && fence.getVisitID() != null) {
                ids.add(fence.getVisitID());
            }
        }
        return ids;
    }

    public synchronized Collection<Fence> getFences() {
        return new ArrayList<Fence>(fences.values());
    }

    static boolean isInside(Fence fence) {
        return fence.getState() == Fence.ENTERED || fence.getState() == Fence.DWELLED;
    }
}
