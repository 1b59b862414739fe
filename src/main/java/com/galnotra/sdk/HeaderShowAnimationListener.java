/*
 * Tracks the header's slide-in animation through the shared BrowserController flags. It makes the
 * header visible as soon as the slide starts.
 */
package com.galnotra.sdk;

import android.view.View;
import android.view.animation.Animation;

class HeaderShowAnimationListener implements Animation.AnimationListener {

    final BrowserController browser;

    HeaderShowAnimationListener(BrowserController browser) {
        this.browser = browser;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        browser.headerShowing = true;
        // The header must be visible at the start, or the slide-in from above would not be drawn.
        browser.headerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both flags are cleared so that a later hide is not blocked by stale state.
        browser.headerShowing = false;
        browser.headerHiding = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
