package com.app.clmandroid.businesslogiclayer;

/**
 * Base64 text of bytes, as the web services put it into request paths: the standard alphabet with
 * "=" padding and no line breaks.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
