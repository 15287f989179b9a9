/*
 * Subclass that inflates infostream_card into itself, binds the container and then calls
 * afterViews. Construction registers this view with its own change notifier; onFinishInflate,
 * called by the layout inflater or by build, inflates once and notifies, which leads to
 * onViewChanged.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.draralio.weather.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates the info stream card and binds its container.
 */
public final class InfoStreamCard_ extends InfoStreamCard implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InfoStreamCard_(Context context) {
        super(context);
        init_();
    }

    public InfoStreamCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static InfoStreamCard build(Context context) {
        InfoStreamCard_ instance = new InfoStreamCard_(context);
        // build calls onFinishInflate itself because a view constructed in code is never finished
        // by an inflater.
        instance.onFinishInflate();
        return instance;
    }

    public static InfoStreamCard build(Context context, AttributeSet attrs) {
        InfoStreamCard_ instance = new InfoStreamCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen once even if onFinishInflate is called again, so the
        // layout is not added twice and afterViews is not rerun.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.infostream_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier swap makes registerOnViewChangedListener attach this view to its own
        // notifier, then restores whichever notifier was current before.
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
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.infostream_container));
        afterViews();
    }
}
