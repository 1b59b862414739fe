/*
 * Sends page-load progress to the progress bar, whose maximum of 100 matches WebView's 0–100
 * progress values, and routes received page titles to the title bar and error text.
 */
package com.galnotra.sdk;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserWebChromeClient extends WebChromeClient {
    final BrowserController browser;

    BrowserWebChromeClient(BrowserController browser){
        this.browser = browser;
    }

    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
        browser.progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(final WebView view, final String title) {
        // The page title replaces the header text only when no explicit title was set or a load
        // error is showing.
        if (browser.errorShown || browser.title == null) {
            browser.titleText.setText(title);
        }
        if (browser.errorShown) {
            browser.errorMessageText.setText(title);
        }
    }
}
