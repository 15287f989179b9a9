/*
 * Gives the city picker its layout and wiring. Setting the layout in onCreate fires onViewChanged
 * through this activity's notifier. That binds the title bar, name input, clear button, search
 * list and hot-city container, hooks back, clear, list item clicks and text changes to the
 * picker's methods, and calls afterViews last. Each hook is attached only when its view exists in
 * the layout.
 */
package com.draralio.weather.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.weather.MyApp_;
import com.draralio.weather.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Sets the city picker layout, binds its views, wires back, the clear button, the search list's
 * item clicks and the input's text changes.
 */
public final class WeatherCity_ extends WeatherCity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier routes listeners registered during init_ and the
        // base onCreate to it; the old one is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the base onCreate; the setContentView override below then triggers the
        // binding.
        setContentView(R.layout.weather_city);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.application = MyApp_.getInstance();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so replacing the content rebinds all fields and
        // reruns afterViews.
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
        this.title = ((TextView) hasViews.internalFindViewById(R.id.titlebar_title));
        this.imgContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.titlebar_imgs));
        // The hooks below read these fields, so the fields are bound first.
        this.name = ((EditText) hasViews.internalFindViewById(R.id.weather_city_name));
        this.clear = ((ImageView) hasViews.internalFindViewById(R.id.weather_city_del));
        this.list = ((ListView) hasViews.internalFindViewById(R.id.weather_city_search_list));
        this.hotCityContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.weather_city_hot));
        View back = hasViews.internalFindViewById(R.id.titlebar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeatherCity_.this.goBack();
                }
            });
        }
        // clear, list and name are checked through the freshly bound fields, so a layout missing
        // one simply gets no hook.
        if (this.clear != null) {
            this.clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeatherCity_.this.delInput();
                }
            });
        }
        if (this.list != null) {
            this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is passed on; the row view and id are dropped.
                    WeatherCity_.this.onListItemClick(position);
                }
            });
        }
        if (this.name != null) {
            // Only onTextChanged acts, and the other two callbacks are empty. It fires on every
            // change to the input, typed or set from code, so inputChange runs for each edit.
            this.name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    WeatherCity_.this.inputChange();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        // Last, so afterViews sees every field bound and every hook in place.
        afterViews();
    }
}
