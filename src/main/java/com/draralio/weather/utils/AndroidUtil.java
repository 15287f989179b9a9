/*
 * Bundles device and app helpers: a singleton reporting package version details once init has run,
 * plus static helpers for external storage paths, dp/px conversion, WebView setup, and bitmap
 * decoding and saving. Storage helpers check whether external storage is mounted and either return
 * null or fall back to internal storage. getVersionName and getVersionCode need init to have
 * succeeded first; otherwise packageInfo is null.
 */
package com.draralio.weather.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 储存一些常用工具<br>
 * 
 */
public class AndroidUtil {

	private static Logger logger = Logger.getLogger(AndroidUtil.class);
	public static AndroidUtil instance = new AndroidUtil();
	private Context context;
	private PackageInfo packageInfo;

	public void init(Context context) {
		this.context = context;
		try {
			// Looks up this app's own package, so NameNotFoundException is only logged.
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			logger.error("不应该出现的异常", e);
		}
	}

	public static File getSDPath(){ 		 
		File sdDir = null; 		 
		// Returns null unless the external storage state is exactly MEDIA_MOUNTED.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir; 		 
	}

	public String getVersionName() {
		return packageInfo.versionName;
	}

	public int getVersionCode() {
		return packageInfo.versionCode;
	}

	private AndroidUtil() {
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest. For example, 3 dp at density 1.5 gives
		// 4.5 + 0.5, which becomes 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// For example, 5 px at density 1.5 gives 3.33 + 0.5, which becomes 3 dp.
		return (int) (pxValue / scale + 0.5f);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public static void setupWebView(WebView webView){
		 // 设置是否显示缩放工具
		 webView.getSettings().setBuiltInZoomControls(false);
		 // 隐藏垂直滚动条
		 webView.setVerticalScrollBarEnabled(false);
		 // 隐藏水平滚动条
		 webView.setHorizontalScrollBarEnabled(false);
		 // 允许加载网络图片
		 webView.getSettings().setBlockNetworkImage(false);
		 // 启用JavaScript(Android默认禁止JS执行)
		 webView.getSettings().setJavaScriptEnabled(true);
		 // 设置是否保存Cookie
		 CookieManager.getInstance().setAcceptCookie(true);
		 //设置默认的页面WebViewClient
		 webView.setWebViewClient(client);
	}
	/**
	 * Returning false lets the WebView load every clicked link itself instead of handing it off.
	 * One static client is shared by all set-up views.
	 */
	private static WebViewClient client = new WebViewClient(){

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	
	};
	
	/**
	 * 解码图片<br>
	 */
	public static Bitmap decodeBitmap(File file) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			// Returns null if the file cannot be opened or decoded; the stream is closed in every
			// case.
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			logger.error("解码图片异常", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}
	
	public static File getLocalCacheFile(String name){
		// When getSDPath returns null, File treats the child as a path on its own, relative to the
		// working directory. mkdirs' result is not checked.
		final File file = new File(AndroidUtil.getSDPath(),"com.draralio.weather/images/");
		if(!file.exists()){
			file.mkdirs();
		}
		File cachefile = new File(file,name);
		return cachefile;
	}

	public static String saveShareBitmap(Context context,Bitmap bmp){
		String sharepath = null;
		try {
			File file = new File(AndroidUtil.getSDPath(),"com.draralio.weather");
			file.mkdirs();
			File pf = new File(file, "share.png");

			// Overwrites any earlier share.png. PNG is lossless, so the quality value 100 does not
			// affect output.
			FileOutputStream fos = new FileOutputStream(pf, false);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			sharepath = pf.getAbsolutePath();
		}catch (Exception e){

		}
		// Null signals that saving failed for any reason, since every exception is swallowed.
		return sharepath;
	}
	/**
	 * 检测SD卡
	 */
	public static boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 *
	 * 得到文件根目录
	 * @param context
	 */
	public static String getRootFilePath(Context context) {
		// Both branches end with a separator, so callers can append a file name directly.
		return hasSDCard() ? Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator : context.getFilesDir().getAbsolutePath() + File.separator;
	}

	/**
	 *
	 * 得到资源下载目录
	 * @param context
	 */
	public static String getDownloadPath(Context context) {
		// Appends CommonConfig.downloadDir to the same root that getRootFilePath chooses.
		return hasSDCard() ? Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + CommonConfig.downloadDir : context.getFilesDir().getAbsolutePath() + File.separator +CommonConfig.downloadDir;
	}
}
