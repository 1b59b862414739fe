/*
 * Class with no members, state or behaviour of its own.
 */
package com.galnotra.sdk;

class EmptyHolder {
}
