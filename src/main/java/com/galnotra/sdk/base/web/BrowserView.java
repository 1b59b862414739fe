/*
 * A WebView subclass that applies one fixed set of settings in every constructor and keeps its own
 * delegating view and chrome clients installed for its whole life. Any client a caller sets is
 * forwarded to those delegates instead of replacing them. It also has a helper that pins a child
 * view across the top, and it filters touch input so that an up event is passed on only after a
 * down event has been seen.
 */
package com.galnotra.sdk.base.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.galnotra.sdk.DelegatingWebChromeClient;
import com.galnotra.sdk.DelegatingWebViewClient;

public class BrowserView extends WebView {
	private DelegatingWebChromeClient chromeClient;
	private DelegatingWebViewClient viewClient;
	/**
	 * Set by a down event and cleared by the next up event; an up event that arrives while this is
	 * false is dropped.
	 */
	private boolean touchDown = false;

	public BrowserView(Context context) {
		super(context);
		configureWebView();
	}

	public BrowserView(Context context, AttributeSet set) {
		super(context, set);
		configureWebView();
	}

	public BrowserView(Context context, AttributeSet set, int style) {
		super(context, set, style);
		configureWebView();
	}

	/**
	 * Adds a view spanning the full width of the
	 * <em><strong>BrowserView</strong></em> at its top-left corner.
	 * <p>
	 *
	 * @param view
	 *            the view to add; ignored when null.
	 *
	 * @param height
	 *            the height of the view.
	 */
	public void addFullWidthView(View view, int height) {
		// Places the view at x 0, y 0 with the parent's width and the given height, so every view
		// added this way lands at the same spot.
		if (view != null)
			addView(view, new AbsoluteLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, height, 0, 0));
	}

	private void configureWebView() {
        WebSettings settings = this.getSettings();
        settings.setDatabaseEnabled(false);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);

	settings.setAppCachePath(getContext().getFilesDir() + "/webcache");
	settings.setAppCacheEnabled(true);

        settings.setLoadsImagesAutomatically(true);
	settings.setLightTouchEnabled(false);

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getContext().getFilesDir()
            + "/localstorage");

        settings.setSavePassword(false);

        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT <= 17){
	        this.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Internal clients stay installed; callers' clients are passed to them.
        viewClient = new DelegatingWebViewClient();
        // Calling super is required here, because the overridden setter would only hand the
        // delegate to itself and never install it on the WebView.
        super.setWebViewClient(viewClient);
        chromeClient = new DelegatingWebChromeClient();
        super.setWebChromeClient(chromeClient);
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		// Only the inner target changes; the delegate installed during configuration stays in
		// place.
		viewClient.setClient(client);
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		chromeClient.setChromeClient(client);
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        int action  = ev.getAction() & MotionEvent.ACTION_MASK;
        // Below API 14, down and up events also request focus when the view lacks it.
        if ( Build.VERSION.SDK_INT < 14 ) {
            switch ( action ) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if ( ! this.hasFocus() ) {
                    this.requestFocus();
                }
                break;
            }
        }

        // An up event without a preceding down event is not handled.
        if ( action == MotionEvent.ACTION_DOWN ) {
            touchDown = true;
        } else if ( action == MotionEvent.ACTION_UP ) {
            if ( !touchDown ) {
                return result;
            }
            // Example: a down followed by an up both reach super, while a second up with no new
            // down returns false without reaching it.
            touchDown = false;
        }
        result = super.onTouchEvent(ev);
        return result;
    }

}
