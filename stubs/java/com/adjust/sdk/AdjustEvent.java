package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Adjust SDK's event: holds what it is given so that Adjust can print it.
 */
public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();
    private Double revenue;
    private String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return eventToken + (revenue != null ? ", revenue=" + revenue + " " + currency : "") + ", " + callbackParameters;
    }
}
