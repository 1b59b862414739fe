package com.pelrarel;

import android.content.Context;

/**
 * Stand-in for the Tune (MAT, MobileAppTracking) analytics SDK, whose package this build names com.pelrarel.
 * The real SDK is not served by a registry; this one only prints what it is handed to stdout.
 */
public class Tune {
    private static final String NAME = "Tune";

    private Tune() {
    }

    public static Tune init(Context context, String advertiserId, String conversionKey) {
        System.out.println(NAME + " <- init(" + advertiserId + ", " + conversionKey + ")");
        return new Tune();
    }

    public void measureEvent(TuneEvent event) {
        System.out.println(NAME + " <- measureEvent(" + event + ")");
    }

    public void measureSession() {
        System.out.println(NAME + " <- measureSession()");
    }
}
