/*
 * Subclass of WeatherCard that supplies the annotation behaviour: inflating the layout, binding
 * the view fields, thread hops and background work. Each constructor registers the instance with
 * its own view-change notifier. onFinishInflate then inflates weather_card once and fires that
 * notifier, which calls onViewChanged to look up every field and finally afterViews. The fillData
 * overloads run directly on the main thread and otherwise post to a main-looper Handler.
 * loadWeatherData hands its work to BackgroundExecutor.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.weather.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeatherCard_ extends WeatherCard implements HasViews, OnViewChangedListener {
    /**
     * Guards against inflating twice when both build and the layout inflater call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every posted fill runs on the UI thread whatever thread posts
     * it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public WeatherCard_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public WeatherCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public WeatherCard_(Context context) {
        super(context);
        init_();
    }

    /**
     * Code-created cards never get an inflater callback, so build calls onFinishInflate itself to
     * populate the views before returning.
     */
    public static WeatherCard build(Context context, AttributeSet attrs, int defStyle) {
        WeatherCard_ instance = new WeatherCard_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static WeatherCard build(Context context, AttributeSet attrs) {
        WeatherCard_ instance = new WeatherCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static WeatherCard build(Context context) {
        WeatherCard_ instance = new WeatherCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaches the layout's children to this view, and they must exist before the notifier
            // looks them up.
            inflate(getContext(), R.layout.weather_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier just long enough for the static register call to
        // attach the listener to it, then restores the previous global notifier.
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
        tomimg = ((ImageView) hasViews.internalFindViewById(R.id.tomorrow_img));
        desc = ((TextView) hasViews.internalFindViewById(R.id.weather_card_desc));
        temp = ((TextView) hasViews.internalFindViewById(R.id.weather_card_temp));
        emptyDataLayer = hasViews.internalFindViewById(R.id.weather_card_empty_data);
        tomdesc = ((TextView) hasViews.internalFindViewById(R.id.tomorrow_desc));
        descToday = ((TextView) hasViews.internalFindViewById(R.id.weather_card_desc_today));
        airimg = ((ImageView) hasViews.internalFindViewById(R.id.air_img));
        img = ((ImageView) hasViews.internalFindViewById(R.id.weather_card_img));
        airBar = hasViews.internalFindViewById(R.id.air_quality_bar);
        airQuality = ((TextView) hasViews.internalFindViewById(R.id.air_quality));
        wind = ((TextView) hasViews.internalFindViewById(R.id.weather_card_wind_value));
        tomtempRange = ((TextView) hasViews.internalFindViewById(R.id.tomorrow_temp_range));
        updateTime = ((TextView) hasViews.internalFindViewById(R.id.weather_card_update_time));
        dataLayer = hasViews.internalFindViewById(R.id.weather_card_data);
        tempRange = ((TextView) hasViews.internalFindViewById(R.id.weather_card_temp_range));
        afterViews();
    }

    @Override
    public void fillData() {
        // Main-thread callers run synchronously. Others are queued, so the fill happens later, not
        // before this method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.fillData();
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    WeatherCard_.super.fillData();
                }

            }
            );
        }
    }

    @Override
    public void fillData(final boolean load) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.fillData(load);
        } else {
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    WeatherCard_.super.fillData(load);
                }

            }
            );
        }
    }

    @Override
    public void loadWeatherData() {
        // The empty id, zero delay and empty serial mean the task is queued with no grouping or
        // delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    WeatherCard_.super.loadWeatherData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
