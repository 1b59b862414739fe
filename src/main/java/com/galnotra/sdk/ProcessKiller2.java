package com.galnotra.sdk;

class ProcessKiller2 implements Runnable {

    final Process process;

    ProcessKiller2(Process process) {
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
