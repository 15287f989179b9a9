/*
 * Gives the start screen its threading. Setting the layout in onCreate binds the version view and
 * calls afterViews. Its loadStartData call is redirected here onto BackgroundExecutor, and the
 * load's closing openMain call is posted back to the main looper. Startup's own method bodies run
 * unchanged through super calls.
 */
package com.draralio.weather.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.draralio.weather.MyApp_;
import com.draralio.weather.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets the start layout and binds the version view; the start data loads in the background and
 * the main screen opens on the main looper.
 */
public final class Startup_ extends Startup implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper so openMain reaches the UI thread from the worker that calls it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered while init_ and the base onCreate run go to this activity's
        // notifier, which is then swapped back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.startup);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.version = ((TextView) hasViews.internalFindViewById(R.id.start_version));
        // Runs only after version is bound, since afterViews writes to it.
        afterViews();
    }

    @Override
    public void loadStartData() {
        // Queued with no delay; the whole load, network calls included, runs off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    Startup_.super.loadStartData();
                } catch (Throwable e) {
                    // Any failure in the load is handed to the default uncaught-exception handler
                    // instead of being lost on the executor's thread; Main is not opened in that
                    // case.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void openMain() {
        // Posting returns at once, so the worker finishes while the activity switch waits its turn
        // on the UI thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                Startup_.super.openMain();
            }
        });
    }
}
