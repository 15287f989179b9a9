/*
 * Subclass of TailRestrictions that inflates tail_restrictions_card into itself, finds the six
 * views by id, and then runs afterViews. Each constructor registers the instance with its own
 * OnViewChangedNotifier. The first onFinishInflate inflates and notifies, which calls
 * onViewChanged, so the fields are filled before afterViews reads them.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TailRestrictions_ extends TailRestrictions implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so repeated calls add the layout and bind the views only
     * once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TailRestrictions_(Context context) {
        super(context);
        init_();
    }

    public TailRestrictions_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TailRestrictions_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Builds the view from code: the constructor alone does not inflate, so build calls
     * onFinishInflate itself before returning.
     */
    public static TailRestrictions build(Context context) {
        TailRestrictions_ instance = new TailRestrictions_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.tail_restrictions_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener is static and targets the current notifier. This
        // instance's notifier is swapped in for that call, and the previous one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TailRestrictions build(Context context, AttributeSet attrs) {
        TailRestrictions_ instance = new TailRestrictions_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TailRestrictions build(Context context, AttributeSet attrs, int defStyle) {
        TailRestrictions_ instance = new TailRestrictions_(context, attrs, defStyle);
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
        card = ((LinearLayout) hasViews.internalFindViewById(R.id.xianxin_card));
        normal = ((LinearLayout) hasViews.internalFindViewById(R.id.xianxing_normal));
        number2 = ((ImageView) hasViews.internalFindViewById(R.id.xianxing_img_2));
        special = ((TextView) hasViews.internalFindViewById(R.id.xianxing_special));
        number1 = ((ImageView) hasViews.internalFindViewById(R.id.xianxing_img_1));
        weekday = ((TextView) hasViews.internalFindViewById(R.id.xianxing_weekday));
        // afterViews runs only here, after all six fields have been assigned.
        afterViews();
    }
}
