/*
 * Runnable that destroys the given process when run; NetDiagnoser posts it with a delay so that a
 * command which hangs is stopped at its timeout.
 */
package com.galnotra.sdk;

class ChildProcessKiller implements Runnable {

    final Process process;

    ChildProcessKiller(Process process) {
        this.process = process;
    }

    @Override
    public void run() {
        if (process != null) {
            try {
                process.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
