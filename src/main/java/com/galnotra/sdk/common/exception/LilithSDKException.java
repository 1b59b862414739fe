package com.galnotra.sdk.common.exception;

/**
 * SDK运行时异常
 */
public class LilithSDKException extends RuntimeException {

    public LilithSDKException(String message) {
        super(message);
    }

    public LilithSDKException(String message, Throwable cause) {
        super(message, cause);
    }
}
