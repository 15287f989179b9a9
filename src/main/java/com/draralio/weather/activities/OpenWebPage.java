/*
 * Shows a web page: once the views are bound, afterViews configures the WebView and loads the URL
 * from the "WebUrl" intent extra, and the back control finishes the activity.
 */
package com.draralio.weather.activities;

import android.webkit.WebView;

import com.draralio.weather.R;
import com.draralio.weather.utils.AndroidUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 网页: opens the URL given as "WebUrl" in a WebView.
 */
@EActivity(R.layout.web_page)
public class OpenWebPage extends BaseActivity {

	/**
	 * Intent extra key the caller must set for a page to load.
	 */
	public static final String Extra_WebUrl = "WebUrl";

	@ViewById(R.id.webView)
	WebView webView;

	@AfterViews
	protected void afterViews() {
		// Configured before loadUrl so the settings apply to the first page load.
		AndroidUtil.setupWebView(webView);
		String url = getIntent().getStringExtra(Extra_WebUrl);
		// Without the extra, nothing is loaded and the WebView stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Click(R.id.webview_go_back)
	public void goBack() {
		finish();
	}
}
