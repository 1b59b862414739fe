/*
 * Create and destroy hooks. ObjectCache.onDestroy calls onDestroy on any cached value that
 * implements them.
 */
package com.galnotra.sdk;

public abstract interface LifeCycle
{
	public abstract void onCreate();

	public abstract void onDestroy();
}
