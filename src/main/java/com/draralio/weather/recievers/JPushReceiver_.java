package com.draralio.weather.recievers;

import android.content.Context;

/**
 * Replaces only refreshWeather; onReceive is inherited unchanged.
 */
public final class JPushReceiver_ extends JPushReceiver {
    @Override
    public void refreshWeather(Context context) {
        a.a.b.a_2.a(new WeatherFetchTask(this, "", 0, "", context));
    }
}
