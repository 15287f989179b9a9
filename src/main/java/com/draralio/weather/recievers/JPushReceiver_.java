/*
 * Moves refreshWeather onto BackgroundExecutor, so the registration branch of onReceive returns
 * without waiting for DataMgr.
 */
package com.draralio.weather.recievers;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Replaces only refreshWeather, which runs in the background; onReceive is inherited unchanged.
 */
public final class JPushReceiver_ extends JPushReceiver {
    @Override
    public void refreshWeather(final Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    JPushReceiver_.super.refreshWeather(context);
                } catch (Throwable e) {
                    // Errors go to the default uncaught-exception handler, so they surface as they
                    // would on an ordinary thread instead of vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
