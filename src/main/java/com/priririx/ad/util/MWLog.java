/*
 * Writes each message at info level under the caller's tag.
 */
package com.priririx.ad.util;

import android.util.Log;

/**
 * The downloader's log.
 */
public class MWLog {
	public static void writeLog(String tag, String msg) {
		Log.i(tag, msg);
	}
}
