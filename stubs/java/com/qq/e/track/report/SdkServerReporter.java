package com.qq.e.track.report;

import com.qq.track.TrackEvent;

import org.json.JSONObject;

/**
 * Stand-in for the GDT tracker's report to its own SDK server about each conversion request (not served by a
 * registry). It only prints what it is handed to stdout.
 */
public class SdkServerReporter {
    public static void report(String url, TrackEvent event, JSONObject extra) {
        System.out.println("SdkServerReporter <- report(" + url + ", " + event + ", " + extra + ")");
    }
}
