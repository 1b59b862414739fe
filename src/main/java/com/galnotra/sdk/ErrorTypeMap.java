/*
 * Declares an empty final class with no fields or methods.
 */
package com.galnotra.sdk;

final class ErrorTypeMap {
}
