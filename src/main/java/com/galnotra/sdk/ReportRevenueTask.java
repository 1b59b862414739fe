package com.galnotra.sdk;

import com.galnotra.sdk.base.report.mat.MATReporter;
import com.pelrarel.TuneEvent;

import java.util.Map;

/**
 * 上报带收益的MAT(Tune)事件
 */
public class ReportRevenueTask implements Runnable {
    final MATReporter reporter;
    final String name;
    final Map<String, String> info;
    final String currency;
    final double revenue;

    public ReportRevenueTask(MATReporter reporter, String name, Map<String, String> info, String currency, double revenue) {
        this.reporter = reporter;
        this.name = name;
        this.info = info;
        this.currency = currency;
        this.revenue = revenue;
    }

    @Override
    public void run() {
        TuneEvent event = new TuneEvent(name).withRevenue(revenue).withCurrencyCode(currency);
        MATReporter.trackEvent(reporter, ReportEventTask.withAttributes(event, info));
    }
}
