/*
 * Sends HTTP and HTTPS GET and POST requests through HttpURLConnection and reports each outcome
 * either to a Callback or as a returned Response, while ErrorResult pulls an API error object out
 * of a response body. Public entry points build a URL, either from host, port and path or from a
 * full string, encode parameters with ApiConstants.buildQuery, and hand off to one of four core
 * methods: requestWithRetry, postForResponse, getWithRetry and getForResponse. Those core methods
 * check connectivity, open the connection, apply the shared TLS context and hostname verifier, and
 * retry by recursion when the status is anything but 200 or 206. onCreate must run before any
 * HTTPS request, because it builds the sslContext and hostnameVerifier the core methods read and
 * starts the IpChecker consulted by the default-host helpers.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.SdkConstants.ApiConstants;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求分发，支持HTTP/HTTPS的GET与POST请求
 *
 */
public class HttpsEngine implements LifeCycle {

    /**
     * Limit in milliseconds for opening the socket, applied to every request before it connects.
     */
    private static final  int   CONNECT_TIMEOUT_MS              = 5000;

    /**
     * Limit in milliseconds for waiting on response data once connected; a timeout surfaces as an
     * IOException and is not retried.
     */
    private static final  int   READ_TIMEOUT_MS                 = 10000;

    private static final  String TAG                              = "HttpsEngine";

    /**
     * Sequence number printed in the debug log after each response code arrives, shared by all
     * request methods and reset to zero in onCreate.
     */
    private volatile long requestCount = 0L;

    /**
     * TLS context built in onCreate; its socket factory is installed on every HttpsURLConnection,
     * so HTTPS calls made before onCreate fail on a null reference.
     */
    private SSLContext sslContext = null;

    /**
     * Verifier set on every HTTPS connection, taken from the platform default in onCreate.
     */
    private HostnameVerifier hostnameVerifier = null;

    /**
     * Receives the outcome of callback-style requests: onFailure gets -2 when no network is
     * available, -1 for an IOException or malformed URL, or the final HTTP status once retries run
     * out.
     */
    public interface Callback {

        void onSuccess(int statusCode, String body, Bundle bundle);

        void onFailure(int statusCode, Exception exception, Bundle bundle);

    }

    /**
     * Result returned by the ForResponse methods; body is set only for 200 or 206, and exception
     * only when an IOException ended the request, in which case statusCode is -2 and bundle is
     * null.
     */
    public final static class Response {

        private int statusCode;

        private String body;

        private Bundle bundle;

        private Exception exception;

        public Response(int statusCode, String body, Bundle bundle, Exception exception) {
            this.statusCode = statusCode;
            this.body = body;
            this.bundle = bundle;
            this.exception = exception;
        }

        /**
         * Counts 200 OK and 206 Partial Content as success, the same pair the request methods
         * treat as success.
         */
        public boolean isSuccess() {
            return statusCode == HttpURLConnection.HTTP_OK ||
                   statusCode == HttpURLConnection.HTTP_PARTIAL;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public Bundle getBundle() {
            return bundle;
        }

        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }

        public Exception getException() {
            return exception;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }
    }

    /**
     * Writes the body as text through the connection's output stream; a null or empty body writes
     * nothing. Closing the writer also closes the connection's output stream, and write errors are
     * only logged, so the request still proceeds and its response code decides the outcome.
     */
    private void writeBody(String body, OutputStream os) {
        if (!TextUtils.isEmpty(body) && os != null) {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
            try {
                writer.write(body);
                writer.flush();
            } catch (IOException ex) {
                LogUtils.w(TAG, "warning:", ex);
            } finally {
                try {
                    writer.close();
                } catch (IOException ex) {
                    LogUtils.w(TAG, "warning:", ex);
                }
            }
        }
    }

