/*
 * Handles three widget alarm actions: the 4x2 one hands off to WidgetUpdateService, while the 4x1
 * and 5x1 ones build RemoteViews here. drawLine sets the date and finds the user's city in
 * DataMgr's weather. bindDays then fills up to three days from today, and drawLine makes the
 * widget open the start screen and pushes the views to every instance of the provider. The two id
 * tables give both layouts the same slot order, so one code path serves both.
 */
package com.draralio.weather.recievers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.draralio.weather.R;
import com.draralio.weather.activities.Startup_;
import com.draralio.weather.db.DB;
import com.draralio.weather.net.CalendarResponse;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.services.WidgetUpdateService;
import com.draralio.weather.utils.LangUtil;
import com.draralio.weather.utils.VarStore;
import com.draralio.weather.utils.WeatherIconMgr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The widgets' update alarms: the 4x2 action starts WidgetUpdateService; the 4x1 and 5x1 actions
 * draw their one-line widgets from DataMgr's weather for the user's city. The providers keep their
 * alarms here.
 */
public class WidgetUpdateReceiver extends BroadcastReceiver {

    /**
     * Set and read by other classes; nothing in this class touches them.
     */
    public static PendingIntent mWidget4x2UpdatePendingIntent;
    public static PendingIntent mWidget4x1UpdatePendingIntent;
    public static PendingIntent mWidget5x1UpdatePendingIntent;

    /** date, place, weather, then today, tomorrow and the day after: name, icon, temperatures. */
    private static final int[] Ids4x1 = { R.id.widget4x1_date, R.id.widget4x1_loc_and_temp, R.id.widget4x1_wea,
            R.id.widget4x1_today, R.id.widget4x1_today_img, R.id.widget4x1_today_temp,
            R.id.widget4x1_tom, R.id.widget4x1_tom_img, R.id.widget4x1_tom_temp,
            R.id.widget4x1_after_tom, R.id.widget4x1_after_tom_img, R.id.widget4x1_after_tom_temp };
    /**
     * Same slot order as Ids4x1, but slot 1 pairs place with air quality and slot 2 pairs weather
     * with temperature.
     */
    private static final int[] Ids5x1 = { R.id.widget5x1_date, R.id.widget5x1_loc_and_airquality, R.id.widget5x1_wea_and_temp,
            R.id.widget5x1_today, R.id.widget5x1_today_img, R.id.widget5x1_today_temp,
            R.id.widget5x1_tom, R.id.widget5x1_tom_img, R.id.widget5x1_tom_temp,
            R.id.widget5x1_after_tom, R.id.widget5x1_after_tom_img, R.id.widget5x1_after_tom_temp };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("MY_WIDGET_UPDATE_CLOCK".equals(action)) {
            context.startService(new Intent(context, WidgetUpdateService.class));
        } else if ("MY_WIDGET4X1_UPDATE_CLOCK".equals(action)) {
            drawLine(context, R.layout.widget_layout_4x1, R.id.widget_4x1, Ids4x1, AppWidget4x1.class, false);
        } else if ("MY_WIDGET5X1_UPDATE_CLOCK".equals(action)) {
            drawLine(context, R.layout.widget_layout_5x1, R.id.widget_5x1, Ids5x1, AppWidget5x1.class, true);
        }
    }

    private static void drawLine(Context context, int layout, int root, int[] ids, Class<?> provider, boolean airQuality) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        // Month, day and weekday name in Chinese, written even when no weather is found.
        views.setTextViewText(ids[0], new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(new Date()));
        String city = userCity();
        CalendarResponse.WeatherInfo info = DataMgr.instance.getWeatherInfo();
        // Without a city or weather data the other slots keep their layout text; only the date and
        // the click are set.
        if (city != null && info != null) {
            for (CalendarResponse.CityInfo ci : info.city_list) {
                if (ci.city.equals(city)) {
                    bindDays(context, views, ids, ci, airQuality);
                    break;
                }
            }
        }
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, Startup_.class), 0);
        views.setOnClickPendingIntent(root, open);
        // Updating by provider component replaces the views of every placed widget of that size.
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, provider), views);
    }

    private static void bindDays(Context context, RemoteViews views, int[] ids, CalendarResponse.CityInfo ci, boolean airQuality) {
        String today = LangUtil.formatDate(new Date());
        int day = 0;
        for (CalendarResponse.WeatherData w : ci.weather_list) {
            // Entries before today are skipped by string comparison, which matches date order only
            // when w.date uses LangUtil.formatDate's format.
            if (w.date.compareTo(today) < 0) {
                continue;
            }
            if (day == 0) {
                String name = DB.queryCityName(ci.city);
                // Day 0 fills the header: the 5x1 shows name and air quality, the 4x1 name and
                // temperature with a degree sign.
                views.setTextViewText(ids[1], name + " " + (airQuality ? w.air_quality : w.temperature + "°"));
                views.setTextViewText(ids[2], airQuality ? w.weather + " " + w.temperature + "°" : w.weather);
                views.setTextViewText(ids[3], context.getString(R.string.widget_5x1_today));
            } else {
                // Day d uses slots 3d+3 to 3d+5, so day 1 uses 6, 7 and 8 and day 2 uses 9, 10 and
                // 11. The weekday is shortened, e.g. 星期三 becomes 周三.
                views.setTextViewText(ids[3 * day + 3], w.week.replaceAll("星期", "周"));
            }
            views.setImageViewResource(ids[3 * day + 4], WeatherIconMgr.getWeahterSmallIconResId(w.icon));
            // E.g. high 28 and low 19 give 28/19℃.
            views.setTextViewText(ids[3 * day + 5], w.temperature_high + "/" + w.temperature_low + "℃");
            // Stops after three days; with fewer entries from today on, the remaining slots keep
            // what the layout gives them.
            if (++day == 3) {
                break;
            }
        }
    }

    /** UserCity, else the located city, else the code of the first saved city. */
    private static String userCity() {
        VarStore vs = VarStore.getInstance();
        String city = vs.getString("UserCity", null);
        if (city == null) {
            city = vs.getString("LocaleGps", null);
        }
        String[] list = vs.getStringArray("LocaleList");
        if (city == null && list != null && list.length > 0) {
            // The text after the first comma is taken, e.g. a,b gives b; with no comma indexOf
            // gives -1, so the whole entry is used.
            city = list[0].substring(list[0].indexOf(",") + 1);
        }
        return city;
    }
}
