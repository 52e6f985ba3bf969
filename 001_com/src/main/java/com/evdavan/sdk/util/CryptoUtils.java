/*
 * Encrypts a UTF-8 string with AES in ECB mode with PKCS5 padding. Any cipher error is rethrown as
 * IllegalArgumentException, including a key whose UTF-8 length is not 16, 24 or 32 bytes.
 */
package com.evdavan.sdk.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录凭据加密：AES/ECB/PKCS5Padding，密钥为key16的UTF-8字节；调用方再做Base64。
 */
public final class CryptoUtils {

	public static byte[] encrypt(String plain, String key16) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16.getBytes(StandardCharsets.UTF_8), "AES"));
			return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
