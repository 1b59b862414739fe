/*
 * Empty public class that declares no fields, methods or constructors.
 */
package com.galnotra.sdk;

public class Placeholder2 {
}
