package com.rennetec.library;

/**
 * The transitions a proximity object (beacon, fence, Wi-Fi network, tag) can carry events for.
 */
public enum EventType {
    ENTER_EVENT,
    EXIT_EVENT,
    DWELL_EVENT,
    HOVER_EVENT,
    CONNECT_EVENT,
    DISCONNECT_EVENT
}
