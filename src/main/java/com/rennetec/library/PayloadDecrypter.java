package com.rennetec.library;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a tag's encrypted payload: DES, with the 8-byte key made from the tag id, mixed (XOR) with the
 * application's payload key when one is set.
 */
public class PayloadDecrypter {
    private final byte[] key;

    public PayloadDecrypter(byte[] tagKey, String payloadKey) {
        key = tagKey.clone();
        if (payloadKey != null && payloadKey.length() > 0) {
            byte[] appKey = payloadKey.getBytes(Charset.forName("UTF-8"));
            for (int i = 0; i < key.length; i++) {
                key[i] ^= appKey[i % appKey.length];
            }
        }
    }

    public String decrypt(byte[] payload) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        return new String(cipher.doFinal(payload), Charset.forName("UTF-8"));
    }
}
