/*
 * Fills in Main's weather cards, card containers, city label and refresh view, and wires the
 * subscribe, settings and add-city views. onCreate registers this instance on its own notifier
 * while that notifier is current, restores the previous notifier and then sets the layout. Setting
 * the layout runs onViewChanged, which binds and wires everything and then calls afterViews.
 * loadNewsData runs the parent's loader on a BackgroundExecutor thread, and any error goes to the
 * default uncaught-exception handler.
 */
package com.draralio.weather.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.MyApp_;
import com.draralio.weather.R;
import com.draralio.weather.widgets.InfoStreamCard;
import com.draralio.weather.widgets.RefreshableView;
import com.draralio.weather.widgets.WeatherCard;
import com.draralio.weather.widgets.WeatherFutureCard;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets the main layout, binds its cards and views, wires subscribe, settings and city, and loads news in the background.
 */
public final class Main_ extends Main implements HasViews, OnViewChangedListener {

    /**
     * Each setContentView overload notifies this, which in turn calls onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come first because init_ registers on the current static notifier; the
        // previous one is kept for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the restore, so the view change goes out through the instance notifier.
        setContentView(R.layout.main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate so the field is ready during the parent's onCreate.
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
        // The unchecked cast means a wrong view class fails at the caller's cast, such as the
        // WeatherCard cast below.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field takes whatever the id resolves to; an id missing from the layout leaves that
        // field null.
        this.weatherCard = ((WeatherCard) hasViews.internalFindViewById(R.id.main_weather_card));
        this.cardLayer = ((LinearLayout) hasViews.internalFindViewById(R.id.main_card_layer));
        this.cardsHolder = ((LinearLayout) hasViews.internalFindViewById(R.id.main_cards_holder));
        this.cityName = ((TextView) hasViews.internalFindViewById(R.id.main_city));
        this.futureCard = ((WeatherFutureCard) hasViews.internalFindViewById(R.id.main_weather_future_card));
        this.glView = ((LinearLayout) hasViews.internalFindViewById(R.id.graphiclink_container));
        this.infoStreamCard = ((InfoStreamCard) hasViews.internalFindViewById(R.id.main_infostream_card));
        this.mRefreshableView = ((RefreshableView) hasViews.internalFindViewById(R.id.main_refresh_root));
        // The clickable views are kept only as locals; each one is wired only if present.
        View view_main_subscriber_card = hasViews.internalFindViewById(R.id.main_subscriber_card);
        if (view_main_subscriber_card != null) {
            view_main_subscriber_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Main_.this.subscriberCard();
                }
            });
        }
        View view_main_menu_setup = hasViews.internalFindViewById(R.id.main_menu_setup);
        if (view_main_menu_setup != null) {
            view_main_menu_setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Main_.this.onSettingPressed();
                }
            });
        }
        View view_main_menu_addcity = hasViews.internalFindViewById(R.id.main_menu_addcity);
        if (view_main_menu_addcity != null) {
            view_main_menu_addcity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Main_.this.onSetCityPressed();
                }
            });
        }
        // Called after every field and click handler is set.
        afterViews();
    }

    @Override
    public void loadNewsData() {
        // A zero delay queues the task straight away; loadNewsData returns before the parent's
        // loader starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Runs off the UI thread, so the parent's loadNewsData executes in the
                    // background.
                    Main_.super.loadNewsData();
                } catch (Throwable e) {
                    // Any Throwable, errors included, is handed to the default uncaught-exception
                    // handler rather than dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
