package com.priririx.ad.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ad protocol's cipher: DES in ECB mode with PKCS5 padding under an 8-byte key.
 */
public class DesPlus
{
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static byte[] run(int mode, byte[] data, String key) throws Exception
	{
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(UTF8), "DES"));
		return cipher.doFinal(data);
	}

	public static byte[] encrypt(byte[] data, String key) throws Exception
	{
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	/** "" when the data does not decrypt under the key. */
	public static String decryptToString(byte[] data, String key)
	{
		try
		{
			return new String(run(Cipher.DECRYPT_MODE, data, key), UTF8);
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
