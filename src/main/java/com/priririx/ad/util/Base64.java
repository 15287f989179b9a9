package com.priririx.ad.util;

/**
 * The ad protocol's Base64, on top of android.util.Base64.
 */
public class Base64
{
	public static String encodebyte(byte[] data)
	{
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/** Empty for text that is not Base64. */
	public static byte[] decode(char[] data)
	{
		try
		{
			return android.util.Base64.decode(new String(data), android.util.Base64.DEFAULT);
		}
		catch (IllegalArgumentException e)
		{
			return new byte[0];
		}
	}
}
