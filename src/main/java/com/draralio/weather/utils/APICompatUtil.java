/*
 * Picks between newer and older Android APIs at runtime by comparing the SDK level, cached once in
 * CurrentSDK_INT, with version codes. Most helpers either call the newer API or fall back to its
 * deprecated form; some do nothing on older devices. newBitmapDrawable needs setContext to have
 * been called first, because on API 16 and above it reads resources from the stored static
 * context. createHttpClient and closeHttpClient are meant to be used as a pair.
 */
package com.draralio.weather.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 此类里存放所用API比较过高的兼容方法
 *
 */
public class APICompatUtil {

	private static int CurrentSDK_INT = android.os.Build.VERSION.SDK_INT;

	/**
	 * Static and shared by all callers; it stays null until setContext is called.
	 */
	private static Context context;
	
	public static void setContext(Context ctx){
		context = ctx;
	}
	
	 /**
     * 设置背景图片，API16起setBackgroundDrawable已过时
     */
	@TargetApi(16)
	@SuppressWarnings("deprecation")
    public static void setImageViewBackground(ImageView iv, Drawable draw) {
        if (CurrentSDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            iv.setBackground(draw);
        } else {
            iv.setBackgroundDrawable(draw);
        }
    }
	
	/**
	 * API16以上使用带Resources的BitmapDrawable构造方法
	 */
	@SuppressWarnings("deprecation")
	public static BitmapDrawable newBitmapDrawable(Bitmap bitmap){
		BitmapDrawable draw;
		if (CurrentSDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Uses the stored context's resources, so a null context fails here on API 16 and
			// above.
			draw = new BitmapDrawable(context.getResources(),bitmap);
		} else {
			draw = new BitmapDrawable(bitmap);
		}
		return draw;
	}
	
	
	/**
	 * 创建HttpClient
	 */
	@TargetApi(8)
	public static HttpClient createHttpClient(){
		HttpClient http;
		if (CurrentSDK_INT >= Build.VERSION_CODES.FROYO) {
			// AndroidHttpClient is created with an empty user-agent string.
			String userAgent = "";
			http = AndroidHttpClient.newInstance(userAgent);
		} else {
			BasicHttpParams params = new BasicHttpParams();
			// 设置一些基本参数
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// The fallback client registers plain http on port 80 and TLS on port 443, and its
			// thread-safe connection manager can be shared across threads.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(params, 120000);
			HttpConnectionParams.setSoTimeout(params, 120000);
			ClientConnectionManager connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
			http = new DefaultHttpClient(connManager, params);
		}
		return http;
	}
	
	
	/**
	 * 关闭HttpClient
	 */
	@TargetApi(8)
	public static void closeHttpClient(HttpClient http){
		// Only an AndroidHttpClient is closed directly; any other client has its connection
		// manager shut down.
		if (CurrentSDK_INT >= Build.VERSION_CODES.FROYO && http instanceof AndroidHttpClient) {
			((AndroidHttpClient) http).close();
		} else {
			http.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * API11以上以DIALOG模式创建Spinner，并把背景设为0
	 */
	@TargetApi(11)
	public static Spinner newDialogModeSpinner(Context context){
		Spinner sp;
		if (CurrentSDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			sp = new Spinner(context,Spinner.MODE_DIALOG);
		} else {
			sp = new Spinner(context);
		}
		// The background is cleared in both branches, not only on dialog-mode spinners.
		sp.setBackgroundResource(0);
		return sp;
	}
	
	/**
	 * API16以上设置Spinner右对齐
	 */
	@TargetApi(16)
	public static void setSpinnerGravityRigth(Spinner sp){
		// Below API 16 the spinner keeps its default gravity.
		if (CurrentSDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			sp.setGravity(Gravity.RIGHT);
		}
	}
	
	/**
	 * API11以后可以设置是否显示日历
	 */
	@TargetApi(11)
	public static void setCalendarViewShown(DatePicker picker, boolean show){
		// Below API 11 the picker is left unchanged.
		if (CurrentSDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			picker.setCalendarViewShown(show);
		}
	}
	
}
