package com.galnotra.sdk;

import com.galnotra.sdk.base.report.mat.MATReporter;
import com.pelrarel.Tune;

/**
 * 回到前台时上报MAT(Tune)会话
 */
public class ResumeReportTask implements Runnable {
    final MATReporter reporter;

    public ResumeReportTask(MATReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        Tune tune = MATReporter.getTune(reporter);
        if (tune != null) {
            tune.measureSession();
        }
    }
}
