/*
 * Drives the browser UI from page-load events: each start resets progress, error and
 * header-animation state, each finish hides the progress indicators, and each error shows the
 * error panel.
 */
package com.galnotra.sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BrowserWebViewClient extends WebViewClient {

    final BrowserController browser;

    BrowserWebViewClient(BrowserController browser){
        this.browser = browser;
    }

    @Override
    public void onPageStarted(WebView view, final String url, final Bitmap iconsBitmap) {
        // Only http and https addresses are stored, so other schemes never become the address that
        // refresh and retry reload.
        if (url.startsWith("http"))
            browser.url = url;
        browser.progressBar.setProgress(0);
        browser.progressBar.setVisibility(View.VISIBLE);
        browser.errorShown = false;
        browser.headerHiding = false;
        browser.headerShowing = false;
        // A header left GONE by an earlier hide still carries its fill-after animation; clearing
        // it first lets the slide-in start cleanly.
        if (browser.headerView.getVisibility() == View.GONE) {
            browser.headerView.clearAnimation();
            browser.animateHeader(false);
        }
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        browser.progressBar.setVisibility(View.INVISIBLE);
        browser.refreshLayout.setRefreshing(false);
        // onReceivedError sets `errorShown` before the page finishes, so the panel stays up for a
        // failed load and is hidden otherwise.
        if (!browser.errorShown) {
            browser.setErrorVisibility(View.GONE);
        }
        browser.loaded = true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        browser.progressBar.setVisibility(View.INVISIBLE);
        browser.refreshLayout.setRefreshing(false);
        browser.errorShown = true;
        browser.setErrorVisibility(View.VISIBLE);
    }
}
