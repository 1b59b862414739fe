/*
 * An empty package-private class with no fields or methods.
 */
package com.galnotra.sdk;

class UnusedPlaceholder {
}