    /**
     * Compressed variant of writeBody. The writer is created inside the try because the
     * GZIPOutputStream constructor writes the gzip header and can throw IOException. The close in
     * finally is what finishes the compressed stream and writes its trailer; flush alone leaves it
     * incomplete. A null or empty body sends nothing, not even a header.
     */
    private void writeGzipBody(String body,OutputStream os){
        if(!TextUtils.isEmpty(body) && os != null){
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(os)));
                writer.write(body);
                writer.flush();
            } catch (IOException ex) {
                LogUtils.w(TAG, "warning:", ex);
            } finally {
                if(writer != null){
                    try {
                        writer.close();
                    } catch (IOException ex) {
                        LogUtils.w(TAG, "warning:", ex);
                    }
                }
            }
        }
    }

    /**
     * Reads the whole stream as text in the platform default charset and returns null when the
     * stream is null. Read errors propagate to the caller's IOException handler, while close
     * errors are only logged.
     */
    private String readBody(InputStream is) throws IOException {
        String body = null;
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                // readLine drops line terminators, so the lines are joined with nothing between
                // them: a body of "a\nb" comes back as "ab".
                while((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                body = sb.toString();
            } finally {
                try{
                    reader.close();
                } catch (IOException ex) {
                    LogUtils.w(TAG, "warning:", ex);
                }
            }
        }

        return body;
    }

    /**
     * Core callback POST. Returns true when the server answered, whether with success or with a
     * final error status passed to onFailure, and false when there was no network, an IOException,
     * a null URL or a negative retryCount. A negative retryCount returns false without touching
     * the callback. A non-2xx status recurses with retryCount - 1, so retryCount 2 allows up to
     * three attempts, while an IOException ends the request at once with no retry.
     */
    public boolean requestWithRetry(URL url, String body, Bundle bundle, Callback callback, int retryCount,boolean isGzip) {
        boolean result =  false;
        if (url != null && retryCount >= 0) {
            // A null network info is treated as offline, and the request fails with code -2 before
            // any connection is opened.
            if (DeviceUtils.getNetworkInfo(SdkCore.getInstance().getContext()) == null) {
                if (callback != null) {
                    callback.onFailure(-2, null, bundle);
                }
                result =  false;
            } else {
                HttpURLConnection conn = null;
                long t = System.currentTimeMillis();
                try {
                    conn = (HttpURLConnection)url.openConnection();
                    // Only HTTPS connections get the shared socket factory and hostname verifier;
                    // plain HTTP URLs skip this step.
                    if (conn instanceof HttpsURLConnection) {
                        HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                        httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
                        httpsConn.setHostnameVerifier(hostnameVerifier);
                    }
                    conn.setRequestMethod("POST");
                    // Sends an empty Accept-Encoding value; readBody decodes the response as plain
                    // text and does no decompression.
                    conn.setRequestProperty("Accept-Encoding", "");
                    conn.setUseCaches(false);
                    conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    conn.setReadTimeout(READ_TIMEOUT_MS);
                    conn.setDoOutput(true);
                    // Getting the output stream starts the connection, so the body is written
                    // before getResponseCode sends the request and waits for the reply.
                    OutputStream os = conn.getOutputStream();
                    if(isGzip) {
                        writeGzipBody(body, os);
                    }else{
                        writeBody(body,os);
                    }
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    LogUtils.d(TAG, "HttpsRequest received, seq=" + (requestCount++) +
                                    ",responseCode=" + responseCode + ",interval=" + (System.currentTimeMillis() - t));
                    // Only 200 and 206 count as success; every other status, redirects included,
                    // goes down the retry path.
                    if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                        if (callback != null) {
                            callback.onSuccess(responseCode, readBody(conn.getInputStream()), bundle);
                        }
                        result =  true;
                    } else {
                        // retryCount 0 is the last attempt: it logs the failure, reports the
                        // status to onFailure and still returns true, because the server did
                        // respond.
                        if (retryCount <= 0) {
                            logFailure(url, responseCode);
                            if (callback != null) {
                                callback.onFailure(responseCode, null, bundle);
                            }
                            result =  true;
                        } else {
                            result = requestWithRetry(url, body, bundle, callback, retryCount - 1,isGzip);
                        }
                    }
                } catch (IOException ex) {
                    // IOException covers connect and read timeouts, refused connections and errors
                    // thrown by readBody; each is reported as -1 together with the exception.
                    LogUtils.re(TAG, "warning:", ex);
                    if (callback != null) {
                        callback.onFailure(-1, ex, bundle);
                    }
                    result =  false;
                } finally {
                    // Disconnect runs for every attempt, including one that recursed into a retry,
                    // so each connection is released before control returns up the stack.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Core POST that returns its outcome instead of calling back. It returns null for a null URL,
     * a negative retryCount or no network, so callers must handle null as well as a failed
     * Response. It follows the same retry rule as requestWithRetry, except that every non-2xx
     * status is logged before the retry decision.
     */
    public Response postForResponse(URL url, String body, Bundle bundle, int retryCount,boolean isGzip) {
        Response response = null;
        if (url != null && retryCount >= 0) {
            if (DeviceUtils.getNetworkInfo(SdkCore.getInstance().getContext()) != null) {
                HttpURLConnection conn = null;
                long t = System.currentTimeMillis();
                try {
                    conn = (HttpURLConnection)url.openConnection();
                    if (conn instanceof HttpsURLConnection) {
                        HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                        httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
                        httpsConn.setHostnameVerifier(hostnameVerifier);
                    }
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept-Encoding", "");
                    conn.setUseCaches(false);
                    conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    conn.setReadTimeout(READ_TIMEOUT_MS);
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    if(isGzip) {
                        writeGzipBody(body, os);
                    }else{
                        writeBody(body,os);
                    }
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    LogUtils.d(TAG, "HttpsRequest received, seq=" + (requestCount++) +
                                    ",responseCode=" + responseCode + ",interval=" + (System.currentTimeMillis() - t));
                    if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                        // The body is read only on success; error responses carry a null body.
                        response = new Response(responseCode, readBody(conn.getInputStream()), bundle, null);
                    } else {
                        logFailure(url, responseCode);
                        if (retryCount > 0) {
                            response = postForResponse(url, body, bundle, retryCount - 1,isGzip);
                        } else {
                            response = new Response(responseCode, null, bundle, null);
                        }
                    }
                } catch (IOException ex) {
                    LogUtils.re(TAG, "warning:", ex);
                    // Uses -2 here, unlike the -1 the callback path reports for an IOException,
                    // and it drops the caller's bundle, so callers can tell this case apart by the
                    // non-null exception.
                    response = new Response(-2, null, null, ex);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }

        return response;
    }

    /**
     * Core callback GET, sharing requestWithRetry's return rule and failure codes: no network
     * gives -2, an IOException gives -1, and the final non-2xx status is passed to onFailure while
     * the method returns true. It sends no request body and does not enable output.
     */
    public boolean getWithRetry(URL url, Bundle bundle, Callback callback, int retryCount) {
        boolean result =  false;
        if (url != null && retryCount >= 0) {
            if(DeviceUtils.getNetworkInfo(SdkCore.getInstance().getContext()) == null){
                if(callback != null){
                    callback.onFailure(-2,null,bundle);
                }
                result = false;
            }else {
                HttpURLConnection conn = null;
                long t = System.currentTimeMillis();
                try {
                    conn = (HttpURLConnection)url.openConnection();
                    if (conn instanceof HttpsURLConnection) {
                        HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                        httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
                        httpsConn.setHostnameVerifier(hostnameVerifier);
                    }
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Accept-Encoding", "");
                    conn.setUseCaches(false);
                    conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    conn.setReadTimeout(READ_TIMEOUT_MS);
                    // With no output stream opened, connect is what opens the socket here, before
                    // the status is requested.
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    LogUtils.d(TAG, "HttpsRequest received, seq=" + (requestCount++) +
                                    ",responseCode=" + responseCode + ",interval=" + (System.currentTimeMillis() - t));
                    if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                        if (callback != null) {
                            callback.onSuccess(responseCode, readBody(conn.getInputStream()), bundle);
                        }
                        result =  true;
                    } else {
                        logFailure(url, responseCode);
                        if (retryCount > 0) {
                            // Each failed attempt is logged before it recurses, so retryCount 1
                            // with two failures produces a log entry for each attempt.
                            result = getWithRetry(url, bundle, callback, retryCount - 1);
                        } else {
                            logFailure(url, responseCode);
                            if (callback != null) {
                                callback.onFailure(responseCode, null, bundle);
                            }
                            result =  true;
                        }
                    }
                } catch (IOException ex) {
                    LogUtils.re(TAG, "warning:", ex);
                    if (callback != null) {
                        callback.onFailure(-1, ex, bundle);
                    }
                    result =  false;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Core GET returning a Response. It returns null for a null URL, a negative retryCount or no
     * network; otherwise it follows postForResponse's rules, with -2 and the exception on an
     * IOException.
     */
    public Response getForResponse(URL url, Bundle bundle, int retryCount) {
        Response response = null;
        if (url != null && retryCount >= 0) {
            if (DeviceUtils.getNetworkInfo(SdkCore.getInstance().getContext()) != null) {
                HttpURLConnection conn = null;
                long t = System.currentTimeMillis();
                try {
                    conn = (HttpURLConnection)url.openConnection();
                    if (conn instanceof HttpsURLConnection) {
                        HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                        httpsConn.setSSLSocketFactory(sslContext.getSocketFactory());
                        httpsConn.setHostnameVerifier(hostnameVerifier);
                    }
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Accept-Encoding", "");
                    conn.setUseCaches(false);
                    conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    conn.setReadTimeout(READ_TIMEOUT_MS);
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    LogUtils.d(TAG, "HttpsRequest received, seq=" + (requestCount++) +
                                    ",responseCode=" + responseCode + ",interval=" + (System.currentTimeMillis() - t));
                    if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                        response = new Response(responseCode, readBody(conn.getInputStream()), bundle, null);
                    } else {
                        logFailure(url, responseCode);
                        if (retryCount > 0) {
                            response = getForResponse(url, bundle, retryCount - 1);
                        } else {
                            response = new Response(responseCode, null, bundle, null);
                        }
                    }
                } catch (IOException ex) {
                    LogUtils.re(TAG, "warning:", ex);
                    response = new Response(-2, null, null, ex);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }

        return response;
    }

    /**
     * Form-encoded HTTPS POST with caller-chosen retries. A null or empty host or api returns
     * false without calling the callback, and a malformed URL, such as a path not starting with
     * "/" that URL rejects, reports -1 to the callback.
     */
    public boolean postHttps(String host, int port, String api, Map<String, String> reqParams, Bundle bundle, Callback callback, int retryCount) {
        boolean result =  false;
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(api)) {
            try {
                URL url = new URL("https", host, port, api);
                String body = ApiConstants.buildQuery(reqParams);
                result =  requestWithRetry(url, body, bundle, callback, retryCount,false);
            } catch (MalformedURLException ex) {
                LogUtils.w(TAG, "warning:", ex);
                if (callback != null) {
                    callback.onFailure(-1, ex, bundle);
                }
                result =  false;
            }
        }

        return result;
    }

    /**
     * Same as the retrying overload, but with a single attempt.
     */
    public boolean postHttps(String host, int port, String api, Map<String, String> reqParams, Bundle bundle, Callback callback) {
        boolean result = false;
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(api)) {
            try {
                URL url = new URL("https", host, port, api);
                String body = ApiConstants.buildQuery(reqParams);
                result =  requestWithRetry(url, body, bundle, callback, 0/*default*/,false);
            } catch (MalformedURLException ex) {
                LogUtils.w(TAG, "warning:", ex);
                if (callback != null) {
                    callback.onFailure(-1, ex, bundle);
                }
                result =  false;
            }
        }

        return result;
    }

    /**
     * HTTPS POST of a caller-built body sent unchanged, with a single attempt and no parameter
     * encoding.
     */
    public boolean postHttpsRaw(String host, int port, String api, String body, Bundle bundle, Callback callback) {
        boolean result = false;
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(api)) {
            try {
                URL url = new URL("https", host, port, api);
                result =  requestWithRetry(url, body, bundle, callback, 0/*default*/,false);
            } catch (MalformedURLException ex) {
                LogUtils.w(TAG, "warning:", ex);
                if (callback != null) {
                    callback.onFailure(-1, ex, bundle);
                }
                result =  false;
            }
        }

        return result;
    }

    /**
     * Plain HTTP counterpart of postHttpsRaw: a single attempt, with the body sent as given.
     */
    public boolean postHttpRaw(String host, int port, String api, String body, Bundle bundle, Callback callback) {
        boolean result =  false;
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(api)) {
            try {
                URL url = new URL("http", host, port, api);
                result =  requestWithRetry(url, body, bundle, callback, 0/*default*/,false);
            } catch (MalformedURLException ex) {
                LogUtils.w(TAG, "warning:", ex);
                if (callback != null) {
                    callback.onFailure(-1, ex, bundle);
                }
                result =  false;
            }
        }

        return result;
    }

    /**
     * HTTP GET with parameters moved into the query string and a single attempt.
     */
    public boolean getHttp(String host, int port, String api, Map<String, String> reqParams, Bundle bundle, Callback callback) {
        boolean result  =  false;
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(api)) {
            try {
                String query = ApiConstants.buildQuery(reqParams);
                // The "?" is added only for a non-empty query: if buildQuery returns "a=1" for the
                // path "/info", the URL path becomes "/info?a=1", and if it returns empty the path
                // stays "/info".
                if (!TextUtils.isEmpty(query)) {
                    api = api + "?" + query;
                }
                URL url = new URL("http", host, port, api);
                result =  getWithRetry(url, bundle, callback, 0/*default*/);
            } catch (MalformedURLException ex) {
                LogUtils.w(TAG, "warning:", ex);
                if (callback != null) {
                    callback.onFailure(-1, ex, bundle);
                }
                result =  false;
            }
        }

        return result;
    }

    /**
     * Form-encoded HTTPS POST returning a Response. It returns null for an empty host or api, a
     * malformed URL, or any case where postForResponse itself returns null.
     */
    public Response postHttpsForResponse(String host, int port, String api, Map<String, String> reqParams, Bundle bundle, int retryCount) {
        Response response = null;
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(api)) {
            try {
                URL url = new URL("https", host, port, api);
                String body = ApiConstants.buildQuery(reqParams);
                response = postForResponse(url, body, bundle, retryCount,false);
            } catch (MalformedURLException ex) {
                LogUtils.re(TAG, "warning:", ex);
                response = null;
            }
        }

        return response;
    }

    /**
     * Same as postHttpsForResponse, but takes a full URL string, so its scheme and port come from
     * that string.
     */
    public Response postUrlForResponse(String strUrl, Map<String, String> reqParams, Bundle bundle, int retryCount) {
        Response response = null;
        if (TextUtils.isEmpty(strUrl)) {
            response = null;
        } else {
            try {
                URL url = new URL(strUrl);
                String body = ApiConstants.buildQuery(reqParams);
                response = postForResponse(url, body, bundle, retryCount,false);
            } catch (MalformedURLException ex) {
                LogUtils.re(TAG, "warning:", ex);
                response = null;
            }
        }

        return response;
    }

    /**
     * Posts a caller-built string to a full URL, optionally gzip-compressed, and returns null for
     * an empty or malformed URL.
     */
    public Response requestRawForResponse(String strUrl, String reqParams, Bundle bundle, int retryCount,boolean isGzip) {
        Response response = null;
        if (TextUtils.isEmpty(strUrl)) {
            response = null;
        } else {
            try {
                URL url = new URL(strUrl);
                response = postForResponse(url, reqParams, bundle, retryCount,isGzip);
            } catch (MalformedURLException ex) {
                LogUtils.re(TAG, "warning:", ex);
                response = null;
            }
        }

        return response;
    }

    /**
     * Plain HTTP POST of a raw body to host, port and path, optionally gzip-compressed, returning
     * a Response or null.
     */
    public Response requestHttpForResponse(String host, int port, String api, String rawBody, Bundle bundle, int retryCount,boolean isGzip) {
        Response response = null;
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(api)) {
            try {
                URL url = new URL("http", host, port, api);
                response = postForResponse(url, rawBody, bundle, retryCount,isGzip);
            } catch (MalformedURLException ex) {
                LogUtils.re(TAG, "warning:", ex);
                response = null;
            }
        }

        return response;
    }

    /**
     * HTTP GET returning a Response, with parameters appended to the path only when the encoded
     * query is non-empty.
     */
    public Response getHttpForResponse(String host, int port, String api, Map<String, String> reqParams, Bundle bundle, int retryCount) {
        Response response = null;
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(api)) {
            try {
                String query = ApiConstants.buildQuery(reqParams);
                if (!TextUtils.isEmpty(query)) {
                    api = api + "?" + query;
                }
                URL url = new URL("http", host, port, api);
                response = getForResponse(url, bundle, retryCount);
            } catch (MalformedURLException ex) {
                LogUtils.re(TAG, "warning:", ex);
                response = null;
            }
        }

        return response;
    }

    /**
     * Single-attempt HTTPS GET, delegating with retryCount 0.
     */
    public boolean getHttps(String host, int port, String api, Map<String, String> reqParams, Bundle bundle, Callback callback) {
        return getHttpsWithRetry(host, port, api, reqParams, bundle, callback,0);
    }

    /**
     * HTTPS GET with retries. The query is built before the try, so only URL construction is
     * covered by the MalformedURLException handler.
     */
    public boolean getHttpsWithRetry(String host, int port, String api, Map<String, String> reqParams, Bundle bundle, Callback callback, int retryCount) {
        boolean result = false;
        // A negative retryCount is rejected here and returns false without a callback, so the core
        // method's own check is never reached.
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(api) && retryCount >= 0) {
            String query = ApiConstants.buildQuery(reqParams);
            if (!TextUtils.isEmpty(query)) {
                api = api + "?" + query;
            }
            try {
                URL url = new URL("https", host, port, api);
                result =  getWithRetry(url, bundle, callback, retryCount);
            } catch (MalformedURLException ex) {
                LogUtils.re(TAG, "warning:", ex);
                if (callback != null) {
                    callback.onFailure(-1, ex, bundle);
                }
                result =  false;
            }
        }

        return result;
    }

    /**
     * GET of a full URL with a single attempt; returns null for an empty or malformed URL or when
     * offline.
     */
    public Response getUrlForResponse(String strUrl, Bundle bundle) {
        Response response = null;
        if (!TextUtils.isEmpty(strUrl)) {
            try {
                URL url = new URL(strUrl);
                response = getForResponse(url, bundle, 0/*default*/);
            } catch (MalformedURLException ex) {
                LogUtils.re(TAG, "warning:", ex);
                response = null;
            }
        }

        return response;
    }

    /**
     * Behaves like getHttp, a single HTTP GET attempt, except that the query is built outside the
     * try.
     */
    public boolean getHttpNoRetry(String host, int port, String api, Map<String, String> reqParams, Bundle bundle, Callback callback) {
        boolean result = false;
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(api)) {
            String query = ApiConstants.buildQuery(reqParams);
            if (!TextUtils.isEmpty(query)) {
                api = api + "?" + query;
            }
            try {
                URL url = new URL("http", host, port, api);
                result =  getWithRetry(url, bundle, callback, 0/*default*/);
            } catch (MalformedURLException ex) {
                LogUtils.re(TAG, "warning:", ex);
                if (callback != null) {
                    callback.onFailure(-1, ex, bundle);
                }
                result = false;
            }
        }

        return result;
    }

    /**
     * HTTPS POST with a null bundle and a single attempt.
     */
    public boolean postHttpsSimple(String host, int port, String api, Map<String, String> reqParams, Callback callback) {
        return postHttps(host, port, api, reqParams, null, callback);
    }

    /**
     * HTTPS POST returning a Response, with a null bundle and a single attempt.
     */
    public Response postHttpsForResponseSimple(String host, int port, String api, Map<String, String> reqParams) {
        return postHttpsForResponse(host, port, api, reqParams, null, 0);
    }

    /**
     * Posts to the host from getDefaultHost, but always on ApiConstants.getPort(); the port in the
     * provider's host and port pair is not used by these default-host helpers.
     */
    public boolean postToDefaultHost(String api, Map<String, String> reqParams, Bundle bundle, Callback callback) {
        return postHttps(getDefaultHost(), ApiConstants.getPort(), api, reqParams, bundle, callback);
    }

    public Response postToDefaultHostForResponse(String api, Map<String, String> reqParams, Bundle bundle) {
        return postHttpsForResponse(getDefaultHost(), ApiConstants.getPort(), api, reqParams, bundle, 0);
    }

    public boolean postToDefaultHostSimple(String api, Map<String, String> reqParams, Callback callback) {
        return postHttpsSimple(getDefaultHost(), ApiConstants.getPort(), api, reqParams, callback);
    }

    public Response postToDefaultHostForResponseSimple(String api, Map<String, String> reqParams) {
        return postHttpsForResponseSimple(getDefaultHost(), ApiConstants.getPort(), api, reqParams);
    }

    /**
     * Records a failed status through LogUtils.re with the resolved IP address of the host as
     * extra data. An unresolved address is stored as an empty string, and a JSON error only drops
     * the field, so the message is still logged.
     */
    private void logFailure(URL url, int responseCode) {
        if (url != null) {
            JSONObject extras = new JSONObject();
            try {
                String ipAddress = ApiConstants.resolveHostAddress(url);
                if(ipAddress == null){
                    ipAddress = "";
                }
                extras.put("ip", ipAddress);
            } catch (JSONException ex) {
                LogUtils.w(TAG, "warning:", ex);
            }
            // The message is built from the URL's parts: protocol, host, then the path with any
            // query from getFile, for example "https request to <host> path /info?a=1 failed,
            // responseCode = 500".
            String message = url.getProtocol() + " request to " + url.getHost() + " path " + url.getFile()
                             +" failed, responseCode = " + responseCode;
            LogUtils.re(TAG, message, extras);
        }
    }

    /**
     * Source of dynamically chosen addresses, created and started in onCreate and stopped in
     * onDestroy; it stays null until onCreate runs, which makes the host getters fall back or
     * return null.
     */
    private IpChecker hostProvider = null;

    /**
     * Sets up the shared TLS state and starts the host provider, and must run before any HTTPS
     * request. A missing TLS algorithm or a key setup failure is rethrown as LilithSDKException,
     * so the engine never starts with a null context.
     */
    @Override
    public void onCreate() {
        requestCount = 0L;
        try {
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform's default key material
            // and trusted certificate authorities, with a fresh SecureRandom.
            sslContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException ex) {
            throw new LilithSDKException("HttpsEngine create failed!", ex);
        } catch (KeyManagementException ex) {
            throw new LilithSDKException("HttpsEngine create failed!", ex);
        }
        hostProvider =  new IpChecker();
        hostProvider.onCreate();
    }

    /**
     * Stops the host provider if onCreate created one. The TLS fields and the request counter are
     * left as they are.
     */
    @Override
    public void onDestroy() {
        if(hostProvider != null){
            hostProvider.onDestroy();
        }
    }

    /**
     * Returns the provider's address pair, or null when onCreate has not run and no provider
     * exists.
     */
    public Pair<String,Integer> getHostAndPort(){
        return hostProvider != null ? hostProvider.awaitAddress() : null;
    }

    /**
     * Host part of the provider's address, or null whenever getHostAndPort returns null.
     */
    public String getHost(){
        Pair<String,Integer> host = getHostAndPort();
        return host  == null ? null : host.first;
    }
    /**
     * 获取动态域名，没有时返回默认域名
     */
    public String getDefaultHost() {
        // Falls back to the fixed ApiConstants host only when the pair itself is null; a pair
        // holding a null host is returned as is.
        Pair<String,Integer> host = getHostAndPort();
        return host == null ? ApiConstants.getHost() : host.first;
    }

    /**
     * 解析api响应体中的错误信息
     *
     */
    public static final class ErrorResult {

        /**
         * Body text as passed to parse, kept even when it is not valid JSON.
         */
        private String rawBody;

        /**
         * Parsed body, left null when the body is null or does not parse as a JSON object, which
         * makes isSuccess false.
         */
        private JSONObject json;

        /**
         * 0 when the body has no "error" key, the server's code when "error" holds one, and -1
         * when "error" lacks a code or parsing fails; it stays 0 for a null body.
         */
        private int    errorCode;

        private String errorMessage;

        /**
         * Classifies a body into a code and message. For example,
         * {"error":{"code":1001,"message":"bad"}} gives 1001 and "bad", {"data":1} gives 0 with no
         * message, and text that is not JSON gives -1. A null body skips parsing entirely, leaving
         * code 0 and json null.
         */
        public static final ErrorResult parse(String rawBody) {
            ErrorResult errorResult = new ErrorResult(rawBody);
            if (errorResult.rawBody != null) {
                try {
                    errorResult.json = new JSONObject(errorResult.rawBody);
                    // Any "error" key is presumed to be a failure and starts at -1, which stays
                    // when the object has no "code" entry.
                    if (errorResult.json.has("error")) {
                        errorResult.errorCode = -1;
                        errorResult.errorMessage = null;
                        JSONObject error = errorResult.json.getJSONObject("error");
                        // The code is assigned before the message is read, but a missing "message"
                        // makes getString throw, and the handler below then resets the code to -1.
                        if (error != null && error.has("code")) {
                            errorResult.errorCode = error.getInt("code");
                            errorResult.errorMessage = error.getString("message");
                        }
                    } else {
                        errorResult.errorCode = 0;
                        errorResult.errorMessage = null;
                    }
                } catch (JSONException jsonException) {
                    //warning on exception
                    LogUtils.w(TAG, "warning:", jsonException);
                    // Any JSON failure, including an "error" value that is not an object,
                    // collapses to -1 with no message.
                    errorResult.errorCode = -1;
                    errorResult.errorMessage = null;
                }
            }

            return errorResult;
        }

        private ErrorResult(String rawBody) {
            this.rawBody = rawBody;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getRawBody() {
            return rawBody;
        }

        public JSONObject getJson() {
            return json;
        }

        /**
         * True only for a body that parsed as JSON and carried no "error" key; a null body, a body
         * that is not JSON, or any error object makes it false.
         */
        public boolean isSuccess() {
            return json != null && errorMessage == null && errorCode == 0;
        }
    }
}
