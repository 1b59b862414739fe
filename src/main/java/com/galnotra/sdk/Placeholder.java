/*
 * Empty package-private class with no members or behaviour.
 */
package com.galnotra.sdk;

class Placeholder {
}
