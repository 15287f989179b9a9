/*
 * Reacts to changes in the VarStore preferences. When the GPS city code or the saved city list
 * changes to a non-empty value, it starts a weather data load on the app's thread pool.
 */
package com.draralio.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.draralio.weather.net.DataMgr;
import com.draralio.weather.utils.Logger;
import com.draralio.weather.utils.VarStore;

public class SharedPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Logger logger = Logger.getLogger(SharedPreferenceChangeListener.class);
    private Context context;
    public SharedPreferenceChangeListener(Context context) {
        this.context = context;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        logger.info("监听到属性变化,key:%s", key);
        VarStore vs = VarStore.getInstance();

        // Changes to any other key are only logged.
        if (key.equals("LocaleGps")) {
            String gpsLoc = vs.getString(key, null);
            // An empty or missing value, such as a cleared location, triggers no load.
            if (gpsLoc != null && gpsLoc.length() > 0) {
                this.fireLoadCalendarData(DataMgr.Module_Weather);
            }
        } else if (key.equals("LocaleList")) {
            String[] ary = vs.getStringArray(key);
            if (ary != null && ary.length > 0) {
                this.fireLoadCalendarData(DataMgr.Module_Weather);
            }
        }
    }

    private void fireLoadCalendarData(final String... mods) {
        // Runs on MyApp's pool, so it depends on MyApp.instance, which is set only in the main
        // process; mods is passed through unchanged.
        MyApp.instance.execute(new Runnable() {
            public void run() {
                DataMgr.instance.loadCalendarData(context, mods);
            }
        });
    }
}
