/*
 * Subclass that inflates navigator_card into the NavigatorCard itself and then binds its fields.
 * Each constructor registers this object as the view-changed listener of its own notifier.
 * onFinishInflate inflates once, and the notifier then calls onViewChanged, which looks up
 * container and rows and runs afterViews. The static build methods call onFinishInflate themselves
 * for instances made in code, since the framework calls it only after inflating from XML.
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
 * Inflates the link card and binds its views.
 */
public final class NavigatorCard_ extends NavigatorCard implements HasViews, OnViewChangedListener {

    /**
     * Keeps a second onFinishInflate, for example from build and then the framework, from
     * inflating the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public NavigatorCard_(Context context) {
        super(context);
        init_();
    }

    public NavigatorCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static NavigatorCard build(Context context) {
        NavigatorCard_ instance = new NavigatorCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static NavigatorCard build(Context context, AttributeSet attrs) {
        NavigatorCard_ instance = new NavigatorCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.navigator_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this object's notifier the current one so registerOnViewChangedListener attaches
        // to it, then puts the previous one back so other views are not affected.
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
        // Both fields must be set here, before afterViews reads them.
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.navigator_container));
        rows = ((LinearLayout) hasViews.internalFindViewById(R.id.weblink_container));
        afterViews();
    }
}
