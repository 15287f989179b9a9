/*
 * Fills in LotteryDetail's title bar fields and list, and wires the back button to goBack.
 * onCreate makes this instance's notifier current while init_ registers the listener, restores the
 * previous notifier and then sets the layout. Setting the layout fires onViewChanged, which binds
 * the views and finally calls afterViews.
 */
package com.draralio.weather.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.weather.MyApp_;
import com.draralio.weather.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets the lottery detail layout, binds the title bar and the list.
 */
public final class LotteryDetail_ extends LotteryDetail implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap precedes init_ because registration targets whichever notifier is current at
        // that moment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called once the old notifier is restored; the instance notifier delivers the change.
        setContentView(R.layout.lottery_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate, so the parent's onCreate already sees it.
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
        // The cast is unchecked; a type mismatch surfaces at the caller's cast, and an unknown id
        // gives null.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.title = ((TextView) hasViews.internalFindViewById(R.id.titlebar_title));
        this.imgContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.titlebar_imgs));
        // Casting a null result is allowed, so a missing list id leaves the field null without an
        // error here.
        this.list = ((ListView) hasViews.internalFindViewById(R.id.lottery_detail));
        View view_titlebar_back = hasViews.internalFindViewById(R.id.titlebar_back);
        // The back button is optional; without it no handler is attached.
        if (view_titlebar_back != null) {
            view_titlebar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LotteryDetail_.this.goBack();
                }
            });
        }
        // Runs last, once the title bar, list and back handler are set.
        afterViews();
    }
}
