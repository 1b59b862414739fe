package com.galnotra.sdk;

import com.galnotra.sdk.base.report.mat.MATReporter;
import com.pelrarel.TuneEvent;

import java.util.Map;

/**
 * 上报MAT(Tune)事件，event_value1..5作为事件属性1..5
 */
public class ReportEventTask implements Runnable {
    final MATReporter reporter;
    final String name;
    final Map<String, String> info;

    public ReportEventTask(MATReporter reporter, String name, Map<String, String> info) {
        this.reporter = reporter;
        this.name = name;
        this.info = info;
    }

    static TuneEvent withAttributes(TuneEvent event, Map<String, String> info) {
        if (info != null) {
            event.withAttribute1(info.get("event_value1"))
                    .withAttribute2(info.get("event_value2"))
                    .withAttribute3(info.get("event_value3"))
                    .withAttribute4(info.get("event_value4"))
                    .withAttribute5(info.get("event_value5"));
        }
        return event;
    }

    @Override
    public void run() {
        MATReporter.trackEvent(reporter, withAttributes(new TuneEvent(name), info));
    }
}
