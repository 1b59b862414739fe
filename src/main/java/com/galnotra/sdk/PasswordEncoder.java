package com.galnotra.sdk;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 登录密码加密：请求参数pass为密码的MD5（小写十六进制）
 */
public final class PasswordEncoder {

    private PasswordEncoder() {
    }

    public static String encode(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
