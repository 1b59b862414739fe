/*
 * Hostname verifier that hands every check to the platform default verifier, captured once when
 * the class loads; the owning engine reference is stored but verify does not use it.
 */
package com.galnotra.sdk;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class AcceptAllHostnameVerifier implements HostnameVerifier {

    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    final HttpsEngine owner;

    AcceptAllHostnameVerifier(HttpsEngine outer) {
        owner = outer;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }

}
