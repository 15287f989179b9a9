package com.priririx.ad.net;

import com.priririx.ad.util.MWLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into the bean's folder and name. While it runs the bytes go to a temporary
 * file beside it (tempFileName), renamed to the name once the download is whole. bStop turns true
 * when the thread ends, bDownOK when the file is there.
 */
public class SiteFileFetch extends Thread {

	private static final String TAG = "SiteFileFetch";

	private final SiteInfoBean bean;
	public volatile boolean bStop = false;
	public volatile boolean bDownOK = false;
	private volatile boolean stopRequested = false;

	public SiteFileFetch(SiteInfoBean bean) {
		this.bean = bean;
	}

	/** The file a download in progress writes to. */
	public static String tempFileName(String fileName) {
		return fileName + ".tmp";
	}

	@Override
	public void run() {
		File dir = new File(bean.getFilePath());
		File target = new File(dir, bean.getFileName());
		File temp = new File(dir, tempFileName(bean.getFileName()));
		HttpURLConnection con = null;
		try {
			dir.mkdirs();
			con = (HttpURLConnection) new URL(bean.getSiteURL()).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				MWLog.writeLog(TAG, "HTTP " + code + " " + bean.getSiteURL());
				return;
			}
			long expected = con.getContentLengthLong();
			long got = 0;
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				for (int n; !stopRequested && (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
					got += n;
				}
			} finally {
				out.close();
				in.close();
			}
			if (!stopRequested && (expected < 0 || got == expected) && temp.renameTo(target)) {
				bDownOK = true;
			}
		} catch (Exception e) {
			MWLog.writeLog(TAG, "下载异常：" + e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
			temp.delete();
			bStop = true;
		}
	}

	/** Asks the download to stop; what was fetched so far is dropped. */
	public void siteStop() {
		stopRequested = true;
	}
}
