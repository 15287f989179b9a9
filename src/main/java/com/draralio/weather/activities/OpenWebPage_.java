/*
 * Fills in OpenWebPage's WebView and wires the go-back view to goBack. onCreate registers this
 * instance on its own notifier while that notifier is current, then restores the previous notifier
 * and sets the web_page layout. Setting the layout runs onViewChanged, which binds the WebView
 * before afterViews loads the URL.
 */
package com.draralio.weather.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import com.draralio.weather.MyApp_;
import com.draralio.weather.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets the web page layout, binds the WebView and wires the back button.
 */
public final class OpenWebPage_ extends OpenWebPage implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap precedes init_ because registerOnViewChangedListener adds to the current static
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the restore; this call leads to onViewChanged and so to the page load in
        // afterViews.
        setContentView(R.layout.web_page);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.application = MyApp_.getInstance();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Must be bound before afterViews, which configures and loads into this WebView.
        this.webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        View view_webview_go_back = hasViews.internalFindViewById(R.id.webview_go_back);
        // Wired only when the layout has this view; a tap finishes the activity through goBack.
        if (view_webview_go_back != null) {
            view_webview_go_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpenWebPage_.this.goBack();
                }
            });
        }
        // Called last, so the WebView field is set when the URL is loaded.
        afterViews();
    }
}
