/*
 * Keeps the home-screen clock and weather widget current by redrawing it about once a second. Each
 * onStartCommand starts a thread running run(), which builds a RemoteViews from the current time,
 * the lunar date and DataMgr's cached weather for the chosen city. run() then applies the views to
 * the AppWidget provider, starts WidgetDaemonService if it is not running, and sets an alarm that
 * starts this service again one second later. When no weather is cached, run() asks DataMgr to
 * load it, and every third hour on the hour it also requests a reload. With no saved or located
 * city, run() returns early and the cycle stops.
 */
package com.draralio.weather.services;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.draralio.weather.R;
import com.draralio.weather.activities.Startup_;
import com.draralio.weather.calendar.ChineseCalendar;
import com.draralio.weather.db.DB;
import com.draralio.weather.net.CalendarResponse;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.recievers.AppWidget;
import com.draralio.weather.utils.LangUtil;
import com.draralio.weather.utils.VarStore;
import com.draralio.weather.utils.WeatherIconMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WidgetUpdateService extends Service implements Runnable {

    private boolean dataLoaded;
    /**
     * Cleared by each onStartCommand before its thread starts, and set once run() has asked
     * DataMgr to load weather because none was cached.
     */
    private boolean requested;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requested = false;
        // Service callbacks run on the main thread, so the work goes to a new thread: run()
        // queries DB and may call DataMgr. Each alarm-driven start creates its own thread.
        new Thread(this).start();
        // Service's default implementation returns a sticky start mode, so the system may recreate
        // the service after killing it.
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public void run() {
        AppWidgetManager MyAwm = AppWidgetManager.getInstance(this);
        RemoteViews MyWidget = new RemoteViews(getPackageName(), R.layout.widget_layout);
        ComponentName MyCN = new ComponentName(this, AppWidget.class);

        //更新数字显示
        Time t = new Time();
        t.setToNow();
        int hour = t.hour;
        int minute = t.minute;
        int second = t.second;

        //Time
        int yearInt = t.year;
        // Time.month is zero-based, so January is 0 and becomes 1 here.
        int monthInt = t.month + 1;
        int dayInt = t.monthDay;

        //获取现在时间星期几
        int weekDay = t.weekDay;
        // Time.weekDay counts 0 for Sunday through 6 for Saturday, which matches getWeekName's
        // array. A negative value is clamped to index 0.
        final int position = (weekDay < 0) ? 0 : weekDay;

        //获取小时的高低位
        int hour_1 = hour / 10;
        // Time.hour is 0–23, so each digit is 0–9 and is always a valid getDigitDrawable index. At
        // 09:05, the hour gives 0 and 9 and the minute gives 0 and 5.
        int hour_2 = hour % 10;

        //获取分钟的高低位
        int min_1 = minute / 10;
        int min_2 = minute % 10;

        ChineseCalendar lunarCalendar = new ChineseCalendar();

        //显示时间
        MyWidget.setImageViewResource(R.id.widget_hourHbit,
                getDigitDrawable(hour_1));
        MyWidget.setImageViewResource(R.id.widget_hourLbit,
                getDigitDrawable(hour_2));
        MyWidget.setImageViewResource(R.id.widget_minHbit,
                getDigitDrawable(min_1));
        MyWidget.setImageViewResource(R.id.widget_minLbit,
                getDigitDrawable(min_2));

        MyWidget.setTextViewText(R.id.widget_date_info, yearInt + "年"
                + monthInt + "月" + dayInt + "日" + "    "
                + getWeekName(position));
        MyWidget.setTextViewText(R.id.widget_almanac_date, "农历" + lunarCalendar.getChinese(ChineseCalendar.CHINESE_MONTH) + lunarCalendar.getChinese(ChineseCalendar.CHINESE_DATE));

        String weatherIconName;
        String climateOutline;
        String currentTemp;
        String temperatureLow;
        String temperatureHigh;
        String airQuality;
        String aqiNumber;

        // Null when DataMgr has nothing cached; that case leads to the load request in the else
        // branch below.
        CalendarResponse.WeatherInfo wjo = DataMgr.instance.getWeatherInfo();
        VarStore prefs = VarStore.getInstance();

        //城市
        String locateCityName = prefs.getString("LocaleGps", null);
        String[] cityList = prefs.getStringArray("LocaleList");

        // Returning here skips the widget update, the daemon check and the next alarm. Nothing
        // reschedules this service until something else starts it.
        if (locateCityName == null && (cityList == null || cityList.length == 0))
            return;

        // The located city is used first; otherwise the code of the first saved city ("name,code").
        if (locateCityName == null)
            locateCityName = cityList[0].substring(cityList[0].indexOf(",") + 1);

        // A user-chosen city in "UserCity" overrides the located one. This value is compared with
        // CityInfo.city and later passed to DB.queryCityName.
        String currentCity = prefs.getString("UserCity", null);
        if (currentCity == null)
            currentCity = locateCityName;

        //读取上次的城市列表
        if (wjo != null) {

            if (!dataLoaded || ((((hour % 2 == 0 && minute == 1) && (second == 0)))))
                for (CalendarResponse.CityInfo cityWeather : wjo.city_list) {
                    if (cityWeather.city.equals(currentCity)) {

                        String todayStr = LangUtil.formatDate(new Date());
                        CalendarResponse.WeatherData[] weatherList = cityWeather.weather_list;
                        List<CalendarResponse.WeatherData> predictions = new ArrayList<CalendarResponse.WeatherData>();
                        for (CalendarResponse.WeatherData p : weatherList) {
                            // Matching relies on p.date having exactly the form
                            // LangUtil.formatDate produces.
                            if (p.date.equals(todayStr)) {
                                temperatureLow = p.temperature_low;
                                temperatureHigh = p.temperature_high;
                                aqiNumber = p.pm2_5;
                                climateOutline = p.weather;
                                weatherIconName = p.icon;
                                currentTemp = p.temperature;
                                airQuality = p.air_quality;

                                MyWidget.setImageViewResource(R.id.widget_weather_image,
                                        WeatherIconMgr.getWeahterIconResId(weatherIconName));
                                MyWidget.setTextViewText(R.id.widget_weather_info, climateOutline);
                                // A missing current temperature leaves that view unset in this
                                // RemoteViews instead of showing "null°".
                                if (currentTemp != null)
                                    MyWidget.setTextViewText(R.id.widget_temperature_now, currentTemp + "°");
                                MyWidget.setTextViewText(R.id.widget_temperature_range, temperatureLow + "~" + temperatureHigh + "°");
                                if (airQuality != null)
                                    MyWidget.setTextViewText(R.id.widget_air, "空气   " + airQuality);
                                else
                                    MyWidget.setTextViewText(R.id.widget_air, "");
                                if (aqiNumber != null)
                                    MyWidget.setTextViewText(R.id.widget_pm, "PM2.5   " + aqiNumber);
                                else
                                    MyWidget.setTextViewText(R.id.widget_pm, "");
                            } else {
                                // Entries other than today are forecast candidates, and the loop
                                // breaks once two are collected, so a today entry listed after
                                // them is never reached. compareTo >= 1 keeps only dates that sort
                                // after today, which matches calendar order only for a
                                // fixed-width, year-first date string. For example, with entries
                                // for today, +1, +2 and +3, the entries +1 and +2 are kept and the
                                // loop stops at +3.
                                if (predictions.size() >= 2)
                                    break;
                                if (p.date.compareTo(todayStr) >= 1)
                                    predictions.add(p);
                            }
                        }

                        // Shortens names such as 星期一 to 周一, the form getWeekName uses. A
                        // forecast with fewer later days fills only the days it has.
                        if (predictions.size() > 0) {
                            MyWidget.setTextViewText(R.id.widget_tomorrow, predictions.get(0).week.replaceAll("星期", "周"));
                            MyWidget.setTextViewText(R.id.widget_tomorrow_temprange, (predictions.get(0).temperature_high + "/" + predictions.get(0).temperature_low + "℃"));
                            MyWidget.setImageViewResource(R.id.widget_tomorrow_img, WeatherIconMgr.getWeahterSmallIconResId(predictions.get(0).icon));
                        }
                        if (predictions.size() > 1) {
                            MyWidget.setTextViewText(R.id.widget_after_tomorrow, predictions.get(1).week.replaceAll("星期", "周"));
                            MyWidget.setTextViewText(R.id.widget_after_tomorrow_temprange, (predictions.get(1).temperature_high + "/" + predictions.get(1).temperature_low + "℃"));
                            MyWidget.setImageViewResource(R.id.widget_after_tomorrow_img, WeatherIconMgr.getWeahterSmallIconResId(predictions.get(1).icon));
                        }

                        MyWidget.setImageViewResource(R.id.widget_locate, R.drawable.widget_locate);
                        // Shows the name that DB.queryCityName returns for the matched
                        // CityInfo.city.
                        MyWidget.setTextViewText(R.id.widget_city, DB.queryCityName(cityWeather.city));
                    }
                }
        } else {
            if (!requested) {
                DataMgr.instance.loadCalendarData(this, DataMgr.Module_Weather);
                requested = true;
            }
        }

        // Triggers a periodic reload every third hour on the hour (00:00:00, 03:00:00, ...). It
        // needs a run that lands on that exact second, which the one-second alarm makes likely but
        // does not guarantee.
        if (hour % 3 == 0 && minute == 0 && second == 0) {
            DataMgr.instance.loadCalendarData(this, DataMgr.Module_Weather);
        }

        //给控件添加监听广播
        Intent intent = new Intent(this, Startup_.class);
        // Tapping the time, weather or city area opens Startup_.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        MyWidget.setOnClickPendingIntent(R.id.widget_time_detail, pendingIntent);
        MyWidget.setOnClickPendingIntent(R.id.widget_weather_detail, pendingIntent);
        MyWidget.setOnClickPendingIntent(R.id.widget_city_info, pendingIntent);

        //更新widget显示
        MyAwm.updateAppWidget(MyCN, MyWidget);
        //启动Service 启动widget更新服务

        //用来判断该服务是不是已经结束
        boolean isServiceRuning = isServiceRunning(this, WidgetDaemonService.class.getName());

        // Starts WidgetDaemonService again whenever isServiceRunning does not find it among the
        // running services.
        if (!isServiceRuning) {
            Intent serviceIntent = new Intent(this, WidgetDaemonService.class);
            startService(serviceIntent);
        }

        Intent updateIntent = new Intent();
        updateIntent.setClass(this, WidgetUpdateService.class);
        // Request code 0 yields the same PendingIntent each run, so AlarmManager.set replaces the
        // previous alarm rather than adding one. It fires a second from now.
        PendingIntent pendingUpdateIntent = PendingIntent.getService(this, 0, updateIntent, 0);

        AlarmManager alam = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device when the alarm fires. The resulting start runs
        // onStartCommand again, which is what keeps the widget ticking.
        alam.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pendingUpdateIntent);
    }

    /**
     * Index 0 is Sunday through 6 for Saturday; values outside 0–6 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static CharSequence getWeekName(int weekDay) {
        String[] weekNames = {
                "周日",
                "周一",
                "周二",
                "周三",
                "周四",
                "周五",
                "周六"
        };
        return weekNames[weekDay];
    }

    /**
     * Maps a single digit 0–9 to its widget image; callers pass the tens or units digit of the
     * hour or minute.
     */
    private static int getDigitDrawable(int digitNumber) {
        int[] drawables = new int[]{
                R.drawable.widget_num_0,
                R.drawable.widget_num_1,
                R.drawable.widget_num_2,
                R.drawable.widget_num_3,
                R.drawable.widget_num_4,
                R.drawable.widget_num_5,
                R.drawable.widget_num_6,
                R.drawable.widget_num_7,
                R.drawable.widget_num_8,
                R.drawable.widget_num_9
        };

        return drawables[digitNumber];
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    /**
     * Scans every running service that ActivityManager reports and returns true at the first one
     * whose class name equals ServiceName.
     */
    private boolean isServiceRunning(Context context, String ServiceName) {

        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
                .getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString()
                    .equals(ServiceName)) {
                return true;
            }
        }
        return false;
    }


}
