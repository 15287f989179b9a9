/*
 * Hands out AES Cipher objects built from one process-wide key that is created on first use;
 * callers pass ENCRYPT_MODE or DECRYPT_MODE to createCipher, and any setup failure is rethrown
 * unchecked.
 */
package com.draralio.weather.net.io;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESKeyMgr {
	
	private static SecretKey key;
	private static String keyString = "REPLACE_WITH_KEY";
	private static String ALGORITHM = "AES";
	public static int ENCRYPT_MODE = Cipher.ENCRYPT_MODE;
	public static int DECRYPT_MODE = Cipher.DECRYPT_MODE;
	
	/**
	 * Synchronized so that concurrent first calls create the key only once.
	 */
	private static synchronized Key getKey() {
		if(key != null) {
			return key;
		}
		key = new SecretKeySpec(keyString.getBytes(), ALGORITHM);
		return key;
	}
	
	public static Cipher createCipher(int cipherMode) {
		try {
		    Cipher cipher = Cipher.getInstance(ALGORITHM);
		    cipher.init(cipherMode, getKey());
		    return cipher;
		}catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

}
