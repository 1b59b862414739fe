package com.galnotra.sdk;

import org.json.JSONObject;

/**
 * One message of {@link JsBridge}: a call from the page ("call") or the answer to it ("callback").
 */
public class BridgeMessage {

    /**
     * Result of a call; its ordinal is sent to the page as "error".
     */
    public enum ErrorCode {
        NONE_ERROR,
        INVALID_PARAMETER,
        RUNTIME_ERROR
    }

    public final String type;

    public String clientId;

    public String bundleName;

    public String func;

    public JSONObject param;

    public BridgeMessage(String type) {
        this.type = type;
    }
}
