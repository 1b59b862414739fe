package com.galnotra.sdk.base.js;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bridge method that a web page can call as
 * {@code jsbridge://com.galnotra.sdk/<domain>/<name>?params=<json>&callback_id=<id>}.
 * {@link com.galnotra.sdk.LilithSDKWebApi} finds these methods by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSCall {

    /**
     * The method name the page uses.
     */
    String name();
}
