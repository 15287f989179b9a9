/*
 * Fills the dialog passed in, not this one, with the web_dialog layout. It then wires that
 * dialog's WebView, progress bar and close button, loads the URL and shows the dialog.
 */
package com.priririx.ad.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.priririx.ad.R;

/**
 * A dialog with a WebView that loads an ad's page, a progress bar while it loads, and a close button.
 */
public class WebDialog extends Dialog
{
	public WebDialog(Context context, int theme)
	{
		super(context, theme);
	}

	/**
	 * Views are looked up on the dialog argument after its layout is set. That dialog's layout
	 * must provide mProgress, web_view and close_dialog.
	 */
	public void showWebDialog(final Dialog dialog, String url)
	{
		dialog.setContentView(R.layout.web_dialog);
		final ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.mProgress);
		WebView web = (WebView) dialog.findViewById(R.id.web_view);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		web.setWebViewClient(new WebViewClient());
		web.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				progress.setProgress(newProgress);
				// The bar hides once progress reaches 100 and shows again when a later load
				// reports less.
				progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		dialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		web.loadUrl(url);
		dialog.show();
	}
}
