/*
 * Reports each uncaught exception through ErrorReporter and stops there, without passing it to
 * another handler.
 */
package altenor.obfuscated.crash;

import altenor.obfuscated.report.ErrorReporter;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread t, Throwable e) {

		if ("release".equals("release")) {
			ErrorReporter.report(e);
		}
	}
}
