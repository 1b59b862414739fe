package com.galnotra.sdk;

class UrlLoader implements Runnable {

    final WebViewHolder.Owner owner;

    UrlLoader(WebViewHolder.Owner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.this$0.webView.loadUrl(owner.this$0.url);
    }
}
