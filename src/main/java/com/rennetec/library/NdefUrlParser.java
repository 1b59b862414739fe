package com.rennetec.library;

import android.nfc.NdefRecord;

/**
 * Reads URL records (well-known URI records and absolute URI records) of NFC tags.
 */
public final class NdefUrlParser {
    private NdefUrlParser() {
    }

    public static boolean isUrl(NdefRecord record) {
        return record.toUri() != null;
    }

    public static NdefUrl parse(NdefRecord record) {
        return new NdefUrl(record.toUri());
    }
}
