package com.galnotra.sdk;

import android.webkit.WebView;

/**
 * A web view with the url it shows ({@link CallbackRegistry.Callback#holder});
 * {@link UrlLoader} loads the url into the view for an {@link Owner}.
 */
public class WebViewHolder {

    public WebView webView;

    public String url;

    public static class Owner {

        public final WebViewHolder holder;

        public Owner(WebViewHolder holder) {
            this.holder = holder;
        }
    }
}
