/*
 * Handles the swipe-to-refresh gesture for BrowserController. It reloads the current page when an
 * address is known and otherwise stops the spinner at once.
 */
package com.galnotra.sdk;

import android.support.v4.widget.SwipeRefreshLayout;

// swipe to refresh listener
class BrowserRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final BrowserController browser;

    BrowserRefreshListener(BrowserController browser) {
        this.browser = browser;
    }

    @Override
    public void onRefresh() {
        if (!browser.headerLocked) {
            if (browser.url == null) {
                // Nothing can be reloaded, so the spinner must be stopped here; after a reload,
                // onPageFinished or onReceivedError stops it instead.
                browser.refreshLayout.setRefreshing(false);
            } else {
                browser.webView.reload();
            }
        }
    }
}
