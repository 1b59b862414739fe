/*
 * Runnable that, when run, loads the holder's current url into its webView.
 */
package com.galnotra.sdk;

class UrlLoader implements Runnable {

    final WebViewHolder.Owner owner;

    UrlLoader(WebViewHolder.Owner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.holder.webView.loadUrl(owner.holder.url);
    }
}
