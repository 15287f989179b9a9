/*
 * Subclass that inflates news_card into the NewsCard and wires its views. The constructors
 * register this object with a private view-changed notifier. The first onFinishInflate inflates
 * the layout and fires that notifier, so onViewChanged finds the four views, attaches the click
 * listener that calls openMore, and finally runs afterViews to register for data updates. build
 * creates an instance and triggers that inflation for code that does not inflate from XML.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates the news card, binds its views and wires "more".
 */
public final class NewsCard_ extends NewsCard implements HasViews, OnViewChangedListener {

    /**
     * Keeps a second onFinishInflate, for example from build and then the framework, from
     * inflating the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NewsCard_(Context context) {
        super(context);
        init_();
    }

    public NewsCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static NewsCard build(Context context) {
        NewsCard_ instance = new NewsCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static NewsCard build(Context context, AttributeSet attrs) {
        NewsCard_ instance = new NewsCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.news_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this object's notifier the current one only for the registration, then puts the
        // previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = ((TextView) hasViews.internalFindViewById(R.id.news_card_title));
        list = ((LinearLayout) hasViews.internalFindViewById(R.id.news_card_list));
        more = ((TextView) hasViews.internalFindViewById(R.id.news_card_more));
        updateTime = ((TextView) hasViews.internalFindViewById(R.id.news_card_update_time));
        // Looked up separately and null-checked, so a layout without the more view simply gets no
        // click handler.
        View view_news_card_more = hasViews.internalFindViewById(R.id.news_card_more);
        if (view_news_card_more != null) {
            view_news_card_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewsCard_.this.openMore();
                }
            });
        }
        // Runs last, so the card registers for updates only once every field is bound.
        afterViews();
    }
}
