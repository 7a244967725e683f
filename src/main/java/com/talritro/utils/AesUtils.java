/*
 * Encodes the phone numbers and passwords that requests with "encrypt"="1" carry.
 * Protocol (the server decodes with the same): AES-128, mode ECB, padding PKCS5 (PKCS#7), key =
 * the 16 ASCII bytes of KEY below, input = the UTF-8 bytes of the text, output = standard Base64
 * (RFC 4648 alphabet, with '=' padding, no line breaks).
 */
package com.talritro.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
	public static final String KEY = "TalritroAes2024k";

	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
