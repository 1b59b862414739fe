/*
 * Passes each scroll-view touch to the controller's gesture detector. It returns false so the
 * scroll view still handles the touch itself.
 */
package com.galnotra.sdk;

import android.view.MotionEvent;
import android.view.View;

// touch listener
class BrowserTouchListener implements View.OnTouchListener {
    final BrowserController browser;

    BrowserTouchListener(BrowserController browser) {
        this.browser = browser;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        browser.gestureDetector.onTouchEvent(event);
        return false;
    }
}
