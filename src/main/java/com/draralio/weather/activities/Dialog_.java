/*
 * Fills in Dialog's title, content and two button fields, and sends both button clicks to
 * onButtonClick. onCreate registers this instance on its own notifier while that notifier is
 * current, restores the old one and then sets the layout. Setting the layout triggers
 * onViewChanged, which binds and wires the views and calls afterViews last.
 */
package com.draralio.weather.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.draralio.weather.MyApp_;
import com.draralio.weather.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets the dialog layout, binds its views and wires both buttons to onButtonClick.
 */
public final class Dialog_ extends Dialog implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_, since registerOnViewChangedListener adds to the current
        // static notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the restore; the instance notifier alone delivers the view change.
        setContentView(R.layout.dialog);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate so it is already in place during the parent's onCreate.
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
        // The unchecked cast leaves the type check to the caller's cast; a missing id returns
        // null.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.title = ((TextView) hasViews.internalFindViewById(R.id.dialog_title));
        this.content = ((TextView) hasViews.internalFindViewById(R.id.dialog_content));
        this.btn_yes = ((TextView) hasViews.internalFindViewById(R.id.dialog_btn_yes));
        this.btn_no = ((TextView) hasViews.internalFindViewById(R.id.dialog_btn_no));
        // One listener instance serves both buttons.
        View.OnClickListener onButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view is passed through, so onButtonClick can tell the yes and no
                // buttons apart by view.
                Dialog_.this.onButtonClick(view);
            }
        };
        // Each button is wired only if the layout has it, so a layout without one skips it without
        // a NullPointerException.
        if (this.btn_yes != null) {
            this.btn_yes.setOnClickListener(onButtonClick);
        }
        if (this.btn_no != null) {
            this.btn_no.setOnClickListener(onButtonClick);
        }
        // Called after the fields and listeners are set.
        afterViews();
    }
}
