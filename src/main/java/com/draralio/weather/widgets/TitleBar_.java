/*
 * Subclass of TitleBar that inflates the titlebar layout into itself, binds title and imgContainer
 * by id, wires titlebar_back to goBack, and then calls afterViews. When the bar comes from XML,
 * the children declared there already exist when onFinishInflate runs. The layout is therefore
 * added after them, and afterViews can move them.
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

public final class TitleBar_ extends TitleBar implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so the layout is inflated and the views are bound only
     * once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TitleBar_(Context context) {
        super(context);
        init_();
    }

    public TitleBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TitleBar_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Creates the bar in code, where no framework inflation happens, by calling onFinishInflate
     * directly.
     */
    public static TitleBar build(Context context) {
        TitleBar_ instance = new TitleBar_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.titlebar, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static registration uses whatever notifier is current. This instance's notifier is
        // installed for that call, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TitleBar build(Context context, AttributeSet attrs) {
        TitleBar_ instance = new TitleBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TitleBar build(Context context, AttributeSet attrs, int defStyleAttr) {
        TitleBar_ instance = new TitleBar_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imgContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.titlebar_imgs));
        title = ((TextView) hasViews.internalFindViewById(R.id.titlebar_title));
        // If the layout has no titlebar_back view, no listener is attached and clicks never reach
        // goBack.
        View view = hasViews.internalFindViewById(R.id.titlebar_back);
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TitleBar_.this.goBack();
                }
            });
        }
        // Called last because afterViews adds views to imgContainer, which must already be
        // assigned.
        afterViews();
    }
}
