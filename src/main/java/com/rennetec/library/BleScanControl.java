package com.rennetec.library;

import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import java.util.ArrayList;

/**
 * Runs the BLE scan in cycles: a scan starts, stops after the scan duration, and the next one starts after the
 * scan interval, while scanning is enabled (inside a fence or network that asks for it). Also knows which beacon
 * UUIDs the application watches.
 */
public class BleScanControl {
    private static BleScanControl instance;
    private static volatile boolean scanEnabled = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable startScan;
    private final Runnable stopScan;
    private volatile boolean enabled = false;
    private volatile boolean active = false;

    public BleScanControl(Context context, final Runnable startScan, final Runnable stopScan) {
        this.startScan = new Runnable() {
            @Override
            public void run() {
                active = true;
                startScan.run();
            }
        };
        this.stopScan = new Runnable() {
            @Override
            public void run() {
                active = false;
                stopScan.run();
            }
        };
        synchronized (BleScanControl.class) {
            instance = this;
        }
    }

    public static synchronized BleScanControl getInstance() {
        return instance;
    }

    public static void setScanEnabled(boolean enabled) {
        scanEnabled = enabled;
    }

    public boolean isScanActive() {
        return active;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
        handler.removeCallbacks(startScan);
        handler.removeCallbacks(stopScan);
        active = false;
    }

    public void scheduleStop(long delayMillis) {
        handler.removeCallbacks(stopScan);
        handler.postDelayed(stopScan, delayMillis);
    }

    /**
     * Schedules the next scan when scanning is on and no scan is running (a running scan schedules the next one
     * when it stops).
     */
    public void scheduleNextScan(long delayMillis) {
        if (active) {
            return;
        }
        handler.removeCallbacks(startScan);
        if (enabled && scanEnabled) {
            handler.postDelayed(startScan, delayMillis);
        }
    }

    /**
     * Filters for the watched iBeacon UUIDs (Apple manufacturer data) and for Eddystone frames.
     */
    public ArrayList<ScanFilter> getScanFilters() {
        ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
        for (String uuid : ProximityConfig.getInstance().getBeaconUuids()) {
            String hex = uuid.replace("-", "");
            byte[] data = new byte[18];
            byte[] mask = new byte[18];
            data[0] = 0x02;
            data[1] = 0x15;
            for (int i = 0; i < 16; i++) {
                data[2 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            for (int i = 0; i < mask.length; i++) {
                mask[i] = (byte) 0xFF;
            }
            filters.add(new ScanFilter.Builder().setManufacturerData(0x004C, data, mask).build());
        }
        filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB")).build());
        return filters;
    }

    public boolean matchesBeacon(Beacon beacon) {
        String uuid = beacon.getUuid().replace("-", "");
        for (String watched : ProximityConfig.getInstance().getBeaconUuids()) {
            if (watched.replace("-", "").equalsIgnoreCase(uuid)) {
                return true;
            }
        }
        return false;
    }
}
