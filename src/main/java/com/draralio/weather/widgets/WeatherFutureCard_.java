/*
 * Subclass that inflates weather_future_card into the card, binds its title, update time and list,
 * and then runs afterViews. It also routes three methods to threads. bindViews is always posted to
 * the main looper, and the two fillData overloads run at once on the main thread but are posted
 * from any other thread. loadWeatherData runs its parent body on the AndroidAnnotations background
 * executor. The card uses the same private notifier registration and one-time inflate as the other
 * cards, and build performs the inflate for instances made in code.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.net.CalendarResponse.CityInfo;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates the future card, binds its views and sends bindViews, fillData and loadWeatherData to their threads.
 */
public final class WeatherFutureCard_ extends WeatherFutureCard implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    /**
     * Tied to the main looper, so every post below runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WeatherFutureCard_(Context context) {
        super(context);
        init_();
    }

    public WeatherFutureCard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static WeatherFutureCard build(Context context) {
        WeatherFutureCard_ instance = new WeatherFutureCard_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static WeatherFutureCard build(Context context, AttributeSet attrs) {
        WeatherFutureCard_ instance = new WeatherFutureCard_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.weather_future_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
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
        title = ((TextView) hasViews.internalFindViewById(R.id.future_weather_card_title));
        updateTime = ((TextView) hasViews.internalFindViewById(R.id.future_weather_card_update_time));
        list = ((ViewGroup) hasViews.internalFindViewById(R.id.future_weather_list));
        // afterViews runs only after all three fields are set.
        afterViews();
    }

    @Override
    public void bindViews(final long time, final CityInfo city) {
        // Posted even from the main thread, so bindViews always completes after its caller
        // returns; time and city are captured as finals.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                WeatherFutureCard_.super.bindViews(time, city);
            }
        });
    }

    @Override
    public void fillData() {
        // A check against the main looper's thread picks a direct call or a post; the direct call
        // keeps its order among the caller's other UI work.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.fillData();
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    WeatherFutureCard_.super.fillData();
                }
            });
        }
    }

    @Override
    public void fillData(final boolean load) {
        // Same rule as the overload without an argument; load is captured as final for the posted
        // task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.fillData(load);
        } else {
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    WeatherFutureCard_.super.fillData(load);
                }
            });
        }
    }

    @Override
    public void loadWeatherData() {
        // Returns at once; the parent body runs later on a background executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    WeatherFutureCard_.super.loadWeatherData();
                } catch (Throwable e) {
                    // Any Throwable goes to the default uncaught-exception handler, so a failure
                    // is reported as it would be on an ordinary thread instead of vanishing inside
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
