/*
 * Receives every message JsBridge sends back: call results and toast completion notices.
 */
package com.galnotra.sdk;

public interface BridgeListener {
    void sendMessage(BridgeMessage message);
}
