/*
 * Wraps android.util.Log with a tag fixed per class through getLogger, formatting messages
 * printf-style only when arguments are given. The static createCrashLogWriter opens crash.log for
 * appending in UTF-8, independent of any Logger.
 */
package com.draralio.weather.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logs through android.util.Log under the simple name of the owning class.
 */
public class Logger {

	public static final String CrashLogFileName = "crash.log";

	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(Class<?> cla) {
		return new Logger(cla.getSimpleName());
	}

	public void info(String msg, Object... args) {
		Log.i(tag, format(msg, args));
	}

	public void debug(String msg, Object... args) {
		Log.d(tag, format(msg, args));
	}

	public void error(String msg, Object... args) {
		Log.e(tag, format(msg, args));
	}

	public void error(String msg, Throwable e) {
		StringWriter sw = new StringWriter();
		if (e != null) {
			e.printStackTrace(new PrintWriter(sw));
		}
		Log.e(tag, msg + "\n" + sw);
	}

	private static String format(String msg, Object... args) {
		// With no arguments the message goes out as is, so a stray % in it cannot make
		// String.format throw.
		return args == null || args.length == 0 ? msg : String.format(msg, args);
	}

	/**
	 * Appends to crash.log in the app's files dir; falls back to the error log when the file
	 * cannot be opened.
	 */
	public static PrintWriter createCrashLogWriter(Context context) {
		try {
			File file = new File(context.getFilesDir(), CrashLogFileName);
			return new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
		} catch (Exception e) {
			// The fallback collects writes in a buffer nothing reads and only logs on close, so
			// callers write and close it the same way either way.
			return new PrintWriter(new StringWriter()) {
				@Override
				public void close() {
					Log.e("CrashLog", "crash log not writable");
					super.close();
				}
			};
		}
	}
}
