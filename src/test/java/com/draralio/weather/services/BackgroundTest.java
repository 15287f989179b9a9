/*
 * Robolectric tests for the app's background parts: the ongoing weather notification service and
 * its six-hour alarm, push registration and push messages, and the three home-screen widget
 * providers with their update service. Each test runs against StubServer, which setUp starts and
 * whose request log it snapshots, and against a VarStore seeded with one city. Some tests stop the
 * server to force the cache path, and the @After method starts it again for what runs next.
 * Background work is awaited with waitFor, which alternates sleeping and draining the main looper
 * so that work posted back to the main thread gets applied. Weather data is read from, or planted
 * by reflection into, the shared DataMgr.instance.
 */
package com.draralio.weather.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.draralio.weather.Env;
import com.draralio.weather.R;
import com.draralio.weather.activities.NewsDetail_;
import com.draralio.weather.activities.Startup_;
import com.draralio.weather.net.CalendarResponse;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.net.GsonIO;
import com.draralio.weather.recievers.AppWidget;
import com.draralio.weather.recievers.AppWidget4x1;
import com.draralio.weather.recievers.AppWidget5x1;
import com.draralio.weather.utils.LangUtil;
import com.draralio.weather.utils.VarStore;
import com.google.gson.Gson;

import java.util.Date;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundTest.ProviderUpdates.class)
public class BackgroundTest {

