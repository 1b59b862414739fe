/*
 * Provides a lazily created single instance of the web API that adds one extra JavaScript bridge
 * to the bridges the parent builds for an activity and web view.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.Activity;
import android.support.v4.util.Pair;

import com.galnotra.sdk.BaseJsHandler;
import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.UILessDomesticJSInterface;

import java.util.List;

public class UILessDomesticWebApi extends LilithSDKWebApi {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UILessDomesticWebApi instance = null;

    public static UILessDomesticWebApi getInstance() {
        if (null == instance) {
            synchronized (UILessDomesticWebApi.class) {
                if (null == instance) {
                    instance = new UILessDomesticWebApi();
                }
            }
        }
        return instance;
    }

    /**
     * Protected rather than private, so subclasses can still be created.
     */
    protected UILessDomesticWebApi() {
        // Do nothing
    }

    @Override
    public List<Pair<BaseJsHandler, String>> getBridges(Activity activity, ILilithWebView webView) {
        // Adds to the list the parent returns, so that list must accept additions; the new bridge
        // is registered under a fixed name next to the parent's bridges.
        List<Pair<BaseJsHandler, String>> bridges = super.getBridges(activity, webView);
        bridges.add(new Pair<BaseJsHandler, String>(
                new UILessDomesticJSInterface(activity, webView), "lilith"));
        return bridges;
    }
}
