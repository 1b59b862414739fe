/*
 * A WebView set up for showing HTML snippets. Every constructor applies settings that hide
 * scrollbars, disable zoom, use single-column layout and prefer cached content. loadHtmlWithStyle
 * inserts a stylesheet link, whose URL comes from CacheManager, before loading the markup with an
 * https base URL.
 */
package com.teldevo.support.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import altenor.obfuscated.cache.CacheManager;

public class DKWebView extends WebView {

    public DKWebView(Context context) {
        super(context);
        initSettings();
    }

    public DKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public DKWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    private void initSettings() {
        // Skips WebView configuration when the view is rendered inside a layout editor preview.
        if (isInEditMode()) {
            return;
        }
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        WebSettings settings = getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //适应内容大小
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存
    }

    public void loadHtmlWithStyle(String html) {
        // Null or empty markup returns early, leaving whatever the view already shows.
        if (TextUtils.isEmpty(html)) {
            return;
        }
        String css = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + CacheManager.getInstance().getString("faq_css_url") + "\">";
        int index = html.indexOf("<head>");
        // Without a <head> tag, the link goes at the very start of the markup; otherwise it goes
        // right after "<head>", for example at index 6 when the markup begins with it.
        index = index < 0 ? 0 : index + "<head>".length();
        StringBuilder sb = new StringBuilder(html);
        sb.insert(index, css);
        this.loadDataWithBaseURL("https://", sb.toString(), "text/html", "UTF-8", null);
    }
}