    /**
     * The phone's part Robolectric leaves out: an update for a provider reaches each of its widgets,
     * applied on the main looper as the home screen applies it, not half-way on the sender's thread.
     */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        /**
         * The ids are read at the call, but the views are applied to them only when the main
         * looper runs the posted task, so a test must idle the main looper, directly or through
         * waitFor, before getViewFor shows the change.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, final RemoteViews views) {
            final int[] ids = getAppWidgetIds(provider);
            // A widget created after this call but before the looper runs is not updated, because
            // ids was captured beforehand.
            new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(ids, views));
        }
    }

    private Application ctx;
    private NotificationManager nm;
    private AlarmManager am;
    /**
     * Size of the stub server's request log when setUp ran; cityListLoadLands looks only at
     * requests past this index, so a weather request from an earlier test cannot satisfy it.
     */
    private int requestsBefore;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        requestsBefore = StubServer.requests().size();
        // Aligns Robolectric's SystemClock with the real wall clock, so times the code under test
        // takes from SystemClock match the System.currentTimeMillis and new Date() values the
        // assertions compute.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ctx = RuntimeEnvironment.getApplication();
        nm = ctx.getSystemService(NotificationManager.class);
        am = ctx.getSystemService(AlarmManager.class);
        // Seeds one saved city as a "name,code" entry and as the user city; the notification and
        // widget assertions expect 北京 from this entry.
        VarStore.getInstance().edit(new VarStore.VarEdit() {
            public void edit(VarStore vs) {
                vs.setStringArray("LocaleList", new String[] { "北京,101010100" });
                vs.setString("UserCity", "101010100");
            }
        });
    }

    @After
    public void serverUp() {
        StubServer.ensureStarted();
    }

    /**
     * Polls at most seconds*20 times at 50 ms, idling the main looper after each sleep so that
     * results posted to the main thread are applied; seconds 5 gives at most 100 rounds, about 5
     * s. If the condition already holds, it returns without sleeping, and if it still fails at the
     * end, the test fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The weather load that saving the city list started lands, cache file and all. */
    private void cityListLoadLands() throws InterruptedException {
        // Only requests logged since setUp count, so the wait is for a load started in this test.
        waitFor(() -> StubServer.requests().subList(requestsBefore, StubServer.requests().size()).stream()
                .anyMatch(r -> r.contains("/beastat/wnl/weather.jsp")), 5);
        // A request being logged does not mean its response is stored; the fixed half-second gives
        // the load time to write its result and cache file before the test stops the server or
        // overwrites the data.
        Thread.sleep(500);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so tests can compare it
     * with R.drawable constants.
     */
    private static int imageOf(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private View ongoingWeatherNotification() throws InterruptedException {
        // Clears earlier notifications so the wait below sees only the one this start posts, not
        // one left by an earlier call in the same test.
        nm.cancelAll();
        // Creates the service and delivers one start command; the notification may appear later,
        // so it is polled for up to 15 s.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(nm).getNotification(NotificationService.MY_NOTIFICATION_ID) != null, 15);
        Notification n = shadowOf(nm).getNotification(NotificationService.MY_NOTIFICATION_ID);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflates the notification's RemoteViews into a throwaway parent so tests can read its
        // TextViews and ImageViews.
        return n.contentView.apply(ctx, new FrameLayout(ctx));
    }

    @Test
    public void notificationServicePostsTheWeatherAndComesBackInSixHours() throws Exception {
        View v = ongoingWeatherNotification();
        // Expected values come from the first day of the first city DataMgr holds after the
        // service's load, so the test fixes no particular weather.
        CalendarResponse.WeatherData w = DataMgr.instance.getWeatherInfo().city_list[0].weather_list[0];
        assertEquals("北京", text(v, R.id.no_location));
        // Example: weather 晴, low 1, high 8 gives "晴 1~8°", low before high.
        assertEquals(w.weather + " " + w.temperature_low + "~" + w.temperature_high + "°", text(v, R.id.no_wea_and_temprange));
        assertEquals(w.temperature, text(v, R.id.no_current_temp));
        // Two spaces separate the values, e.g. PM2.5 60 and grade 良 give "60  良".
        assertEquals(w.pm2_5 + "  " + w.air_quality, text(v, R.id.no_air));
        assertEquals(new java.text.SimpleDateFormat("M月d日").format(new Date()), text(v, R.id.no_date));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // Expected trigger is now plus 21,600,000 ms; the one-minute tolerance covers the time the
        // service took.
        long inSixHours = System.currentTimeMillis() + 6 * 3600 * 1000L;
        assertTrue(Math.abs(alarm.triggerAtTime - inSixHours) < 60000);
        // The alarm's PendingIntent holds the intent it will broadcast; sending it by hand stands
        // in for the alarm firing, and the receiver must then start NotificationService again.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationService.NOTIFICATION_ACTION, fired.getAction());
        ctx.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationService.class.getName(), shadowOf(ctx).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Builds a one-city, one-day WeatherInfo for today with fixed weather and the given grade and
     * PM2.5, then puts it both in DataMgr.instance's private weatherInfo field and in the
     * weather.data file.
     */
    private void weatherToday(String airQuality, String pm25) throws Exception {
        // The date comes from the app's own LangUtil.formatDate, so the entry carries today's date
        // in the format the app writes.
        String today = LangUtil.formatDate(new Date());
        CalendarResponse.WeatherInfo info = new Gson().fromJson("{\"update_time\":1,\"city_list\":[{\"city\":\"101010100\",\"weather_list\":[{\"date\":\"" + today
                + "\",\"weather\":\"晴\",\"icon\":\"00\",\"temperature\":\"5\",\"temperature_high\":\"8\",\"temperature_low\":\"1\",\"air_quality\":\"" + airQuality
                + "\",\"pm2_5\":\"" + pm25 + "\"}]}]}", CalendarResponse.WeatherInfo.class);
        java.lang.reflect.Field f = DataMgr.class.getDeclaredField("weatherInfo");
        f.setAccessible(true);
        f.set(DataMgr.instance, info);
        // and in the cache, where a load with no server takes it from
        new GsonIO().writeToFile(info, ctx.openFileOutput("weather.data", Context.MODE_PRIVATE));
    }

    @Test
    public void theNotificationShowsTheAirGrade() throws Exception {
        // The setUp load is allowed to finish before the server stops, so a late response cannot
        // replace the data planted below.
        cityListLoadLands();
        StubServer.stop();
        // Each later call overwrites both the field and the cache file, and each
        // ongoingWeatherNotification call restarts the service against them.
        weatherToday("良", "60");
        View v = ongoingWeatherNotification();
        assertEquals(R.drawable.aqi_icon_2, imageOf(v, R.id.no_air_img));
        // above 250 the last icon, whatever the grade says
        weatherToday("重度污染", "300");
        assertEquals(R.drawable.aqi_icon_7, imageOf(ongoingWeatherNotification(), R.id.no_air_img));
        // no grade: no air text
        weatherToday("-", "0");
        assertEquals("", text(ongoingWeatherNotification(), R.id.no_air));
    }

    @Test
    public void pushRegistrationStoresTheIdSetsTagsAndRefreshesTheWeather() throws Exception {
        // Adds a GPS locale code and swaps the city list for another city, so the tags checked
        // below must come from both the GPS code and the list entry.
        VarStore.getInstance().edit(new VarStore.VarEdit() {
            public void edit(VarStore vs) {
                vs.setString("LocaleGps", "101010300");
                vs.setStringArray("LocaleList", new String[] { "杭州,101210101" });
            }
        });
        final int before = StubServer.requests().size();
        // The broadcast carries the app's package as category and a fixed registration id that
        // must end up in Env.PushUUID.
        ctx.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).addCategory(ctx.getPackageName())
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reg-42", Env.PushUUID);
        // the tags the push service answered with, as the app logs them
        String answer = ShadowLog.getLogsForTag("PushTagCallback").get(0).msg;
        assertTrue(answer, answer.startsWith("设置推送标签结果:0,"));
        // Each tag is "tag_" plus a city code or android_1_0; the GPS code and the list city's
        // code must both appear.
        for (String tag : new String[] { "tag_101010300", "tag_101210101", "tag_android_1_0" }) {
            assertTrue(answer, answer.contains(tag));
        }
        // Only the code part of a list entry becomes a tag, never the city name.
        assertFalse(answer, answer.contains("杭州"));
        // The refresh must request weather for the GPS code among the requests sent after the
        // broadcast.
        waitFor(() -> StubServer.requests().subList(before, StubServer.requests().size()).stream()
                .anyMatch(r -> r.contains("/beastat/wnl/weather.jsp") && r.contains("101010300")), 5);
    }

    /**
     * Sends a received-message broadcast with a fixed title, message and the given JSON extra,
     * then returns the intent that the posted notification with id 0 opens; the title check ties
     * that notification to this message.
     */
    private Intent pushed(String extra) {
        ctx.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(ctx.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "早报").putExtra(JPushInterface.EXTRA_MESSAGE, "今日新闻").putExtra(JPushInterface.EXTRA_EXTRA, extra));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("早报", n.extras.getString(Notification.EXTRA_TITLE));
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushMessageOpensTheNewsPageOrTheLauncher() {
        // Both messages post under id 0, so the second pushed call reads the second message's
        // intent, not the first.
        Intent news = pushed("{\"url\":\"http://news.example:8080/news/4/1.html\"}");
        assertEquals(NewsDetail_.class.getName(), news.getComponent().getClassName());
        assertEquals("http://news.example:8080/news/4/1.html", news.getStringExtra("NewsUrl"));
        assertEquals(Startup_.class.getName(), pushed("{}").getComponent().getClassName());
    }

    /**
     * Starts WidgetUpdateService once and polls until the widget's date text is non-empty, the
     * sign the service has drawn it, then returns the widget's current view.
     */
    private View runWidgetService(final ShadowAppWidgetManager awm, final int id) throws InterruptedException {
        Robolectric.buildService(WidgetUpdateService.class).create().startCommand(0, 1);
        waitFor(() -> !text(awm.getViewFor(id), R.id.widget_date_info).isEmpty(), 10);
        return awm.getViewFor(id);
    }

    @Test
    public void theWidgetDrawsClockDateAndWeatherAndOpensTheLauncher() throws Exception {
        // Weather is loaded into DataMgr first so the widget has data to draw.
        DataMgr.instance.loadCalendarData(ctx, DataMgr.Module_Weather);
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(ctx));
        int id = awm.createWidgets(AppWidget.class, R.layout.widget_layout, 1)[0];
        // Calling onUpdate directly must schedule the clock alarm that the next line reads.
        new AppWidget().onUpdate(ctx, AppWidgetManager.getInstance(ctx), new int[] { id });
        Intent tick = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("MY_WIDGET_UPDATE_CLOCK", tick.getAction());
        // Firing the alarm's intent by hand must start WidgetUpdateService.
        ctx.sendBroadcast(tick);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WidgetUpdateService.class.getName(), shadowOf(ctx).getNextStartedService().getComponent().getClassName());

        View v = runWidgetService(awm, id);
        CalendarResponse.WeatherData w = DataMgr.instance.getWeatherInfo().city_list[0].weather_list[0];
        assertEquals("北京", text(v, R.id.widget_city));
        assertEquals(w.weather, text(v, R.id.widget_weather_info));
        assertTrue(text(v, R.id.widget_date_info).startsWith(new java.text.SimpleDateFormat("yyyy年M月d日").format(new Date())));
        // The lunar date must read 农历, an optional 闰, a month name, 月, then a two-character day
        // such as 初一 or 廿三.
        assertTrue(text(v, R.id.widget_almanac_date).matches("农历闰?[正二三四五六七八九十冬腊]+月[初十廿三][一二三四五六七八九十]"));
        assertTrue(text(v, R.id.widget_tomorrow).startsWith("周"));
        assertTrue(text(v, R.id.widget_after_tomorrow).startsWith("周"));
        // Accepts the tens digit of this hour or of the next: at 9 either widget_num_0 or
        // widget_num_0 + 1, at 23 either widget_num_0 + 2 or widget_num_0. The sum relies on the
        // digit drawables having consecutive ids.
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        assertTrue(imageOf(v, R.id.widget_hourHbit) == R.drawable.widget_num_0 + hour / 10
                || imageOf(v, R.id.widget_hourHbit) == R.drawable.widget_num_0 + (hour + 1) % 24 / 10);
        // A click on the time area must start Startup_.
        v.findViewById(R.id.widget_time_detail).performClick();
        assertEquals(Startup_.class.getName(), shadowOf(ctx).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutWeatherTheWidgetShowsOnlyTimeAndDate() throws Exception {
        cityListLoadLands();
        // The setUp load finishes and the server stops first, so clearing weatherInfo below is not
        // undone by a load in progress.
        StubServer.stop();
        java.lang.reflect.Field f = DataMgr.class.getDeclaredField("weatherInfo");
        f.setAccessible(true);
        // With no weather in memory, the widget must still draw the date and leave the city and
        // weather text empty.
        f.set(DataMgr.instance, null);
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(ctx));
        int id = awm.createWidgets(AppWidget.class, R.layout.widget_layout, 1)[0];
        View v = runWidgetService(awm, id);
        assertFalse(text(v, R.id.widget_date_info).isEmpty());
        assertEquals("", text(v, R.id.widget_city));
        assertEquals("", text(v, R.id.widget_weather_info));
    }

    @Test
    public void aForecastWithNoLaterDaysStillDrawsToday() throws Exception {
        cityListLoadLands();
        // Loads weather, then cuts the first city's forecast down to today alone; drawing must not
        // need the later days.
        DataMgr.instance.loadCalendarData(ctx, DataMgr.Module_Weather);
        CalendarResponse.CityInfo city = DataMgr.instance.getWeatherInfo().city_list[0];
        city.weather_list = new CalendarResponse.WeatherData[] { city.weather_list[0] };
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(ctx));
        int id = awm.createWidgets(AppWidget.class, R.layout.widget_layout, 1)[0];
        View v = runWidgetService(awm, id);
        assertEquals(city.weather_list[0].weather, text(v, R.id.widget_weather_info));
    }

    @Test
    public void theOneLineWidgetsDrawTheSameWeatherAndStopWhenRemoved() {
        DataMgr.instance.loadCalendarData(ctx, DataMgr.Module_Weather);
        CalendarResponse.WeatherData w = DataMgr.instance.getWeatherInfo().city_list[0].weather_list[0];
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(ctx));

        // placed as Android places it: enabled, then updated
        int id4 = awm.createWidgets(AppWidget4x1.class, R.layout.widget_layout_4x1, 1)[0];
        AppWidget4x1 provider = new AppWidget4x1();
        provider.onReceive(ctx, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        provider.onReceive(ctx, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id4 }));
        // The alarm scheduled by enabling and updating is kept so the end of the test can check
        // that it was cancelled; firing its intent draws the widget.
        PendingIntent alarm4 = shadowOf(am).getNextScheduledAlarm().operation;
        ctx.sendBroadcast(shadowOf(alarm4).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        View v4 = awm.getViewFor(id4);
        // Example: temperature 5, high 8, low 1 give "北京 5°" and "8/1℃", high before low, unlike
        // the notification's low~high.
        assertEquals("北京 " + w.temperature + "°", text(v4, R.id.widget4x1_loc_and_temp));
        assertEquals(w.temperature_high + "/" + w.temperature_low + "℃", text(v4, R.id.widget4x1_today_temp));
        assertTrue(text(v4, R.id.widget4x1_after_tom).startsWith("周"));

        int id5 = awm.createWidgets(AppWidget5x1.class, R.layout.widget_layout_5x1, 1)[0];
        // The 5x1 widget is only created, never enabled or updated, and sending its clock action
        // directly must still draw the city and the air grade.
        ctx.sendBroadcast(new Intent("MY_WIDGET5X1_UPDATE_CLOCK"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京 " + w.air_quality, text(awm.getViewFor(id5), R.id.widget5x1_loc_and_airquality));

        // the last 4x1 removed: deleted, then disabled
        provider.onReceive(ctx, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id4));
        provider.onReceive(ctx, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // After delete and disable, no scheduled alarm may still use the 4x1 PendingIntent.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            assertFalse(a.operation.equals(alarm4));
        }
    }
}
