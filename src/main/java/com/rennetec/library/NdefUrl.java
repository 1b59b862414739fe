package com.rennetec.library;

import android.net.Uri;

/**
 * The URL carried by an NFC tag's NDEF record.
 */
public class NdefUrl {
    private final Uri uri;

    NdefUrl(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
