package com.rennetec.library;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads the encrypted payload record that a tag may carry after its URL record: a MIME record of type
 * application/x-proximity-encrypted.
 */
public class TagPayloadParser {
    static final String MIME_TYPE = "application/x-proximity-encrypted";

    private final byte[] payload;

    private TagPayloadParser(byte[] payload) {
        this.payload = payload;
    }

    public static boolean isEncrypted(NdefRecord record) {
        return record.getTnf() == NdefRecord.TNF_MIME_MEDIA
                && Arrays.equals(record.getType(), MIME_TYPE.getBytes(Charset.forName("US-ASCII")));
    }

    public static TagPayloadParser parse(NdefRecord record) {
        return new TagPayloadParser(record.getPayload());
    }

    public byte[] getPayload() {
        return payload;
    }
}
