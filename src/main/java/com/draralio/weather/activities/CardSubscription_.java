/*
 * Fills in CardSubscription's view fields and click handlers through the AndroidAnnotations
 * view-change notifier. onCreate makes this instance's notifier the current one, registers itself
 * on it, runs the parent onCreate, and restores the previous notifier. Only then does it set the
 * layout, and setContentView notifies onViewChanged. onViewChanged binds the fields, attaches the
 * listeners and calls afterViews last, so afterViews always sees bound views. changeSubedListDelay
 * defers the parent's rebuild through a main-looper Handler.
 */
package com.draralio.weather.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.MyApp_;
import com.draralio.weather.R;
import com.draralio.weather.utils.DragListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets the card subscription layout, binds its views, wires back and the sort label, and rebuilds the rows 100 ms after a move.
 */
public final class CardSubscription_ extends CardSubscription implements HasViews, OnViewChangedListener {

    /**
     * Holds this screen's view-change listeners; each setContentView overload notifies it after
     * the content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper, so work posted through it runs on the UI thread whichever thread
     * posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier must be swapped before init_, because
        // registerOnViewChangedListener adds to whichever notifier is current; without the swap
        // this activity would be registered on another notifier and never be told of its own
        // layout.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Put back before setContentView, so the notification below goes through the instance
        // field and not the static slot.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.card_subscription);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before super.onCreate runs, so the field is already set during the parent's
        // onCreate.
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
        // The unchecked cast defers the type check to the caller's cast, where a view of the wrong
        // class throws ClassCastException; an id absent from the layout yields null.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.title = ((TextView) hasViews.internalFindViewById(R.id.titlebar_title));
        this.imgContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.titlebar_imgs));
        // Same id as view_sort_card below, so the label stored in tv is the very view whose click
        // calls sortCard.
        this.tv = ((TextView) hasViews.internalFindViewById(R.id.sort_card));
        this.subscriberHolder = ((ViewGroup) hasViews.internalFindViewById(R.id.subscriber_card_holder));
        this.notSubscriberHolder = ((ViewGroup) hasViews.internalFindViewById(R.id.not_subscriber_card_holder));
        this.notSubscriberView = hasViews.internalFindViewById(R.id.not_subscriber);
        this.dragListView = ((DragListView) hasViews.internalFindViewById(R.id.drag_listview));
        this.scrollview = hasViews.internalFindViewById(R.id.subscriber_card_scrollview);
        View view_titlebar_back = hasViews.internalFindViewById(R.id.titlebar_back);
        // The null check lets a layout without this id skip the wiring instead of throwing
        // NullPointerException.
        if (view_titlebar_back != null) {
            view_titlebar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CardSubscription_.this.goBack();
                }
            });
        }
        View view_sort_card = hasViews.internalFindViewById(R.id.sort_card);
        if (view_sort_card != null) {
            view_sort_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CardSubscription_.this.sortCard();
                }
            });
        }
        // Runs after every field and listener is set, so afterViews may use all of them.
        afterViews();
    }

    @Override
    public void changeSubedListDelay() {
        // Each call posts its own runnable with no merging, so two calls 100 ms apart or closer
        // still rebuild twice, each about 100 ms after its call.
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reaches the parent's implementation; calling changeSubedListDelay() here would
                // post again every 100 ms without end.
                CardSubscription_.super.changeSubedListDelay();
            }
        }, 100L);
    }
}
