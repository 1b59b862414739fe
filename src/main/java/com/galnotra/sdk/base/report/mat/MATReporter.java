/*
 * Turns init, event, revenue and resume reports into tasks that run on the SdkCore worker pool,
 * and each task receives this reporter. The static accessors expose the private Tune field and
 * trackEvent to other classes. Until a Tune instance is set, trackEvent drops events.
 */
package com.galnotra.sdk.base.report.mat;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.BaseReporter;
import com.galnotra.sdk.InitTask;
import com.galnotra.sdk.ReportEventTask;
import com.galnotra.sdk.ReportRevenueTask;
import com.galnotra.sdk.ResumeReportTask;
import com.galnotra.sdk.SdkCore;
import com.pelrarel.Tune;
import com.pelrarel.TuneEvent;

import java.util.Map;

public class MATReporter extends BaseReporter {

    private Tune tune;

    public static Tune getTune(MATReporter reporter) {
        return reporter.tune;
    }

    public static Tune setTune(MATReporter reporter, Tune tune) {
        reporter.tune = tune;
        return tune;
    }

    public static void trackEvent(MATReporter reporter, TuneEvent event) {
        reporter.trackEvent(event);
    }

    @Override
    protected void init() {
        SdkCore sdkContext = SdkCore.getInstance();
        sdkContext.getThreadManager().getWorkerPool().execute(new InitTask(this));
    }

    /**
     * No main-process setup exists here; all initialization goes through init.
     */
    @Override
    protected void initInMainProcess() {
    }

    private void trackEvent(TuneEvent event) {
        // Events that arrive before setTune are discarded, not queued.
        if (tune != null) {
            tune.measureEvent(event);
        }
    }

    @Override
    public void report(String name, String uniqueId, Map<String, String> info) {
        // Null or empty names schedule nothing, and uniqueId is never passed to the task.
        if (!TextUtils.isEmpty(name)) {
            SdkCore sdkContext = SdkCore.getInstance();
            sdkContext.getThreadManager().getWorkerPool().execute(new ReportEventTask(this, name, info));
        }
    }

    @Override
    public void reportWithRevenue(String name, String uniqueId, String currency, double revenue, Map<String, String> info) {
        if (!TextUtils.isEmpty(name)) {
            SdkCore sdkContext = SdkCore.getInstance();
            // Currency and revenue go to the task as given; no conversion happens here.
            sdkContext.getThreadManager().getWorkerPool().execute(new ReportRevenueTask(this, name, info, currency, revenue));
        }
    }

    /**
     * The bundle is not forwarded; the resume task gets only this reporter.
     */
    @Override
	protected void reportResume(Bundle bundle) {
        SdkCore sdkContext = SdkCore.getInstance();
        sdkContext.getThreadManager().getWorkerPool().execute(new ResumeReportTask(this));
	}
}
