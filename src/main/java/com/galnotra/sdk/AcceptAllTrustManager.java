/*
 * X509 trust manager that wraps the platform's default trust manager, which is loaded once per
 * instance. Server chains and the accepted-issuer list go to that delegate, and its certificate
 * failures are rethrown as unchecked exceptions.
 */
package com.galnotra.sdk;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class AcceptAllTrustManager implements X509TrustManager {

    final HttpsEngine owner;

    private final X509TrustManager platformTrustManager;

    AcceptAllTrustManager(HttpsEngine outer) {
        owner = outer;
        platformTrustManager = loadPlatformTrustManager();
    }

    /**
     * A null KeyStore makes the factory use the platform's default trust store. The first
     * X509TrustManager among the returned managers is used. A factory error, or no such manager,
     * becomes IllegalStateException, so the constructor fails.
     */
    private static X509TrustManager loadPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // do nothing
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            platformTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // This override declares no checked exception, so a rejected chain is rethrown as
            // IllegalArgumentException with the CertificateException as its cause.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }

}
