package com.galnotra.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnotra.sdk.base.js.JSCall;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides a bridge from HTML JS to native Java functions, which
 * enables co-op between pure web front-end and native functionalities.
 * <p/>
 * All of its functions are found by scanning for annotations (please see
 * {@link JSCall}), and each of them takes a {@link JSONObject} and a
 * {@link BaseJsHandler.ReceiverCallback}.
 * <p/>
 */
public class LilithSDKWebApi {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance rather than a partly initialised one.
     */
    private static volatile LilithSDKWebApi instance;

    public static LilithSDKWebApi getInstance() {
        if (instance == null) {
            synchronized (LilithSDKWebApi.class) {
                if (instance == null) {
                    instance = new LilithSDKWebApi();
                }
            }
        }
        return instance;
    }

    // custom schemes
    private static final String SCHEME = "jsbridge";

    /**
     * Together with SCHEME, this exact host marks a URL as a bridge call; any other host is left
     * for the delegate or default handling.
     */
    private static final String HOST = "com.galnotra.sdk";

    private static final String TAG = "LilithSDKWebApi";

    /**
     * Bridges are applied in list order into one handler. A later pair with the same domain and JS
     * name overwrites the earlier entry.
     */
    public LilithSDKWebHandler createHandler(final Activity activity,
                                             final ILilithWebView webView) {
        LilithSDKWebHandler h = new LilithSDKWebHandler(webView);
        List<Pair<BaseJsHandler, String>> bridges = getBridges(activity, webView);
        for (Pair<BaseJsHandler, String> bridge : bridges) {
            h.apply(bridge.first, bridge.second);
        }
        return h;
    }

    /**
     * With no delegate, every callback the bridge does not intercept falls back to the default
     * WebViewClient behaviour.
     */
    public void start(final Activity activity, final WebView wv) {
        start(activity, wv, null);
    }

    public void start(final Activity activity, final WebView wv,
                      final WebViewClient delegate) {
        // A null WebView does nothing. Otherwise the view's current WebViewClient is replaced, so
        // any client whose behaviour must be kept has to be passed as the delegate.
        if (wv != null) {
            LilithSDKWebHandler h = createHandler(activity,
                    new WebViewWrapper(wv));
            wv.setWebViewClient(new BridgeWebViewClient(delegate, h));
        }
    }

    /**
     * Registers a single bridge, an SdkJsApi under domain "lilith", so bridge URLs need the path
     * /lilith/<name>; the activity and view are handed to it for its own use.
     */
    public List<Pair<BaseJsHandler, String>> getBridges(Activity activity, ILilithWebView webView) {
        List<Pair<BaseJsHandler, String>> bridges = new ArrayList<Pair<BaseJsHandler, String>>();
        bridges.add(new Pair<BaseJsHandler, String>(new SdkJsApi(activity, webView), "lilith"));
        return bridges;
    }

    /**
     * Pairs the handler instance with the reflected method to call on it; apply fills both fields
     * and invokeMethod checks both before calling.
     */
    static class BridgeMethod {
        BaseJsHandler target;
        Method method;

        private BridgeMethod() {
        }
    }

    /**
     * Lets the handler push javascript: URLs to a page without depending on the WebView class
     * directly.
     */
    public static interface ILilithWebView {
        void llhLoadUrl(String url);
    }

    static final class WebViewWrapper implements ILilithWebView {
        /**
         * Held weakly, so the wrapper does not keep the WebView alive; once it has been collected,
         * llhLoadUrl silently drops the URL.
         */
        private WeakReference<WebView> view;

        private WebViewWrapper(WebView view) {
            this.view = new WeakReference<WebView>(view);
        }

        @Override
        public void llhLoadUrl(String url) {
            if (view != null) {
                WebView webView = view.get();
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        }
    }

    public static class LilithSDKWebHandler {

