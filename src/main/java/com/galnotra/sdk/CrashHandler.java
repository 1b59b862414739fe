/*
 * Logs each uncaught exception with its thread's id and name, then passes the same thread and
 * throwable on to the handler SdkCore saved as previous, so any earlier crash handling still runs.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;

// ============================================================
// CrashHandler — 实现 UncaughtExceptionHandler。未捕获异常时记录崩溃信息，
// 然后交给之前设置的 ExceptionHandler 继续处理。
// ============================================================
class CrashHandler implements Thread.UncaughtExceptionHandler {

	final SdkCore sdkRuntime;
	
	CrashHandler(SdkCore sdkRuntime)
	{
		this.sdkRuntime = sdkRuntime;
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		long id = 0;
		String name = "";
		if (t != null)
		{
			id = t.getId();
			name = t.getName();
		}
		LogUtils.crash(id, name, e);
		
		if (sdkRuntime.previousExceptionHandler != null)
		{
			sdkRuntime.previousExceptionHandler.uncaughtException(t, e);
		}
	}

}
