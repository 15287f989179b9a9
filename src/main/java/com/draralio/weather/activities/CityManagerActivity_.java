/*
 * Fills in CityManagerActivity's title bar fields and city list, and attaches the back, add,
 * auto-locate and list-item handlers. onCreate makes this instance's notifier current while init_
 * registers the listener, then restores the old notifier and sets the layout. That setContentView
 * call runs onViewChanged, which binds and wires the views before afterViews. fireLoadWeatherInfo
 * runs the parent's load on a BackgroundExecutor thread, so the caller returns at once.
 */
package com.draralio.weather.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.weather.MyApp_;
import com.draralio.weather.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets the city manager layout, binds the title bar and the list, wires back, add, auto-locate
 * and the list's item clicks, and runs the weather load in the background.
 */
public final class CityManagerActivity_ extends CityManagerActivity implements HasViews, OnViewChangedListener {

    /**
     * Every setContentView overload notifies this after setting the content, which drives
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_, since registration goes to the current static notifier;
        // the previous one is kept so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the old notifier is back in place; the notification uses the instance field.
        setContentView(R.layout.city_manager);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before super.onCreate, so it is available while the parent's onCreate runs.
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
        // The cast is unchecked here; a view of another class fails at the caller's cast, and a
        // missing id gives null.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.title = ((TextView) hasViews.internalFindViewById(R.id.titlebar_title));
        this.imgContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.titlebar_imgs));
        // Bound before the item-click wiring below, which reads this field.
        this.cityList = ((ListView) hasViews.internalFindViewById(R.id.city_mgr_list));
        View back = hasViews.internalFindViewById(R.id.titlebar_back);
        // Each optional view is null-checked, so a layout lacking one of these ids skips that
        // handler instead of crashing.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CityManagerActivity_.this.goBack();
                }
            });
        }
        View add = hasViews.internalFindViewById(R.id.city_mgr_add);
        if (add != null) {
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CityManagerActivity_.this.addCity();
                }
            });
        }
        View autoLoc = hasViews.internalFindViewById(R.id.city_mgr_auto_loc);
        if (autoLoc != null) {
            autoLoc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CityManagerActivity_.this.autoLoc();
                }
            });
        }
        // If the list is missing, no item-click handler is attached and afterViews still runs.
        if (this.cityList != null) {
            this.cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is passed on; the row view and row id are dropped.
                    CityManagerActivity_.this.listItemClick(position);
                }
            });
        }
        // Called last, after every field and listener is in place.
        afterViews();
    }

    @Override
    public void fireLoadWeatherInfo() {
        // A zero delay queues the task to run as soon as the executor takes it; the method returns
        // before the load runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The parent's fireLoadWeatherInfo runs on a background thread, so any view
                    // work in it has to reach the UI thread by other means.
                    CityManagerActivity_.super.fireLoadWeatherInfo();
                } catch (Throwable e) {
                    // Errors are not swallowed; they go to the process's default
                    // uncaught-exception handler, with the worker thread given as the thread that
                    // failed.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
