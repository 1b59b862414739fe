/*
 * Carries one API request through a chain of fallbacks and reports the final outcome to a single
 * caller callback. When used as a request's callback, it relays success from the cached pool. On
 * failure it runs FailureCallbackRunnable, which may fetch a server list, try each backup host in
 * turn, and finally send the request through the configured API host as a proxy check. Each
 * outgoing request is posted to the sub-handler as a runnable, and its listener object calls back
 * into notifySuccess, tryNextBackup or requestProxyCheck. Port, path and query stay fixed for the
 * whole chain.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Iterator;
import java.util.Map;

public class ProxyCheckRequest implements HttpsEngine.Callback {

    private static final String TAG = "ProxyCheckRequestListener";

    /**
     * May be null, in which case every outcome is dropped.
     */
    private HttpsEngine.Callback listener;

    /**
     * Used as the port for backup hosts and proxy checks alike.
     */
    int port;

    String path;

    private String query;

    /**
     * Defaults to true. It only chooses between HTTPS and plain posting in requestProxyCheck;
     * backup hosts are always posted over HTTPS.
     */
    private boolean secure;

    public ProxyCheckRequest(HttpsEngine.Callback listener, int port, String path, Map<String, String> parameters) {
        // The map is turned into a query string once, so every attempt in the chain sends the same
        // query.
        this(listener, port, path, SdkConstants.ApiConstants.buildQuery(parameters));
    }

    public ProxyCheckRequest(HttpsEngine.Callback listener, int port, String path, String query) {
        this.listener = listener;
        this.path = path;
        this.query = query;
        this.port = port;
        this.secure = true;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ProxyCheckRequest setSecure(boolean secure) {
        this.secure = secure;
        return this;
    }

    @Override
    public void onSuccess(int code, String body, Bundle extra) {
        // The caller's callback runs on a pool thread rather than on the thread that called
        // onSuccess.
        SdkCore.getInstance()
                .getThreadManager()
                .getCachedPool()
                .execute(new SuccessCallbackRunnable(this, code, body, extra));
    }

    @Override
    public void onFailure(int stateCode, Exception error, Bundle extra) {
        SdkCore.getInstance()
                .getThreadManager()
                .getCachedPool()
                .execute(new FailureCallbackRunnable(this, stateCode, error, extra));
    }

    void notifySuccess(int code, String body, Bundle extra) {
        if (listener != null) {
            listener.onSuccess(code, body, extra);
        }
    }

    void notifyFailure(int stateCode, Exception error, Bundle extra) {
        if (listener != null) {
            listener.onFailure(stateCode, error, extra);
        }
    }

    private final void postSecureRequest(final String host, final int port, final String path, final String query,
                                         final Bundle extra, final HttpsEngine.Callback listener) {
        // With a null or empty path nothing is posted, and the given listener is never called.
        if (!TextUtils.isEmpty(path)) {
            SdkCore.getInstance()
                    .getThreadManager()
                    .getSubHandler()
                    .post(new SecureRequestRunnable(this, host, port, path, query, extra, listener));
        }
    }

    private final void postRequest(final String host, final int port, final String path, final String query,
                                   final Bundle extra, final HttpsEngine.Callback listener) {
        if (!TextUtils.isEmpty(path)) {
            SdkCore.getInstance()
                    .getThreadManager()
                    .getSubHandler()
                    .post(new PlainRequestRunnable(this, host, port, path, query, extra, listener));
        }
    }

    private final void postRequestWithParams(final String host, final int port, final String path,
                                             final Map<String, String> parameters,
                                             final Bundle extra, final HttpsEngine.Callback listener) {
        if (!TextUtils.isEmpty(path)) {
            SdkCore.getInstance()
                    .getThreadManager()
                    .getSubHandler()
                    .post(new ParamsRequestRunnable(this, host, port, path, parameters, extra, listener));
        }
    }

    /**
     * Requests /serverlist.txt from the given host with no parameters, and ServerListListener
     * handles the reply. A null proxy, empty host or non-positive port returns false so the caller
     * can fall back.
     */
    final boolean requestServerList(Pair<String, Integer> proxy, Bundle extra) {
        boolean execute = false;
        if (proxy != null && !TextUtils.isEmpty(proxy.first) && proxy.second > 0) {
            final ServerListListener listener = new ServerListListener(this);
            postRequestWithParams(proxy.first, proxy.second, "/serverlist.txt", null, extra, listener);
            execute = true;
        }
        return execute;
    }

    /**
     * Takes one host from the shared iterator and posts the original path and query to it over
     * HTTPS. BackupServerListener keeps the iterator, so a failure resumes at the next host. For
     * example, with hosts [a, b], a fails, then b is tried, and if b fails this returns false. It
     * also returns false for a non-positive port or an empty next entry, which ends the walk
     * rather than being skipped.
     */
    boolean tryNextBackup(Iterator<String> serverList, int port, Bundle extra) {
        boolean executed = false;
        if (port > 0 && serverList != null && serverList.hasNext()) {
            String serverHost = serverList.next();
            if (!TextUtils.isEmpty(serverHost)) {
                final BackupServerListener listener = new BackupServerListener(this, serverHost, serverList, port);
                postSecureRequest(serverHost, port, path, query, extra, listener);
                executed = true;
            }
        }
        return executed;
    }

    /**
     * Last step of the chain: sends the original request to the given host and port, reporting to
     * ProxyRequestListener. A null proxy, empty host or non-positive port reports failure to the
     * caller at once, with code -1 and a null error.
     */
    final boolean requestProxyCheck(Pair<String, Integer> proxy, Bundle extra) {
        boolean executed = false;
        if (proxy != null && !TextUtils.isEmpty(proxy.first) && proxy.second > 0) {
            final ProxyRequestListener listener = new ProxyRequestListener(this, proxy);
            if (secure) {
                postSecureRequest(proxy.first, proxy.second, path, query, extra, listener);
            } else {
                postRequest(proxy.first, proxy.second, path, query, extra, listener);
            }
            executed = true;
        } else {
            notifyFailure(-1, null, extra);
        }
        return executed;
    }

}
