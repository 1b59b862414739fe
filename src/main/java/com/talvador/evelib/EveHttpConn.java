/*
 * Runs HTTP and HTTPS requests on a thread pool and hands results back through a queue that
 * callers poll. request packs its arguments into an EveHttpReq and submits an HttpTask. The task
 * performs the call, turns every outcome into an EveHttpResp tagged with the request guid, and
 * queues it. enableCertificates builds a key store and TLS context from the collected certificate
 * bytes. Tasks use that context in unsafe mode, or enableCertificatesGlobal installs it for all
 * HTTPS connections.
 */
package com.talvador.evelib;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EveHttpConn {

    /**
     * Created by the first enableCertificates call and reused afterwards, so certificates from
     * later calls land in the same store.
     */
    private static KeyStore sKeyStore = null;
    private static SSLContext sContext = null;

    private static EveTrustManager sTrustManager = null;

    private static ArrayList<String> sWhiteList = new ArrayList<String>();
    private static ArrayList<byte[]> sCertificates = new ArrayList<byte[]>();
    private static EveTLSSocketFactory tlsFactory = null;

    private static boolean unsafeMode = false;

    private static ExecutorService pool = null;
    /**
     * Unbounded, so put in a task never waits; responses are queued in completion order, not
     * request order.
     */
    private static LinkedBlockingQueue<EveHttpResp> respQ = new LinkedBlockingQueue<EveHttpResp>();

    /**
     * Clamps the pool size to 1..4: 0 or a negative value gives one thread, 10 gives four.
     */
    private static void start(int size) {
        if (size <= 0) {
            size = 1;
        }
        if (size > 4) {
            size = 4;
        }
        try {
            pool = Executors.newFixedThreadPool(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void shutdown() {
        if (pool != null) {
            try {
                pool.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pool = null;
        }
    }

    /**
     * Added bytes take effect only at the next enableCertificates call, which reprocesses every
     * entry in the list.
     */
    public static void addCertificate(byte[] cert) {
        EveHttpConn.sCertificates.add(cert);
    }

    public static void addHostToWhiteList(String host) {
        EveHttpConn.sWhiteList.add(host);
    }

    public static void setUnsafeMode(boolean isUnsafe) {
        EveHttpConn.unsafeMode = isUnsafe;
    }

    public static boolean getUnsafeMode() {
        return EveHttpConn.unsafeMode;
    }

    /**
     * Returns at once without a result; the outcome arrives later from response as an EveHttpResp
     * whose reqGuid equals guid. Keep-alive is always requested.
     */
    public static void request(
        String guid,
        String url,
        String method,
        String contentType,
        byte[] body,
        int timeout,
        boolean isGzip
    ) {

        EveHttpReq req = new EveHttpReq();
        req.guid = guid;
        req.method = method;
        req.url = url;
        req.bodyType = contentType;
        req.body = body;
        req.timeout = timeout;
        req.gzip = isGzip;
        req.keepAlive = true;

        // If submission throws, the error is only printed and no response with this guid is ever
        // queued.
        try {
            pool.submit(new HttpTask(req));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static EveHttpResp response() {
        EveHttpResp resp = null;
        try {
            // poll does not wait: it returns null when no task has finished, so callers must ask
            // again later.
            resp = EveHttpConn.respQ.poll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Returns 0 on success or when no certificates were added. A negative code names the failure:
     * -10 missing algorithm, -11 context setup, -12 key store, -13 certificate parsing, -14 I/O.
     * Any other Throwable is swallowed and also returns 0.
     */
    public static int enableCertificates() {
        int rv = 0;
        if (EveHttpConn.sCertificates.size() <= 0) {
            return rv;
        }

        Object[] certs = EveHttpConn.sCertificates.toArray();
        try {
            if (EveHttpConn.sKeyStore == null) {
                KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
                keystore.load(null, null);
                EveHttpConn.sKeyStore = keystore;
            }

            for (int i = 0; i < certs.length; i++) {
                byte[] item = (byte[]) certs[i];
                Certificate ca = EveHttpConn.readCertificate(item);
                // The alias comes from the SHA-256 digest of the certificate bytes, so adding the
                // same certificate twice replaces one entry instead of creating two.
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                sha256.update(item);
                String sha256Str = new String(sha256.digest());
                EveHttpConn.sKeyStore.setCertificateEntry("ca"+sha256Str, ca);
            }

            // The factory is initialised from the whole key store, so its managers cover
            // certificates from this and earlier calls.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(EveHttpConn.sKeyStore);

            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            EveTrustManager tm = new EveTrustManager();
            for (int i = 0; i < trustManagers.length; i++) {
                TrustManager item = trustManagers[i];
                if (item instanceof X509TrustManager) {
                    tm.addTrustManager((X509TrustManager)item);
                }
            }
            EveHttpConn.sTrustManager = tm;

            // The new context replaces any earlier one that tasks use in unsafe mode.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{tm}, null);
            EveHttpConn.sContext = context;
            EveHttpConn.tlsFactory = new EveTLSSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            rv = -10;
            e.printStackTrace();
        } catch (KeyManagementException e) {
            rv = -11;
            e.printStackTrace();
        } catch (KeyStoreException e) {
            rv = -12;
            e.printStackTrace();
        } catch (CertificateException e) {
            rv = -13;
            e.printStackTrace();
        } catch (IOException e) {
            rv = -14;
            e.printStackTrace();
        } catch (Throwable e) {
            rv = 0;
        }

        return rv;
    }

    public static int enableCertificatesGlobal() {
        System.out.println("enable certs globally");
        int rv = enableCertificates();
        // The process-wide default factory changes only when enableCertificates returns 0; HTTPS
        // connections that get no factory of their own then use this context.
        if (rv == 0) {
            HttpsURLConnection.setDefaultSSLSocketFactory(EveHttpConn.sContext.getSocketFactory());
        }
        return rv;
    }

    /**
     * Parses one X.509 certificate; malformed bytes raise CertificateException to the caller.
     */
    private static Certificate readCertificate(byte[] item) throws CertificateException {
        InputStream cert = new BufferedInputStream(
                new ByteArrayInputStream(item));
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        Certificate ca = certFactory.generateCertificate(cert);
        try {cert.close();} catch (IOException e) {}
        return ca;
    }

    static class HttpTask implements Runnable {

        private EveHttpReq req = null;

        public HttpTask(EveHttpReq req) {
            this.req = req;
        }

        @Override
        public void run() {
            if (req == null) {
                return;
            }
            EveHttpResp resp = this.request(req);
            try {
                // Each non-null request leads to exactly one queued response, whatever the outcome
                // of the call.
                EveHttpConn.respQ.put(resp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private EveHttpResp request(EveHttpReq req) {
            HttpURLConnection connection = null;
            EveHttpResp resp = new EveHttpResp();
            resp.reqGuid = req.guid;

            try {
                URL url = new URL(req.url);
                // Only the exact protocol "http" gets a plain connection. Every other scheme is
                // cast to HttpsURLConnection, and a scheme that does not open one throws, which is
                // reported as statusCode -1.
                if (url.getProtocol().equals("http")) {
                    connection = (HttpURLConnection)url.openConnection();
                } else {
                    // In unsafe mode the connection gets the verifier from EveHostVerifier and,
                    // once enableCertificates has built a context, that context's socket factory;
                    // otherwise the platform defaults apply.
                    if (EveHttpConn.unsafeMode) {
                        HttpsURLConnection connTmp = (HttpsURLConnection)url.openConnection();
                        connTmp.setHostnameVerifier(EveHostVerifier.createHostnameVerifier());
                        if (EveHttpConn.sContext != null) {
                            connTmp.setSSLSocketFactory(EveHttpConn.sContext.getSocketFactory());
                        }
                        connection= connTmp;
                    } else {
                        connection = (HttpsURLConnection)url.openConnection();
                    }
                }

                connection.setRequestMethod(req.method);
                connection.setUseCaches(false);
                // The same timeout in milliseconds covers connecting and each read; 0 means no
                // limit for HttpURLConnection.
                connection.setConnectTimeout(req.timeout);
                connection.setReadTimeout(req.timeout);
                if (req.keepAlive) {
                    connection.setRequestProperty("Connection", "Keep-Alive");
                }
                if (req.gzip) {
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                } else {
                    connection.setRequestProperty("Accept-Encoding", "identity");
                }
                // A body is sent only when it is non-null and non-empty; otherwise connect opens
                // the connection with no body.
                if (req.body != null && req.body.length > 0) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", req.bodyType);
                    connection.setRequestProperty("Content-Length", String.valueOf(req.body.length));
                    OutputStream wr = connection.getOutputStream();
                    wr.write(req.body);
                    wr.flush();
                    wr.close();
                } else {
                    connection.connect();
                }

                int statusCode = connection.getResponseCode();
                // Only 200 counts as success. Any other code, including other 2xx codes, gives
                // statusCode -3 with the HTTP code kept and no body.
                if (statusCode == 200) {
                    InputStream is = null;
                    // Decompresses only when the server labels the body gzip, so a plain reply to
                    // a gzip request is read as is.
                    if ("gzip".equals(connection.getContentEncoding())) {
                        is = new GZIPInputStream(connection.getInputStream());
                    } else {
                        is = connection.getInputStream();
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[BUF_SIZE];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    byte[] body = baos.toByteArray();
                    baos.close();
                    is.close();
                    resp.statusCode = 0;
                    resp.statusMsg = "OK";
                    resp.httpStatusCode = 200;
                    resp.body = body;
                } else {
                    resp.statusCode = -3;
                    resp.statusMsg = "Http Status Code:" + statusCode;
                    resp.httpStatusCode = statusCode;
                }
            } catch (SocketTimeoutException e) {
                resp.statusCode = -2;
                resp.statusMsg = "SocketTimeoutException:" + e.getMessage();
                e.printStackTrace();
            } catch (IOException e) {
                resp.statusCode = -2;
                resp.statusMsg = "IOException:" + e.getMessage();
                e.printStackTrace();
            } catch (Exception e) {
                resp.statusCode = -1;
                resp.statusMsg = "Exception:" + e.getMessage();
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return resp;
        }

        /**
         * 512 * 512 = 262144 bytes per read call; larger bodies take several passes.
         */
        private static final int BUF_SIZE = 512 * 512;
    }
}
