/*
 * Records each uncaught exception as text: init installs one shared handler as the process default
 * and keeps the default handler that was there before. On a crash the handler builds a report,
 * writes it to a new file, prints it to standard error, and then passes the same thread and
 * throwable on to the earlier handler.
 */
package com.talvador.evelib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

class EveExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static EveExceptionHandler instance;

    public static void init(String exceptionPath) {
        // Only the first call installs anything; later calls, even with a different path, keep the
        // first handler and its directory.
        if (instance == null) {
            // Kept so the earlier default still runs after the report; it may be null when no
            // default was set.
            Thread.UncaughtExceptionHandler original =
                    Thread.getDefaultUncaughtExceptionHandler();
            instance = new EveExceptionHandler(
                original, exceptionPath);
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
    }

    private Thread.UncaughtExceptionHandler originalHandler;
    private String path;

    EveExceptionHandler(
        Thread.UncaughtExceptionHandler original,
        String exceptionPath
    ) {
        this.originalHandler = original;
        this.path = exceptionPath;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String exceptionStr =
                "uncaught exception:\n" +
                "message:" + throwable.getMessage() + "\n" +
                "thread:" + thread.getName() + "\n" +
                "stacktrace:" + getStackTrace(throwable) + "\n";
        Throwable cause = throwable.getCause();

        // Walks the cause chain one level at a time: for A caused by B caused by C, the report has
        // the block for A, then inner blocks for B and C.
        while (cause != null) {
            exceptionStr +=
                    "inner exception:\n" +
                    "message:" + cause.getMessage() + "\n" +
                    "stacktrace:" + getStackTrace(cause) + "\n";
            cause = cause.getCause();
        }

        writeException(exceptionStr);
        System.err.println("Android Exception found: " + exceptionStr);

        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        }
    }

    private String getStackTrace(final Throwable throwable) {
        String trace = "";
        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);

        try {
            throwable.printStackTrace(printWriter);
            trace = writer.toString();
        } finally {
            printWriter.close();
        }
        return trace;
    }

    private void writeException(String exceptionStr) {
        // A null or empty path skips the file, but the caller still prints the report to standard
        // error.
        if (path == null || path.equals("")) {
            System.err.println("Android Exception file does not exist");
            return;
        }

        try {
            // The name is the current time in milliseconds plus ".log", so each crash gets its own
            // file; mkdirs creates the path directory when it is missing.
            File logFile = new File(
                this.path,
                System.currentTimeMillis() + ".log");
            logFile.getParentFile().mkdirs();
            FileOutputStream logStream = new FileOutputStream(logFile);
            logStream.write(exceptionStr.getBytes());
            logStream.flush();
            logStream.close();
        } catch (Exception e) {
            System.err.println("Android Exception write to file failed: " + e.getMessage());
        }
    }
}
