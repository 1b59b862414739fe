/*
 * Helpers for SHA1WithRSA signatures. They read the Base64 body of a PEM-style key from a raw
 * resource, sign text with a Base64 PKCS#8 private key, and verify a Base64 signature against a
 * Base64 X.509 public key. Text is encoded as UTF-8 before both signing and verifying, so the
 * other side must use the same encoding. Errors are printed and returned as null or false, never
 * thrown.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Pattern;

public final class RsaUtils {

    private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	/**
	 * Returns null when context is null, resId is not positive or reading fails. Otherwise it
	 * returns the trimmed key lines joined with no separator.
	 */
	public static final String readKeyFromResource(Context context, int resId) {
		String result = null;
		if (context != null && resId > 0) {
			BufferedReader reader = null;
			try {
				// Matches header lines such as "-----BEGIN PUBLIC KEY-----", allowing spaces,
				// commas and word characters between BEGIN and KEY.
				Pattern begin = Pattern.compile("-+\\s*BEGIN[\\s,\\w]+KEY\\s*-+");
				Pattern end = Pattern.compile("-+\\s*END[\\s,\\w]+KEY\\s*-+");
				InputStream inputStream = context.getResources().openRawResource(resId);
				reader = new BufferedReader(new InputStreamReader(inputStream));
				String line = null;
				StringBuilder sb = new StringBuilder("");
				while ((line = reader.readLine()) != null) {
					// Header lines are skipped and reading stops at the first footer, so anything
					// after it is ignored; a resource with no markers yields all its lines.
					if (begin.matcher(line).matches()) {
						continue;
					} else if (end.matcher(line).matches()) {
						break;
					} else {
						sb.append(line.trim());
					}
				}
				result = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns false if any argument is null, if the key or signature fails to decode or parse, or
	 * if the check fails.
	 */
	public static boolean verifySignature(final String text, final String publicKey, String signature) {
    	boolean result = false;
    	
    	if (text != null && publicKey != null && signature != null) {
    		try {
    			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
    			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    			PublicKey key = keyFactory.generatePublic(keySpec);
    			
    			Signature verifier = Signature.getInstance(SIGN_ALGORITHMS);
    			verifier.initVerify(key);
    			verifier.update(text.getBytes("utf-8"));
    			result = verifier.verify((Base64.decode(signature, Base64.DEFAULT)));
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return result;
    }

	/**
	 * Returns null if either argument is null or any step of signing throws.
	 */
	public static final String signWithPrivateKey(final String text, final String privateKey) {
    	String result = null;
    	
    	if (text != null && privateKey != null) {
    		try {
    			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
    			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    			PrivateKey key = keyFactory.generatePrivate(keySpec);
    			
    			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
    			signature.initSign(key);
    			signature.update(text.getBytes("utf-8"));
    			
    			byte[] signedData = signature.sign();
    			// Base64.DEFAULT wraps long output and adds a trailing newline, so the returned
    			// signature can contain line breaks.
    			result = new String(Base64.encode(signedData, Base64.DEFAULT), "UTF-8");
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return result;
    }
    
}
