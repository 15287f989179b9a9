/*
 * Robolectric tests of the main weather screen against a local stub server. They cover which city
 * is shown, the weather and forecast cards, pull to refresh, back handling, the menu buttons,
 * subscribed cards, graphic links with APK download and the update offer. setUp starts the server,
 * marks storage mounted, sets the clock and runs StartupTest.runLauncher before each test. Tests
 * change state only through VarStore edits and activity results, and several expect Main to follow
 * a VarStore change without being reopened. Work finishing off the test thread is awaited with
 * waitFor.
 */
package com.draralio.weather.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.draralio.weather.R;
import com.draralio.weather.net.CalendarResponse;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.utils.AndroidUtil;
import com.draralio.weather.utils.CommonConfig;
import com.draralio.weather.utils.VarStore;
import com.draralio.weather.widgets.NewsCard;
import com.draralio.weather.widgets.RefreshableView;
import com.draralio.weather.widgets.TailRestrictions;

import java.io.File;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's SystemClock is simulated. Setting it to the wall clock lets dates on
        // screen, such as today's M月d日, match new Date().
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ctx = RuntimeEnvironment.getApplication();
        StartupTest.runLauncher();
    }

    /**
     * A null value is used below to clear a key, as with LocaleGps.
     */
    private static void set(final String key, final String value) {
        VarStore.getInstance().edit(new VarStore.VarEdit() {
            public void edit(VarStore vs) {
                vs.setString(key, value);
            }
        });
    }

    private static void setArray(final String key, final String... values) {
        VarStore.getInstance().edit(new VarStore.VarEdit() {
            public void edit(VarStore vs) {
                vs.setStringArray(key, values);
            }
        });
    }

    /**
     * Weather data is loaded before Main is built, and the main looper is idled after setup so
     * posted view updates have run before the test reads them.
     */
    private Main openMain() {
        DataMgr.instance.loadCalendarData(ctx, DataMgr.Module_Weather);
        Main main = Robolectric.buildActivity(Main_.class, new Intent(ctx, Main_.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Today is element 0 of the city's weather_list; the forecast rows start at element 1. A code
     * missing from the data fails the test with that code as message.
     */
    private static CalendarResponse.WeatherData today(String city) {
        for (CalendarResponse.CityInfo ci : DataMgr.instance.getWeatherInfo().city_list) {
            if (ci.city.equals(city)) {
                return ci.weather_list[0];
            }
        }
        throw new AssertionError(city);
    }

    /**
     * Polls every 50 ms, up to seconds times 20 rounds, idling the main looper each round so
     * callbacks posted from other threads run. For example, 10 seconds allows 200 rounds. The
     * final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void weatherOfTheUsersCity() {
        setArray("LocaleList", "北京,101010100", "广州,101280101");
        set("LocaleGps", "101020100");
        set("UserCity", "101280101");
        // UserCity 广州 is among the saved cities, so it is shown even though a located city is also
        // stored.
        Main main = openMain();
        CalendarResponse.WeatherData w = today("101280101");
        assertEquals("广州", text(main, R.id.main_city));
        assertEquals(w.weather, text(main, R.id.weather_card_desc));
        // High and low joined by a slash with ℃ after them; high 30 and low 22 read 30/22℃.
        assertEquals(w.temperature_high + "/" + w.temperature_low + "℃", text(main, R.id.weather_card_temp_range));
        assertEquals(w.temperature, text(main, R.id.weather_card_temp));
        // Wind type and level on separate lines, with today's date later in the same text.
        assertTrue(text(main, R.id.weather_card_wind_value).startsWith(w.wind_type + "\n" + w.wind_level));
        assertTrue(text(main, R.id.weather_card_wind_value).contains(new java.text.SimpleDateFormat("M月d日").format(new Date())));
        assertEquals(View.VISIBLE, main.findViewById(R.id.air_quality_bar).getVisibility());
        assertTrue(text(main, R.id.air_quality).startsWith(w.pm2_5));
        assertTrue(text(main, R.id.weather_card_update_time).endsWith("更新"));
        assertTrue(text(main, R.id.tomorrow_temp_range).endsWith("℃"));
        // Opening Main has stored a nonzero Background value.
        assertTrue(VarStore.getInstance().getInt("Background", 0) != 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.weather_card_data).getVisibility());

        // the forecast: five days after today
        ViewGroup days = main.findViewById(R.id.future_weather_list);
        assertEquals("未来5天", text(main, R.id.future_weather_card_title));
        assertEquals(5, days.getChildCount());
        // Day labels begin with 周, and each wind text has 风 followed by a line break.
        assertTrue(text(days.getChildAt(0), R.id.future_weather_card_list_item_day).startsWith("周"));
        assertTrue(text(days.getChildAt(0), R.id.future_weather_card_list_item_wind).contains("风\n"));
    }

    @Test
    public void theLocatedCityWinsOverTheFirstSavedCity() {
        setArray("LocaleList", "北京,101010100", "广州,101280101");
        set("UserCity", "101230101");
        set("LocaleGps", "101020100");
        // UserCity 101230101 is not in the saved list, so the located 上海 is shown. Once LocaleGps
        // is cleared, the first saved city, 北京, takes its place.
        assertEquals("上海", text(openMain(), R.id.main_city));

        set("LocaleGps", null);
        assertEquals("北京", text(openMain(), R.id.main_city));
    }

    @Test
    public void aCityWithoutDataShowsTheEmptyLayerAndNoForecast() {
        // 顺义 is saved but has no weather data. The empty layer replaces the data card, and the
        // forecast title says there is none.
        setArray("LocaleList", "顺义,101010400");
        Main main = openMain();
        assertEquals("顺义", text(main, R.id.main_city));
        assertEquals(View.VISIBLE, main.findViewById(R.id.weather_card_empty_data).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.weather_card_data).getVisibility());
        assertEquals("暂无未来天气", text(main, R.id.future_weather_card_title));
    }

    /**
     * Down at y 10, then moves to 200 and 600, far enough for the header to ask for release.
     * Lifting at 600 starts the refresh.
     */
    private static void pull(RefreshableView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 600, 0));
        assertEquals("松开刷新", view.getRefreshTextView().getText().toString());
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void pullingRefreshesAndPostsTheWeatherNotification() throws Exception {
        setArray("LocaleList", "北京,101010100");
        Main main = openMain();
        RefreshableView refresh = main.findViewById(R.id.main_refresh_root);
        pull(refresh);
        assertEquals("正在刷新…", refresh.getRefreshTextView().getText().toString());
        // The sleep gives the refresh time to reach the server. Idling three simulated seconds
        // then delivers the result and the finished text.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("刷新完成", refresh.getRefreshTextView().getText().toString());
        final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The refresh also posts notification 2015, which may come later, so it is polled for up
        // to 10 seconds.
        waitFor(() -> shadowOf(nm).getNotification(2015) != null, 10);
    }

    @Test
    public void refreshingWithoutNetworkFails() {
        setArray("LocaleList", "北京,101010100");
        Main main = openMain();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the pull must end in the check-network failure text.
        shadowOf(cm).setActiveNetworkInfo(null);
        RefreshableView refresh = main.findViewById(R.id.main_refresh_root);
        pull(refresh);
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("刷新失败，请检查网络", refresh.getRefreshTextView().getText().toString());
    }

    @Test
    public void backTwiceLeaves() {
        Main main = openMain();
        main.onBackPressed();
        // This toast uses a custom view, so its text is read from that TextView rather than with
        // getTextOfLatestToast.
        assertEquals("再按一次退出", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void buttonsOpenSettingsCitiesAndSubscriptions() {
        setArray("LocaleList", "北京,101010100", "广州,101280101");
        Main main = openMain();
        main.findViewById(R.id.main_menu_setup).performClick();
        assertEquals(Settings_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_subscriber_card).performClick();
        assertEquals(CardSubscription_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.main_menu_addcity).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CityManagerActivity_.class.getName(), pick.getComponent().getClassName());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("CityCode", "101280101"));
        // A code returned by the city manager becomes the city shown.
        assertEquals("广州", text(main, R.id.main_city));

        // "locale": the located city, once it arrives, becomes the user's city
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("CityCode", "locale"));
        // Until LocaleGps is written the screen stays on 广州. Writing it switches both the screen
        // and UserCity to 北京 without reopening Main.
        assertEquals("广州", text(main, R.id.main_city));
        set("LocaleGps", "101010100");
        assertEquals("北京", text(main, R.id.main_city));
        assertEquals("101010100", VarStore.getInstance().getString("UserCity", null));

        // a city picked after that stays when the phone is located elsewhere
        set("UserCity", "101280101");
        // Returning an explicit code after a locate stops following the location. The later
        // LocaleGps of 上海 changes neither screen nor UserCity.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("CityCode", "101280101"));
        set("LocaleGps", "101020100");
        assertEquals("广州", text(main, R.id.main_city));
        assertEquals("101280101", VarStore.getInstance().getString("UserCity", null));
    }

    private static String range(CalendarResponse.WeatherData w) {
        return w.temperature_high + "/" + w.temperature_low + "℃";
    }

    @Test
    public void locatingShowsTheLocatedCitysWeatherOnceItLandsAndAPickedCityStaysAfterARefresh() throws Exception {
        setArray("LocaleList", "厦门,101230201");
        set("UserCity", "101230201");
        final Main main = openMain();
        final String xiamen = range(today("101230201"));
        assertEquals(xiamen, text(main, R.id.weather_card_temp_range));

        // The address is fed through the system property and cleared in finally so no later test
        // is located.
        System.setProperty(LocationClient.AddressProperty, "上海市,上海市,黄浦区");
        try {
            main.findViewById(R.id.main_menu_addcity).performClick();
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            CityManagerActivity mgr = Robolectric.buildActivity(CityManagerActivity_.class, pick).setup().get();
            // Auto locate yields "locale", which is passed to Main as the manager's result. The
            // wait lasts until the data holds two cities and the card shows 上海's range, since
            // locating and loading both land later.
            mgr.findViewById(R.id.city_mgr_auto_loc).performClick();
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(mgr).getResultIntent());
            waitFor(() -> DataMgr.instance.getWeatherInfo().city_list.length == 2
                    && range(today("101020100")).equals(text(main, R.id.weather_card_temp_range)), 10);
        } finally {
            System.clearProperty(LocationClient.AddressProperty);
        }
        assertEquals("上海", text(main, R.id.main_city));
        ViewGroup days = main.findViewById(R.id.future_weather_list);
        // The located city comes first in the loaded list. The first forecast row shows its
        // weather_list[1], the day after today.
        CalendarResponse.CityInfo shanghai = DataMgr.instance.getWeatherInfo().city_list[0];
        assertEquals("101020100", shanghai.city);
        assertEquals(shanghai.weather_list[1].weather, text(days.getChildAt(0), R.id.future_weather_card_list_item_desc));

        // 厦门 picked from the list while the phone stands in 上海, then the data reloaded
        main.findViewById(R.id.main_menu_addcity).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The manager's first row is clicked. Main must show 厦门 and its weather even after the
        // data is reloaded while 上海 is still located.
        CityManagerActivity mgr = Robolectric.buildActivity(CityManagerActivity_.class, pick).setup().get();
        ((ListView) mgr.findViewById(R.id.city_mgr_list)).performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(mgr).getResultIntent());
        DataMgr.instance.loadCalendarData(ctx, DataMgr.Module_Weather);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("厦门", text(main, R.id.main_city));
        assertEquals(range(today("101230201")), text(main, R.id.weather_card_temp_range));
    }

    @Test
    public void deletingTheUsersCityShowsTheLocatedCityOnceTheReloadLands() throws Exception {
        setArray("LocaleList", "厦门,101230201", "顺义,101010400");
        set("LocaleGps", "101030100");
        set("UserCity", "101010400");
        final Main main = openMain();
        assertEquals("顺义", text(main, R.id.main_city));

        main.findViewById(R.id.main_menu_addcity).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        CityManagerActivity mgr = Robolectric.buildActivity(CityManagerActivity_.class, pick).setup().get();
        ListView list = mgr.findViewById(R.id.city_mgr_list);
        // The row is built straight from the adapter, so its delete button can be clicked without
        // laying out the list. Position 1 is 顺义, the user's city.
        list.getAdapter().getView(1, null, list).findViewById(R.id.weather_detail_city_list_item_del).performClick();
        mgr.onBackPressed();
        // Leaving by back gives Main RESULT_CANCELED. It must still notice the deletion and, once
        // the reload lands, show the located 天津 with 101030100's range.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        waitFor(() -> "天津".equals(text(main, R.id.main_city))
                && range(today("101030100")).equals(text(main, R.id.weather_card_temp_range)), 10);
    }

    @Test
    public void subscribedCardsShowInOrderWhenTheNewsSwitchIsOn() {
        // Cards follow subscription order: with 12165 then 660, the first child is a
        // TailRestrictions and the third a NewsCard.
        setArray("HasSubscribeCardId", "12165", "660");
        Main main = openMain();
        LinearLayout cards = main.findViewById(R.id.main_cards_holder);
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertTrue(cards.getChildAt(0) instanceof TailRestrictions);
        assertTrue(cards.getChildAt(2) instanceof NewsCard);
        // a change of subscription shows
        setArray("HasSubscribeCardId", "660");
        // With only 660 left, the holder has two children and the NewsCard comes first.
        assertEquals(2, cards.getChildCount());
        assertTrue(cards.getChildAt(0) instanceof NewsCard);

        set("ShowNews", "0");
        // ShowNews "0" hides the whole card holder on a newly opened Main.
        Main off = openMain();
        assertEquals(View.GONE, off.findViewById(R.id.main_cards_holder).getVisibility());
    }

    @Test
    public void linksOpenPagesDownloadApksAndAreReported() throws Exception {
        Main main = openMain();
        LinearLayout links = main.findViewById(R.id.graphiclink_container);
        // a divider, then one row per link
        links.getChildAt(1).performClick();
        // A web link opens OpenWebPage and reports the click to the server. The wait looks for a
        // stat request carrying adid 1.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenWebPage_.class.getName(), page.getComponent().getClassName());
        waitFor(() -> StubServer.requests().stream().anyMatch(r -> r.contains("/beastat/wnl/hmad.jsp") && r.contains("\"adid\":\"1\"")), 5);

        // the APK link: downloads once, then asks to install
        final File apk = new File(AndroidUtil.getDownloadPath(ctx), "calendar.apk");
        // Deleted first so the click has to download, which it announces with the 开始下载 toast.
        apk.delete();
        links.getChildAt(2).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        waitFor(() -> apk.exists(), 10);
        // Once the file exists, the screen starts a view intent with the APK MIME type.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A second click, with the APK present, goes straight to the install intent without
        // downloading again.
        links.getChildAt(2).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // links stored while Main is open replace the rows shown
        set("NavigatorLastInfo", "{\"graphic_link\":[{\"id\":\"9\",\"type\":\"weblink\",\"content\":\"新链接\","
                + "\"imgurl\":\"http://news.example:8080/files/img/news.png\",\"linkurl\":\"http://app01.appserver.example:8080/files/page/joke.html\"}]}");
        // The stored JSON holds one link, so the container becomes the divider plus one row. The
        // row's second child holds the link text.
        assertEquals(2, links.getChildCount());
        assertEquals("新链接", ((TextView) ((LinearLayout) links.getChildAt(1)).getChildAt(1)).getText().toString());
    }

    @Test
    public void aLinkBeingDownloadedSaysSo() throws Exception {
        Main main = openMain();
        File dir = new File(AndroidUtil.getDownloadPath(ctx));
        dir.mkdirs();
        new File(dir, "calendar.apk").delete();
        // An empty calendar.apk.tmp with no calendar.apk is what SiteFileFetch.tempFileName names
        // during a download. The click must then only toast 正在下载 and start nothing.
        File temp = new File(dir, "calendar.apk.tmp");
        temp.createNewFile();
        LinearLayout links = main.findViewById(R.id.graphiclink_container);
        links.getChildAt(2).performClick();
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // Removed so later tests do not find a download in progress.
        temp.delete();
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdate() throws Exception {
        // A version below the offered 1.0 makes Main show the update dialog. finally restores 1.0
        // so no other test gets the offer.
        CommonConfig.version = "0.9";
        try {
            final Main main = openMain();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("发现新版本1.0，修复了已知问题。", shadowOf(dialog).getMessage().toString());
            // Accepting downloads the update and opens it with a view intent whose path ends in
            // update1.0.apk.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10);
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertTrue(install.getData().getPath().endsWith("update1.0.apk"));
        } finally {
            CommonConfig.version = "1.0";
        }
    }
}
