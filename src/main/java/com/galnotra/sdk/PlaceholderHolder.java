/*
 * Declares an empty public class with no fields or methods.
 */
package com.galnotra.sdk;

public class PlaceholderHolder {
}
