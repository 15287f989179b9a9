/*
 * Subclass that inflates joke_card into itself, binds the container and content views, hooks the
 * next and more buttons to the base class's methods, then calls afterViews. The constructors
 * register this view with its own notifier; onFinishInflate, from the layout inflater or from
 * build, inflates once and fires the notifier, which calls onViewChanged.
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
 * Inflates the joke card, binds its views and wires "next" and "more".
 */
public final class JokeCard_ extends JokeCard implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public JokeCard_(Context context) {
        super(context);
        init_();
    }

    public JokeCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static JokeCard build(Context context) {
        JokeCard_ instance = new JokeCard_(context);
        // A view built in code gets no onFinishInflate from an inflater, so build calls it to
        // trigger inflation and binding.
        instance.onFinishInflate();
        return instance;
    }

    public static JokeCard build(Context context, AttributeSet attrs) {
        JokeCard_ instance = new JokeCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guarded so a second onFinishInflate neither adds the layout again nor rebinds the views.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.joke_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this view's notifier current so registerOnViewChangedListener attaches
        // to it, then puts the previous one back.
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
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.joke_container));
        content = ((TextView) hasViews.internalFindViewById(R.id.joke_card_content));
        View view_joke_card_next = hasViews.internalFindViewById(R.id.joke_card_next);
        // A button missing from the layout is skipped instead of failing; its click then simply
        // does nothing.
        if (view_joke_card_next != null) {
            view_joke_card_next.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    JokeCard_.this.next();
                }
            });
        }
        View view_joke_card_more = hasViews.internalFindViewById(R.id.joke_card_more);
        if (view_joke_card_more != null) {
            view_joke_card_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    JokeCard_.this.more();
                }
            });
        }
        // Runs last, after every field is assigned, since afterViews reads container and content.
        afterViews();
    }
}
