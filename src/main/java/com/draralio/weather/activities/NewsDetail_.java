/*
 * Fills in NewsDetail's title bar fields, WebView and its container, and wires back to goBack and
 * share to doShare. onCreate makes this instance's notifier current while init_ registers the
 * listener, restores the previous notifier and then sets the layout. Setting the layout triggers
 * onViewChanged, which binds the views and ends with afterViews. downloadShareBitmap passes its
 * URL to the parent's download on a BackgroundExecutor thread and returns at once.
 */
package com.draralio.weather.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.MyApp_;
import com.draralio.weather.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets the news detail layout, binds the title bar and the WebView, wires share, and downloads the share image in the background.
 */
public final class NewsDetail_ extends NewsDetail implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must precede init_, since registration goes to the current static notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the restore, so onViewChanged is reached through the instance notifier.
        setContentView(R.layout.news_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate so the parent's onCreate can read it.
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
        // The cast is unchecked; a mismatch fails at the caller's cast, such as the WebView cast
        // below.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.title = ((TextView) hasViews.internalFindViewById(R.id.titlebar_title));
        this.imgContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.titlebar_imgs));
        // Bound together with its container; if either id is absent, that field stays null.
        this.webview = ((WebView) hasViews.internalFindViewById(R.id.news_detail_view));
        this.webview_container = ((LinearLayout) hasViews.internalFindViewById(R.id.news_webview_container));
        View view_titlebar_back = hasViews.internalFindViewById(R.id.titlebar_back);
        if (view_titlebar_back != null) {
            view_titlebar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsDetail_.this.goBack();
                }
            });
        }
        // The share view is wired only if the layout has it; a tap calls doShare on the UI thread.
        View view_news_detail_share = hasViews.internalFindViewById(R.id.news_detail_share);
        if (view_news_detail_share != null) {
            view_news_detail_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsDetail_.this.doShare();
                }
            });
        }
        // Called once the fields and both click handlers are set.
        afterViews();
    }

    /**
     * url is final so the anonymous task can capture it for the later background run.
     */
    @Override
    public void downloadShareBitmap(final String url) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The parent's download runs on a background thread, not on the thread that
                    // called this method.
                    NewsDetail_.super.downloadShareBitmap(url);
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler along with the worker
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
