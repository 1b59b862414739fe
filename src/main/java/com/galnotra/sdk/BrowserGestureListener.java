package com.galnotra.sdk;

import android.view.GestureDetector;
import android.view.MotionEvent;

// scroll listener: hides the header while the page scrolls up, shows it when it scrolls down
class BrowserGestureListener extends GestureDetector.SimpleOnGestureListener {

    final BrowserController browser;

    BrowserGestureListener(BrowserController browser) {
        this.browser = browser;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        browser.animateHeader(distanceY > 0);
        return false;
    }
}
