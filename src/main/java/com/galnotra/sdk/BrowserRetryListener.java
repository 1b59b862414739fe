/*
 * Retry button handler: with no known address it keeps the error panel showing, and otherwise
 * hides the panel and reloads the page.
 */
package com.galnotra.sdk;

import android.view.View;

// retry loading listener
class BrowserRetryListener implements View.OnClickListener {

    final BrowserController browser;

    BrowserRetryListener(BrowserController browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        if (browser.url == null) {
            browser.setErrorVisibility(View.VISIBLE);
        } else {
            browser.setErrorVisibility(View.GONE);
            browser.webView.reload();
        }
    }

}
