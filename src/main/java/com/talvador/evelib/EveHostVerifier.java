/*
 * Supplies a host name verifier whose check returns true for every host name and session without
 * inspecting either.
 */
package com.talvador.evelib;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;


public class EveHostVerifier {

    public static HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            public boolean verify(String urlHostName, SSLSession session) {
                return true;
            }
        };
    }

}
