package com.rennetec.library;

/**
 * Kinds of tracking records sent to the server by {@link TrackingRunnable}.
 */
public enum ScanEvent {
    swBleEnter,
    swBleExit,
    swBleDwell,
    swBleHover,
    swWifiEnter,
    swWifiExit,
    swWifiDwell,
    swWifiConnect,
    swWifiDisconnect,
    swFenceEnter,
    swFenceExit,
    swFenceDwell
}
