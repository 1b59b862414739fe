/*
 * Reports an uncaught exception through ErrorReporter and then forwards it to a chained handler.
 */
package altenor.obfuscated.crash;

import android.app.Activity;

import altenor.obfuscated.report.ErrorReporter;

public class ActivityCrashHandler implements Thread.UncaughtExceptionHandler {

	private final Activity activity;
	private Thread.UncaughtExceptionHandler nextHandler;

	public ActivityCrashHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Must be called before this handler is installed, because uncaughtException forwards to it
	 * without a null check.
	 */
	public void setNextHandler(Thread.UncaughtExceptionHandler handler) {
		nextHandler = handler;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {

		if ("release".equals("release")) {
			ErrorReporter.report(e);
		}

		// Forwarding comes after the report, so the report is made before the next handler runs.
		nextHandler.uncaughtException(t, e);
	}
}
