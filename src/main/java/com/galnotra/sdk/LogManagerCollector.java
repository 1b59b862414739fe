/*
 * Formats the log or crash entries returned by the log manager, queried with a limit argument of
 * 20, as single text lines for the debug report. The lifecycle methods do nothing.
 */
package com.galnotra.sdk;

import android.text.TextUtils;

import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.logger.LogItem;
import com.galnotra.sdk.logger.LogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class LogManagerCollector implements LifeCycle {

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    List<String> collectRecentLogs() {
        List<String> rst = new ArrayList<String>();
        List<LogItem> logs = LogManager.getInstance().queryLogsOrCrashes(20);
        if (logs != null && !logs.isEmpty()) {
            for (LogItem log : logs) {
                if (log != null) {
                    String text = log.getText();
                    if (!TextUtils.isEmpty(text)) {
                        // Adding at index 0 reverses the returned order. Each line holds time,
                        // type and text separated by tabs, with newlines turned into '|' and a
                        // trailing '|'.
                        rst.add(0, LogUtils.LOG_SDF.format(new Date(log.getTimeStamp())) + '\t' + log.getType() + '\t' + text.replace('\n', '|') + '|');
                    }
                }
            }
        }
        return rst;
    }

}
