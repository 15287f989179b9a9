/*
 * Installs itself as the process-wide handler for uncaught exceptions, writes a crash report to
 * the writer that Logger supplies, and then passes the exception to the handler that was installed
 * before. init must run first, because the handler reads the context it stores.
 */
package com.draralio.weather;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.draralio.weather.utils.LangUtil;
import com.draralio.weather.utils.Logger;

import java.io.PrintWriter;
import java.util.Date;

public class CrashLog implements Thread.UncaughtExceptionHandler {

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Keeps the previous default handler before replacing it, so that crashes still reach that
	 * handler afterwards.
	 */
	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		PackageManager pm = context.getPackageManager();
		// Stays 0 if the package lookup throws NameNotFoundException, so the report is still
		// written.
		int versionCode = 0;
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		PrintWriter out = Logger.createCrashLogWriter(context);
		out.println("==Begin==");
		out.println("DateTime:" + LangUtil.formatDateTime(new Date()));
		out.println("Varsion:" + Env.editionId);
		out.println("PlatformId:" + Env.PlatformId);
		out.println("VersionCode:" + versionCode);
		out.println("BuildInfo:" + Env.BuildInfo);
		out.println(String.format("MODEL:%s,Release:%s,SDK_INT:%s",
				Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
		out.println("NetWorkType:" + tm.getNetworkType());
		out.println("=========================");
		// The stack trace sits between the header block and the end marker, so each report has the
		// same frame.
		ex.printStackTrace(out);
		out.println("==End==");
		// The report is flushed and closed before delegating, so it is written out before the
		// previous handler runs.
		out.flush();
		out.close();
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
