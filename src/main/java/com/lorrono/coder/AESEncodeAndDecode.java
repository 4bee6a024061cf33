package com.lorrono.coder;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a fixed 16-byte key; cipher text travels as standard Base64.
 */
public class AESEncodeAndDecode {
	private static final String KEY = "elnoliaSongKey16";

	/**
	 * Base64 cipher text to the UTF-8 plain text; "" when it cannot be decoded or decrypted.
	 */
	public static String decrypt(String data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("US-ASCII"), "AES"));
			return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
