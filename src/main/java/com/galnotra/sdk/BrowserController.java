/*
 * Wires an inflated browser layout to a BrowserView and keeps the header, swipe-to-refresh
 * spinner, progress bar and error panel in step with page loads and scrolling. The constructor
 * finds every view, sets the initial texts and attaches the touch, refresh, retry and web client
 * listeners. The listener classes in this package read and write this controller's package-private
 * fields directly, so those fields are state shared with them: `url`, `title`, `errorShown` and
 * the three header flags. The header slides away when scrolling up past its height and slides back
 * when scrolling down, unless `setHeaderLocked(true)` has been called.
 */
package com.galnotra.sdk;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnotra.sdk.base.web.BrowserView;

public class BrowserController {

    private static final String LOG_TAG = "SDKBrowser";
    /**
     * True from the start of a hide animation until its end; it stops a second hide from starting
     * and lets a show begin while the header is still leaving.
     */
    boolean headerHiding = false;
    boolean headerShowing = false;
    /**
     * While true, `animateHeader` does nothing and swipe-to-refresh is ignored.
     */
    boolean headerLocked = false;
    public boolean loaded = false;
    /**
     * Last loaded http(s) address; when it is null, refresh and retry have nothing to reload.
     */
    String url;
    String title;
    /**
     * Set by a load error and cleared when the next page starts; it decides whether the error
     * panel stays up and whether page titles go to the error text.
     */
    boolean errorShown;

    View headerView;
    SwipeRefreshLayout refreshLayout;
    private View errorLayout;
    TextView errorMessageText;
    private Button retryButton;
    private View titleBar;
    TextView titleText;

    private ScrollView scrollView;
    BrowserView webView;
    ProgressBar progressBar;

    GestureDetector gestureDetector;
    public BrowserController(View view) {
        headerView = view.findViewById(R.id.layout_header);
        headerView.setVisibility(View.GONE);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_to_refresh);

        errorLayout = view.findViewById(R.id.layout_error);
        errorMessageText = (TextView) errorLayout.findViewById(R.id.tv_error_msg);
        retryButton = (Button) errorLayout.findViewById(R.id.btn_retry);

        titleBar = view.findViewById(R.id.hid_titlebar);
        titleText = (TextView) view.findViewById(R.id.tv_title);

        scrollView = (ScrollView) view.findViewById(R.id.layout_scroll);
        webView = (BrowserView) view.findViewById(R.id.view_browser_view);

        progressBar = (ProgressBar) view.findViewById(R.id.view_loading_progress);
        progressBar.setMax(100);

        // The spinner rests just below the header and is pulled down 24dp further; for example, a
        // 48px header on a density-2 screen gives an offset range of 48 to 96px.
        int headerHeight = view.getResources().getDimensionPixelSize(R.dimen.lilith_sdk_common_browser_title_height);
        int progressMovement = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, view.getResources().getDisplayMetrics());
        refreshLayout.setProgressViewOffset(true, headerHeight, headerHeight + progressMovement);

        // Each call passes both the abroad and the domestic resource name together with the
        // `isForeign` flag.
        titleText.setText(InputValidator.getStringResourceByName(SdkCore.getInstance().getContext(), SdkCore.getInstance().isForeign(), "lilith_sdk_abroad_connecting", "lilith_sdk_domestic_loading"));
        errorMessageText.setText(InputValidator.getStringResourceByName(SdkCore.getInstance().getContext(), SdkCore.getInstance().isForeign(), "lilith_sdk_abroad_err_connection", "lilith_sdk_domestic_err_connection"));
        retryButton.setText(InputValidator.getStringResourceByName(SdkCore.getInstance().getContext(), SdkCore.getInstance().isForeign(), "lilith_sdk_abroad_retry", "lilith_sdk_domestic_retry"));

        // Gestures on the scroll view reach this detector through BrowserTouchListener; its
        // callbacks come from BrowserGestureListener.
        gestureDetector = new GestureDetector(webView.getContext(), new BrowserGestureListener(this));

        scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        scrollView.setOnTouchListener(new BrowserTouchListener(this));
        refreshLayout.setOnRefreshListener(new BrowserRefreshListener(this));
        retryButton.setOnClickListener(new BrowserRetryListener(this));

        setupWebView();
    }

    /**
     * Locking hides the header and title bar at once; unlocking only clears the flag and leaves
     * both hidden until a later show animation runs.
     */
    public void setHeaderLocked(boolean locked) {
        if (locked) {
            headerLocked = true;
            headerView.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
        } else {
            headerLocked = false;
        }
    }

    /**
     * With `up`, the header hides only if the scroll offset is past the header height (with a 48px
     * header, 60 hides it and 30 does not), the header is visible or coming in, and no hide is
     * already running. Otherwise the header shows if it is gone or leaving and no show is running.
     * Fill-after keeps the header at its end offset until HeaderHideAnimationListener sets it to
     * GONE.
     */
    void animateHeader(boolean up) {
        int headerHeight = headerView.getResources().getDimensionPixelSize(R.dimen.lilith_sdk_common_browser_title_height);
        if (!headerLocked) {
            if (up) {
                if (scrollView.getScrollY() > headerHeight && (headerView.getVisibility() == View.VISIBLE || headerShowing) && !headerHiding) {
                    TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -headerHeight);
                    anim.setFillBefore(true);
                    anim.setFillEnabled(true);
                    anim.setFillAfter(true);
                    anim.setDuration(400);
                    anim.setAnimationListener(new HeaderHideAnimationListener(this));
                    headerView.startAnimation(anim);
                }
            } else {
                if ((headerView.getVisibility() == View.GONE || headerHiding) && !headerShowing) {
                    TranslateAnimation anim = new TranslateAnimation(0, 0, -headerHeight, 0);
                    anim.setFillBefore(true);
                    anim.setFillEnabled(true);
                    anim.setFillAfter(true);
                    anim.setDuration(400);
                    anim.setAnimationListener(new HeaderShowAnimationListener(this));
                    headerView.startAnimation(anim);
                }
            }
        }
    }

    /**
     * Returns this so calls can be chained. A null title is ignored. Once a title is stored, page
     * titles no longer replace it unless an error is showing.
     */
    public BrowserController setTitle(String title) {
        if (title != null) {
            titleText.setText(title);
            this.title = title;
        }
        return this;
    }

    /**
     * The address is stored before loading so that refresh and retry can reload it; null is
     * ignored.
     */
    public void loadUrl(String url) {
        if (url != null) {
            this.url = url;
            webView.loadUrl(url);
        }
    }

    public void setupWebView() {
        webView.setWebViewClient(new BrowserWebViewClient(this) );
        webView.setWebChromeClient(new BrowserWebChromeClient(this));
    }

    void setErrorVisibility(int visible) {
        errorLayout.setVisibility(visible);
    }

    /**
     * Returns true only when the web view had history and stepped back one entry.
     */
    public boolean goBackIfPossible() {
        boolean canGoBack = false;
        if (webView.canGoBack()) {
            webView.goBack();
            canGoBack = true;
        }
        return canGoBack;
    }

    public BrowserView getWebView() {
        return webView;
    }

    public void destroyWebView() {
        webView.destroy();
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
