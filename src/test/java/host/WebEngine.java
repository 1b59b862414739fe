/*
 * Stand-in, not part of the app: the phone's web engine. Robolectric's WebView loads nothing, so on each settle this
 * part finds the foreground activity's WebViews with a loadUrl or reload not yet served, fetches the URL over HTTP
 * and calls the view's clients as a WebView does: onPageStarted, onProgressChanged(100), onReceivedTitle(<title>),
 * onPageFinished; on a connection failure onPageStarted, onReceivedError, onPageFinished. `javascript:` URLs run
 * nothing. Each load is printed as `web <- URL: 200 "TITLE"` or `web <- URL: error DESCRIPTION`.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WebEngine implements HostPart {
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Per WebView, the load already served: its URL and reload count. */
    private final Map<WebView, String> served = new WeakHashMap<>();

    @Override
    public boolean command(Host host, String verb, List<String> args) {
        return false;
    }

    @Override
    public boolean settle(Host host) {
        Activity activity = host.foreground();
        if (activity == null) {
            return false;
        }
        boolean changed = false;
        for (WebView view : webViews(activity.getWindow().getDecorView(), new ArrayList<WebView>())) {
            ShadowWebView shadow = shadowOf(view);
            String url = shadow.getLastLoadedUrl();
            String load = url + " #" + shadow.getReloadInvocations();
            if (url == null || load.equals(served.get(view))) {
                continue;
            }
            served.put(view, load);
            if (!url.startsWith("javascript:")) {
                load(host, view, shadow, url);
                changed = true;
            }
        }
        return changed;
    }

    private static void load(Host host, WebView view, ShadowWebView shadow, String url) {
        WebViewClient client = shadow.getWebViewClient() != null ? shadow.getWebViewClient() : new WebViewClient();
        WebChromeClient chrome = shadow.getWebChromeClient() != null ? shadow.getWebChromeClient() : new WebChromeClient();
        client.onPageStarted(view, url, null);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            Matcher match = TITLE.matcher(in == null ? "" : read(in));
            String title = match.find() ? match.group(1).trim() : null;
            host.out().println("web <- " + url + ": " + status + (title != null ? " \"" + title + "\"" : ""));
            chrome.onProgressChanged(view, 100);
            if (title != null) {
                chrome.onReceivedTitle(view, title);
            }
        } catch (IOException e) {
            host.out().println("web <- " + url + ": error " + e);
            client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_FAILED", url);
        }
        client.onPageFinished(view, url);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
