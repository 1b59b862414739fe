/*
 * Runnable whose run makes one parameterless custom-event call through the static API of the
 * imported analytics library.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.report.talkingdata.TalkingDataReporter;
import com.tendcloud.appcpa.TalkingDataAppCpa;

public class TalkingDataEventTask implements Runnable {
    final TalkingDataReporter reporter;

    public TalkingDataEventTask(TalkingDataReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        TalkingDataAppCpa.onCustEvent1();
    }
}
