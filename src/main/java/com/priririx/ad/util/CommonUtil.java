/*
 * Gathers the device and network facts an ad request carries: connection state, telephony
 * identifiers, the Wi-Fi MAC address, package name, model and a storage root. The methods are
 * static, share no state and can be called in any order. Only the telephony and Wi-Fi getters
 * catch exceptions, and they route results through nonNull. getPackageName, getModel and
 * getRootFilePath have no guard.
 */
package com.priririx.ad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Device and network facts the ad requests send, as far as the platform gives them; each is ""
 * where the platform refuses it.
 */
public class CommonUtil {

	/**
	 * True only when there is an active network that reports itself connected. A missing
	 * ConnectivityManager or no active network gives false rather than an exception.
	 */
	public static boolean checkNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * The cast may yield null on a device without telephony. The NullPointerException that follows
	 * in a caller is a RuntimeException, so the getters' catch turns it into "".
	 */
	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Without the phone-state permission, getDeviceId may throw SecurityException, a
	 * RuntimeException, which ends as "".
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			return nonNull(telephony(context).getDeviceId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			return nonNull(telephony(context).getSubscriberId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getPhoneNumber(Context context) {
		try {
			return nonNull(telephony(context).getLine1Number());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getMacAddress(Context context) {
		try {
			// The Wi-Fi service is taken from the application context, not the caller's. A null
			// manager or null connection info gives "".
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			return info == null ? "" : nonNull(info.getMacAddress());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/** External storage when mounted, else the app's files dir; ends with a separator. */
	public static String getRootFilePath(Context context) {
		// The trailing separator lets callers append a file name directly.
		File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : context.getFilesDir();
		return root.getAbsolutePath() + File.separator;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