        /**
         * Two-level lookup: the first path segment selects the domain map, and the second selects
         * the BridgeMethod by its JS name.
         */
        public final Map<String, Map<String, BridgeMethod>> methodMap = new HashMap<String, Map<String, BridgeMethod>>();

        /**
         * Stays null when the handler is built with a null view; the javascript: notification in
         * shouldHandleJsBridgeUrl is then skipped.
         */
        private WeakReference<ILilithWebView> viewRef;

        public LilithSDKWebHandler(ILilithWebView webView) {
            if (webView != null) {
                this.viewRef = new WeakReference<ILilithWebView>(webView);
            }
        }

        /**
         * Returns a JS name only for a method that passes every check: a non-static method
         * returning void, with exactly two parameters, carrying a JSCall annotation. The first
         * parameter must be JSONObject or a subclass, and the second a type a ReceiverCallback can
         * be passed to, such as ReceiverCallback itself or Object. Any method that fails a check
         * yields null and is not registered.
         */
        private String getJsName(Method method) {
            String target = null;
            if (method != null) {
                Class<?> cls = method.getReturnType();
                if (void.class.equals(cls)) {
                    int modifiers = method.getModifiers();
                    if ((modifiers & Modifier.STATIC) != Modifier.STATIC) {
                        Class<?>[] classes = method.getParameterTypes();
                        if (classes != null && classes.length == 2) {
                            // The two checks run in opposite directions: parameter 0 is tested as
                            // a subtype of JSONObject, and parameter 1 as a supertype of
                            // ReceiverCallback, which is what invokeMethod passes.
                            if (JSONObject.class.isAssignableFrom(classes[0])
                                    && classes[1]
                                    .isAssignableFrom(BaseJsHandler.ReceiverCallback.class)) {
                                JSCall an = method.getAnnotation(JSCall.class);
                                if (an != null) {
                                    target = an.name();
                                    // When the annotation's name() is null, the Java method name
                                    // is used as the JS name.
                                    if (target == null) {
                                        target = method.getName();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return target;
        }

        /**
         * Add an object to the bridge.
         */
        public void apply(BaseJsHandler target, String domain) {
            // A null handler or domain is ignored silently, and no domain map is created.
            if (target == null || domain == null) {
                return;
            }
            Map<String, BridgeMethod> map = null;
            // An existing domain map is reused, so several handlers can share one domain; on a JS
            // name collision the handler applied last wins.
            if (this.methodMap.containsKey(domain)) {
                map = this.methodMap.get(domain);
            } else {
                map = new HashMap<String, BridgeMethod>();
                this.methodMap.put(domain, map);
            }

            // getDeclaredMethods returns every method declared on the handler's own class, private
            // ones included, but none inherited from superclasses; annotated methods on a parent
            // class are therefore not registered.
            Method[] methods = target.getClass().getDeclaredMethods();
            if (methods != null && methods.length > 0) {
                for (Method m : methods) {
                    String nm = getJsName(m);
                    if (nm != null) {
                        BridgeMethod bm = new BridgeMethod();
                        bm.target = target;
                        bm.method = m;
                        // Allows private or package-private annotated methods to be invoked
                        // reflectively later without an IllegalAccessException.
                        m.setAccessible(true);
                        map.put(nm, bm);
                    }
                }
            }
        }

        /**
         * Access and invocation failures are printed and swallowed, so the caller still returns
         * true. An exception thrown inside the target method arrives wrapped in
         * InvocationTargetException. Both args and cb may be null.
         */
        private void invokeMethod(BridgeMethod m, JSONObject args,
                                  BaseJsHandler.ReceiverCallback cb) {
            if (m != null && m.method != null && m.target != null) {
                try {
                    m.method.invoke(m.target, args, cb);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns true only when scheme, host, domain and method name all match, in which case the
         * method has already run. For any URL with the bridge scheme and host, matched or not, the
         * finally block reports the decoded URL back to the page.
         */
        public boolean shouldHandleJsBridgeUrl(String url) {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // Any other scheme skips all bridge work, including the page notification, and
                // returns false, so the load proceeds through the delegate.
                if (SCHEME.equals(scheme)) {
                    String host = uri.getHost();
                    if (HOST.equals(host)) {
                        Log.d(TAG,
                                String.format(Locale.US, "handling url %s", url));
                        List<String> paths = null;
                        JSONObject args = null;
                        WebCallbackListener cb = null;
                        try {
                            paths = uri.getPathSegments();
                            if (paths != null && paths.size() > 1) {
                                String domain = paths.get(0);
                                if (this.methodMap.containsKey(domain)) {
                                    Map<String, BridgeMethod> map = this.methodMap
                                            .get(domain);
                                    String m = paths.get(1);
                                    if (map.containsKey(m)) {
                                        String params = uri
                                                .getQueryParameter("params");
                                        // A missing or malformed params value leaves args null,
                                        // and the method is still invoked with null.
                                        if (params != null) {
                                            try {
                                                args = new JSONObject(params);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        String callbackId = uri
                                                .getQueryParameter("callback_id");
                                        // Without callback_id, cb stays null, so a bridged method
                                        // must accept a null callback.
                                        if (callbackId != null) {
                                            cb = new WebCallbackListener(this,
                                                    callbackId);
                                        }
                                        BridgeMethod meth = map.get(m);
                                        invokeMethod(meth, args, cb);
                                        // The finally block below still runs, so the page is
                                        // notified before true is returned.
                                        return true;
                                    }
                                }
                                // Reached for an unknown domain or method name; the method then
                                // returns false so the URL goes on to the delegate.
                                Log.d(TAG, String.format(Locale.US,
                                        "js bridge unknown path, %s", url));
                            } else {
                                Log.d(TAG, String.format(Locale.US,
                                        "js bridge format error, %s", url));
                            }
                        } finally {
                            // Runs on every path once the host matches: success, unknown path,
                            // format error, and when an exception propagates out of the try.
                            if (this.viewRef != null) {
                                ILilithWebView llhWebView = this.viewRef.get();
                                if (llhWebView != null) {
                                    // The URL is decoded, then quoted as a JavaScript string
                                    // literal, and each % is turned into %25 so percent signs
                                    // survive when the javascript: URL is loaded. For example, a
                                    // decoded "a%b" becomes "a%25b" inside the quotes.
                                    String jsCommand = String
                                            .format(Locale.US,
                                                    "javascript:window.lilithBridge.onBridgeRequested(%s)",
                                                    JSONObject.quote(Uri.decode(uri.toString())).replace("%", "%25"));
                                    llhWebView.llhLoadUrl(jsCommand);
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldHandleJsBridgeRequest(WebResourceRequest req) {
            // WebResourceRequest exists from API 21; a null request or URL returns false without
            // any bridge handling.
            if (req != null && req.getUrl() != null) {
                return shouldHandleJsBridgeUrl(req.getUrl().toString());
            }
            return false;
        }
    }

    /**
     * Intercepts bridge URLs in both shouldOverrideUrlLoading variants. Every other callback goes
     * unchanged to the delegate or, when there is none, to the default WebViewClient
     * implementation.
     */
    final class BridgeWebViewClient extends WebViewClient {

        private WebViewClient delegate;

        private LilithSDKWebHandler h;

        private BridgeWebViewClient(WebViewClient delegate,
                                    LilithSDKWebHandler h) {
            this.delegate = delegate;
            this.h = h;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from navigating, so a handled bridge URL is never
            // loaded as a page.
            if (h != null && h.shouldHandleJsBridgeUrl(url)) {
                return true;
            }
            if (this.delegate == null) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return this.delegate.shouldOverrideUrlLoading(view, url);
        }

        /**
         * This request-based variant is used by WebViews on API 24 and later; older ones call the
         * String variant above, and both run the same bridge check.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                WebResourceRequest request) {
            if (h != null && h.shouldHandleJsBridgeRequest(request)) {
                return true;
            }
            if (this.delegate == null) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            return this.delegate.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (this.delegate == null) {
                super.onPageStarted(view, url, favicon);
            } else {
                this.delegate.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (this.delegate == null) {
                super.onPageFinished(view, url);
            } else {
                this.delegate.onPageFinished(view, url);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (this.delegate == null) {
                super.onLoadResource(view, url);
            } else {
                this.delegate.onLoadResource(view, url);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (this.delegate == null) {
                super.onPageCommitVisible(view, url);
            } else {
                this.delegate.onPageCommitVisible(view, url);
            }
        }

        /**
         * Resource requests get no bridge handling; only top-level navigation goes through the
         * handler.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          String url) {
            if (this.delegate == null) {
                return super.shouldInterceptRequest(view, url);
            }
            return this.delegate.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {
            if (this.delegate == null) {
                return super.shouldInterceptRequest(view, request);
            }
            return this.delegate.shouldInterceptRequest(view, request);
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg,
                                       Message continueMsg) {
            if (this.delegate == null) {
                super.onTooManyRedirects(view, cancelMsg, continueMsg);
            } else {
                this.delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            if (this.delegate == null) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            } else {
                this.delegate.onReceivedError(view, errorCode, description,
                        failingUrl);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            if (this.delegate == null) {
                super.onReceivedError(view, request, error);
            } else {
                this.delegate.onReceivedError(view, request, error);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view,
                                        WebResourceRequest request, WebResourceResponse errorResponse) {
            if (this.delegate == null) {
                super.onReceivedHttpError(view, request, errorResponse);
            } else {
                this.delegate.onReceivedHttpError(view, request, errorResponse);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            if (this.delegate == null) {
                super.onFormResubmission(view, dontResend, resend);
            } else {
                this.delegate.onFormResubmission(view, dontResend, resend);
            }
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            if (this.delegate == null) {
                super.doUpdateVisitedHistory(view, url, isReload);
            } else {
                this.delegate.doUpdateVisitedHistory(view, url, isReload);
            }
        }

        /**
         * With no delegate, the default WebViewClient behaviour, which cancels the load, applies
         * to SSL errors.
         */
        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            if (this.delegate == null) {
                super.onReceivedSslError(view, handler, error);
            } else {
                this.delegate.onReceivedSslError(view, handler, error);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedClientCertRequest(WebView view,
                                                ClientCertRequest request) {
            if (this.delegate == null) {
                super.onReceivedClientCertRequest(view, request);
            } else {
                this.delegate.onReceivedClientCertRequest(view, request);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {
            if (this.delegate == null) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            } else {
                this.delegate.onReceivedHttpAuthRequest(view, handler, host,
                        realm);
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if (this.delegate == null) {
                return super.shouldOverrideKeyEvent(view, event);
            }
            return this.delegate.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (this.delegate == null) {
                super.onUnhandledKeyEvent(view, event);
            } else {
                this.delegate.onUnhandledKeyEvent(view, event);
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (this.delegate == null) {
                super.onScaleChanged(view, oldScale, newScale);
            } else {
                this.delegate.onScaleChanged(view, oldScale, newScale);
            }
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm,
                                           String account, String args) {
            if (this.delegate == null) {
                super.onReceivedLoginRequest(view, realm, account, args);
            } else {
                this.delegate.onReceivedLoginRequest(view, realm, account, args);
            }
        }

        /**
         * Without a delegate, the default return of false means the app does not claim to have
         * handled the renderer's loss.
         */
        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view,
                                           RenderProcessGoneDetail detail) {
            if (this.delegate == null) {
                return super.onRenderProcessGone(view, detail);
            }
            return this.delegate.onRenderProcessGone(view, detail);
        }
    }

}
