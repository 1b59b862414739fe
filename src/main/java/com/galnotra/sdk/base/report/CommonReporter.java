/*
 * Forwards named events to the SDK's own log manager. It flattens up to five numbered values from
 * the parameter map into an ordered list. Revenue reports and both init hooks do nothing here.
 */
package com.galnotra.sdk.base.report;

import android.text.TextUtils;

import com.galnotra.sdk.logger.LogManager;
import com.galnotra.sdk.BaseReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonReporter extends BaseReporter {
    @Override
    protected void init() {

    }

    @Override
    protected void initInMainProcess() {

    }

    @Override
    public void report(String eventName, String param, Map<String, String> map) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // Values keep slot order from event_value1 to event_value5, and absent slots are skipped,
        // so {event_value1, event_value3} yields a two-item list. The map must be non-null.
        List<String> eventParams = new ArrayList<>();
        if (map.containsKey("event_value1")) {
            eventParams.add(map.get("event_value1"));
        }
        if (map.containsKey("event_value2")) {
            eventParams.add(map.get("event_value2"));
        }
        if (map.containsKey("event_value3")) {
            eventParams.add(map.get("event_value3"));
        }
        if (map.containsKey("event_value4")) {
            eventParams.add(map.get("event_value4"));
        }
        if (map.containsKey("event_value5")) {
            eventParams.add(map.get("event_value5"));
        }
        // Only the exact param "immediate" passes true; any other value, including null, passes
        // false.
        LogManager.getInstance().report(eventName, eventParams, "immediate".equals(param));
    }

    @Override
    public void reportWithRevenue(String eventName, String param, String currency, double revenue, Map<String, String> map) {

    }
}
