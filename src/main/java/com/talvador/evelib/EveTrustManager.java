package com.talvador.evelib;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.X509TrustManager;

// Trusts a chain when any of the added trust managers (one per pinned-certificate key store) accepts it.
class EveTrustManager implements X509TrustManager {

    private ArrayList<X509TrustManager> managers = new ArrayList<X509TrustManager>();

    EveTrustManager() {
    }

    void addTrustManager(X509TrustManager manager) {
        managers.add(manager);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        CertificateException last = new CertificateException("no trust manager");
        for (X509TrustManager manager : managers) {
            try {
                manager.checkClientTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                last = e;
            }
        }
        throw last;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        CertificateException last = new CertificateException("no trust manager");
        for (X509TrustManager manager : managers) {
            try {
                manager.checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                last = e;
            }
        }
        throw last;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        ArrayList<X509Certificate> issuers = new ArrayList<X509Certificate>();
        for (X509TrustManager manager : managers) {
            for (X509Certificate cert : manager.getAcceptedIssuers()) {
                issuers.add(cert);
            }
        }
        return issuers.toArray(new X509Certificate[issuers.size()]);
    }
}
