/*
 * Tracks the header's slide-out animation through the shared BrowserController flags. When the
 * slide-out ends it sets the header to GONE.
 */
package com.galnotra.sdk;

import android.view.View;
import android.view.animation.Animation;

class HeaderHideAnimationListener implements Animation.AnimationListener {

    final BrowserController browser;

    HeaderHideAnimationListener(BrowserController view) {
        this.browser = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        browser.headerHiding = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Setting the header to GONE here is what lets `animateHeader(false)` and onPageStarted
        // detect a hidden header.
        browser.headerView.setVisibility(View.GONE);
        browser.headerShowing = false;
        browser.headerHiding = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
