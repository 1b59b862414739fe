package com.galnotra.sdk;

import android.app.Application;

import com.galnotra.sdk.base.report.mat.MATReporter;
import com.galnotra.sdk.common.util.AppUtils;
import com.pelrarel.Tune;

/**
 * 初始化MAT(Tune)，配置项与ReporterManager.isReporterEnabled相同
 */
public class InitTask implements Runnable {
    final MATReporter reporter;

    public InitTask(MATReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        Application app = LilithSDK.getInstance().getApplication();
        if (app != null) {
            Tune tune = Tune.init(app, AppUtils.getConfigValue(app, "lilith_sdk_mat_ad_id", String.class, null),
                    AppUtils.getConfigValue(app, "lilith_sdk_mat_conversation_key", String.class, null));
            MATReporter.setTune(reporter, tune);
        }
    }
}
