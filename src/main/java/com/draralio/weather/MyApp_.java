/*
 * Carries out the threading that annotations mark in MyApp. It keeps a static instance reference
 * and routes each annotated method through a main-thread Handler or a background executor before
 * calling the MyApp version.
 */
package com.draralio.weather;

import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;

public final class MyApp_ extends MyApp {
    private static MyApp INSTANCE_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public MyApp_() {
    }

    public static MyApp getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(MyApp application) {
        INSTANCE_ = application;
    }

    public void onCreate() {
        // Set before super.onCreate so that getInstance works during setup; unlike MyApp.instance,
        // it is set in every process.
        INSTANCE_ = this;
        this.init_();
        super.onCreate();
    }

    private void init_() {
    }

    public void requestLocation() {
        // Posting defers the request to a later turn of the main looper even on the main thread,
        // so a call from onCreate runs after onCreate returns.
        this.handler_.post(new Runnable() {
            public void run() {
                MyApp_.super.requestLocation();
            }
        });
    }

    public void stopLocationClientDelay(final long key) {
        // The 5000 ms delay matches the delay in MyApp's annotation.
        this.handler_.postDelayed(new Runnable() {
            public void run() {
                MyApp_.super.stopLocationClientDelay(key);
            }
        }, 5000L);
    }

    public void clearExpireImages() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    MyApp_.super.clearExpireImages();
                } catch (Throwable e) {
                    // Errors on the background thread go to the default uncaught handler, which in
                    // the main process is CrashLog by the time this runs.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        });
    }

}
