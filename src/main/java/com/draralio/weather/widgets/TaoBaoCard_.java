/*
 * Subclass of TaoBaoCard that inflates the taobao layout into itself on its first onFinishInflate.
 * It finds the taobao_card view and attaches a click listener that calls onToTaoBaoPressed. The
 * constructors register the instance with a private OnViewChangedNotifier, so inflating triggers
 * onViewChanged, which binds the view before calling afterViews.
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

public final class TaoBaoCard_ extends TaoBaoCard implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so later calls skip inflating and notifying.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TaoBaoCard_(Context context) {
        super(context);
        init_();
    }

    public TaoBaoCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TaoBaoCard_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Builds the card from code: the constructor does not inflate, so onFinishInflate is called
     * here before the instance is returned.
     */
    public static TaoBaoCard build(Context context) {
        TaoBaoCard_ instance = new TaoBaoCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.taobao, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one just long enough for the static
        // registration to land on it, then puts the previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TaoBaoCard build(Context context, AttributeSet attrs) {
        TaoBaoCard_ instance = new TaoBaoCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TaoBaoCard build(Context context, AttributeSet attrs, int defStyle) {
        TaoBaoCard_ instance = new TaoBaoCard_(context, attrs, defStyle);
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
        taobao = ((LinearLayout) hasViews.internalFindViewById(R.id.taobao_card));
        // Without a taobao_card view no listener is set and taps do nothing, but afterViews still
        // runs.
        if (taobao != null) {
            taobao.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TaoBaoCard_.this.onToTaoBaoPressed();
                }
            });
        }
        afterViews();
    }
}
