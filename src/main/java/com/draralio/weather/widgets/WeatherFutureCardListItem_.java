/*
 * Subclass that inflates weather_future_card_list_item into one day column and fills its day,
 * description, wind, icon and trend fields from the inflated views. Construction registers the
 * object with its own view-changed notifier, and the first onFinishInflate inflates the layout and
 * fires that notifier; build does this for instances made in code. setDrawableBottom posts the
 * parent implementation to a main-looper handler, so it can be called from any thread and takes
 * effect later, in posting order.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.widgets.WeatherTemperatureTrend;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates one day column of the future card and binds its views; setDrawableBottom runs on the main looper.
 */
public final class WeatherFutureCardListItem_ extends WeatherFutureCardListItem implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread created the
     * item.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public WeatherFutureCardListItem_(Context context) {
        super(context);
        init_();
    }

    public WeatherFutureCardListItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static WeatherFutureCardListItem build(Context context) {
        WeatherFutureCardListItem_ instance = new WeatherFutureCardListItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static WeatherFutureCardListItem build(Context context, AttributeSet attrs) {
        WeatherFutureCardListItem_ instance = new WeatherFutureCardListItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is inflated into this view itself, so its views become children of the
            // item.
            inflate(getContext(), R.layout.weather_future_card_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this object's notifier current only while registering, then restores the previous
        // one.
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
        // No further setup runs after these assignments; the fields are ready once inflation
        // finishes.
        day = ((TextView) hasViews.internalFindViewById(R.id.future_weather_card_list_item_day));
        desc = ((TextView) hasViews.internalFindViewById(R.id.future_weather_card_list_item_desc));
        wind = ((TextView) hasViews.internalFindViewById(R.id.future_weather_card_list_item_wind));
        ico = ((ImageView) hasViews.internalFindViewById(R.id.future_weather_card_list_item_ico));
        trend = ((WeatherTemperatureTrend) hasViews.internalFindViewById(R.id.future_weather_card_list_item_temperature_trend));
    }

    @Override
    public void setDrawableBottom(final Bitmap bmp) {
        // Even on the main thread the call is queued rather than run at once, so the bitmap is
        // applied after the current message completes.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                // The qualified super reaches WeatherFutureCardListItem's method instead of
                // calling this override again.
                WeatherFutureCardListItem_.super.setDrawableBottom(bmp);
            }
        });
    }
}
