/*
 * Shows one news article in a WebView, using the URL and title passed as intent extras. afterViews
 * configures the WebView, sets the cookie, loads the page and starts a background download of the
 * share image. doShare hands the title, the URL and the saved image path to the base class's
 * share. onDestroy releases the bitmap and tears down the WebView.
 */
package com.draralio.weather.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.draralio.weather.Env;
import com.draralio.weather.R;
import com.draralio.weather.net.Client;
import com.draralio.weather.utils.AndroidUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description: 新闻详情
 */
@EActivity(R.layout.news_detail)
public class NewsDetail extends WithTitleActivity {
	public static final String Extra_NewsUrl = "NewsUrl";
	public static final String Extra_NewsTitle = "NewsTitle";
	/**
	 * The value is an image URL, downloaded and saved so that it can be shared.
	 */
	public static final String Extra_ShareBitmap = "ShareBitmap";

	@ViewById(R.id.news_detail_view)
	WebView webview;

	@ViewById(R.id.news_webview_container)
	LinearLayout webview_container;

	private String url;
	private String newsTitle;
	private Bitmap shareBmp;
	private String shareBmpPath;
	/**
	 * Set by doShare; once it is true, a download that finishes late skips decoding and saving the
	 * image.
	 */
	private boolean shared = false;

	@Override
	protected void onCreate(Bundle onSavedInstance) {
		super.onCreate(onSavedInstance);
		// Logs an analytics event each time the activity is created.
		MobclickAgent.onEvent(this, "calendar_news_detail");
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	protected void afterViews() {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.getSettings().setUseWideViewPort(true);

        // Pages that declare no charset are decoded as GBK.
        webview.getSettings().setDefaultTextEncodingName("GBK");
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.getSettings().setDomStorageEnabled(false);
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setAppCacheEnabled(false);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Opens links inside this WebView instead of handing them off; returning true
				// marks the load as handled.
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Fires asynchronously whenever a page reports its title, so the page's title
				// replaces the one taken from the extra.
				setTitle(title);
			}
		});

		// Runs before loadUrl, so the first request already carries the cookie.
		initCookies();

		Intent it = getIntent();
		url = it.getStringExtra(Extra_NewsUrl);
		if (url != null) {
			webview.loadUrl(url);
		}

		newsTitle = it.getStringExtra(Extra_NewsTitle);
		if (newsTitle != null)
			setTitle(newsTitle);

		String bmpUrl = it.getStringExtra(Extra_ShareBitmap);
		logger.info("share_img:" + bmpUrl);
		if (bmpUrl != null && bmpUrl.length() > 0) {
			downloadShareBitmap(bmpUrl);
		}
	}

	@Background
	protected void downloadShareBitmap(String url) {
		// The file name is the last path segment, so ".../a/b.jpg" gives "b.jpg", with backslashes
		// turned into '_'.
		int pos = url.lastIndexOf('/');
		String name = url.substring(pos + 1);
		name = name.replace('\\', '_');
		// An empty name, ".", or ".." is rejected, so the cache file never gets an empty or
		// directory-like name.
		if (name.length() == 0 || name.equals(".") || name.equals("..")) {
			return;
		}
		File file = AndroidUtil.getLocalCacheFile(name);
		Client.downloadBitmap(url, file);
		if (!shared) {
			shareBmp = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (shareBmp != null) {
				// Keeps only the saved copy's path for sharing and recycles the decoded bitmap
				// right away.
				shareBmpPath = AndroidUtil.saveShareBitmap(this, shareBmp);
				shareBmp.recycle();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void initCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Session cookies are cleared before the identifying cookie is set.
		cookieManager.removeSessionCookie();
		cookieManager.setCookie("news.example", "wnl_uuid=" + Env.PushUUID + "; domain=news.example; path=/");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shareBmp != null) {
			shareBmp.recycle();
			shareBmp = null;
		}
		if (webview != null) {
			try {
				// Detaches the WebView from its container before destroying it; any exception is
				// ignored so that teardown can continue.
				webview_container.removeView(webview);
				webview.removeAllViews();
				webview.clearCache(true);
				webview.clearHistory();
				webview.destroy();
			} catch (Exception e) {
			}
		}
	}

	@Click(R.id.news_detail_share)
	protected void doShare() {
		// shareBmpPath is still null if the download has not finished or produced no image.
		super.doShare(newsTitle, url, shareBmpPath);
		shared = true;
	}
}
