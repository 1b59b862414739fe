package com.pelrarel.ma.analytics.model.constants;

/**
 * Various states that the TuneAnalyticsManager can be in.
 */
public enum TuneAnalyticsManagerState {
    
    /** No analytics tracking should occur. */
    NOT_TRACKING,
    /** We're in the foreground and tracking analytics */
    FOREGROUND,
    /** We're in the background and tracking analytics */
    BACKGROUND
    
}
