/*
 * Robolectric tests of DataMgr's loads against the stub server. Lists stored in VarStore choose
 * which cities and news categories are loaded. Some tests stop the server or drop the network to
 * check that cached data is kept and that loads return. The server is started before and after
 * each test, so a stopped server never carries over to the next test.
 */
package com.draralio.weather.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.draralio.weather.utils.VarStore;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataMgrTest {

    private Context ctx;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void restart() {
        StubServer.ensureStarted();
    }

    /**
     * Replaces the whole array stored under the key with the given values.
     */
    private static void store(final String key, final String... values) {
        VarStore.getInstance().edit(new VarStore.VarEdit() {
            public void edit(VarStore vs) {
                vs.setStringArray(key, values);
            }
        });
    }

    @Test
    public void weatherIsLoadedForExactlyTheSavedCities() {
        // Each entry is a name and a city code separated by a comma; the loaded weather lists the
        // codes in the stored order.
        store("LocaleList", "北京,101010100", "广州,101280101");
        DataMgr.instance.loadCalendarData(ctx, DataMgr.Module_Weather);
        CalendarResponse.WeatherInfo info = DataMgr.instance.getWeatherInfo();
        assertEquals(2, info.city_list.length);
        assertEquals("101010100", info.city_list[0].city);
        assertEquals("101280101", info.city_list[1].city);
        // Each city comes with seven entries in its weather list.
        assertEquals(7, info.city_list[0].weather_list.length);
    }

    @Test
    public void newsCategoriesFillTheCategoryMap() {
        DataMgr.instance.loadNewsCatData(ctx, DataMgr.Module_Categories);
        assertEquals("汽车", DataMgr.instance.getCategoryMap().get(660).cate_name);
        // children are in the map too
        assertEquals("新车", DataMgr.instance.getCategoryMap().get(10398).cate_name);
    }

    @Test
    public void newsIsKeptForTheSubscribedCategories() {
        store("SubscribeNewsCatagories", "660", "9");
        DataMgr.instance.loadNewsData(ctx);
        NewsResponse news = DataMgr.instance.getNewsResponse();
        // News is loaded per subscribed category, in stored order: 660 first, then 9.
        assertEquals(Arrays.asList(660, 9), Arrays.asList(news.data[0].cate_id, news.data[1].cate_id));
        assertNotNull(DataMgr.instance.getNewsData(9));
        // Category 4 is not subscribed, so no news is kept for it.
        assertNull(DataMgr.instance.getNewsData(4));
    }

    @Test
    public void aLoadWithTheServerDownKeepsTheCachedData() {
        store("LocaleList", "北京,101010100");
        DataMgr.instance.loadCalendarData(ctx, DataMgr.Module_Weather);
        StubServer.stop();
        // This load fails against the stopped server, and the data from the first load must remain
        // unchanged.
        DataMgr.instance.loadCalendarData(ctx, DataMgr.Module_Weather);
        CalendarResponse.WeatherInfo after = DataMgr.instance.getWeatherInfo();
        assertEquals(1, after.city_list.length);
        assertEquals("101010100", after.city_list[0].city);
        assertEquals(7, after.city_list[0].weather_list.length);
    }

    @Test
    public void offlineLoadsReturnAtOnceAndKeepTheData() throws Exception {
        store("LocaleList", "北京,101010100");
        store("SubscribeNewsCatagories", "660");
        DataMgr.instance.loadCalendarData(ctx, DataMgr.Module_Weather);
        // With no active network the loads must not wait on the server.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FutureTask<Void> offline = new FutureTask<Void>(() -> {
            DataMgr.instance.loadCalendarData(ctx, DataMgr.Module_Weather);
            DataMgr.instance.loadNewsCatData(ctx, DataMgr.Module_Categories);
            DataMgr.instance.loadNewsData(ctx);
            return null;
        });
        // The loads run on a daemon thread with a ten-second limit: a hanging load fails the test
        // by timeout and does not keep the JVM alive.
        Thread loader = new Thread(offline);
        loader.setDaemon(true);
        loader.start();
        offline.get(10, TimeUnit.SECONDS);
        // The weather from the online load is still in memory.
        assertEquals("101010100", DataMgr.instance.getWeatherInfo().city_list[0].city);
    }

    @Test
    public void aStartWithTheServerDownShowsTheWeatherCachedByTheLastStart() throws Exception {
        // what Startup loads
        store("LocaleList", "北京,101010100");
        DataMgr.instance.loadNewsCatData(ctx, DataMgr.Module_Categories);
        // The calendar load without a module comes before the weather load, as in the launcher.
        DataMgr.instance.loadCalendarData(ctx);
        DataMgr.instance.loadCalendarData(ctx, DataMgr.Module_Weather);
        final File cache = ctx.getFileStreamPath("weather.data");
        // The weather cache file is written in the background. The test waits up to five seconds
        // for it to contain the city code, then 200 ms more so the write can finish.
        for (int i = 0; i < 100 && !(cache.exists() && new String(Files.readAllBytes(cache.toPath()), "UTF-8").contains("101010100")); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);

        // the next start: nothing in memory and no server
        for (String field : new String[] { "weatherInfo", "vacation", "category" }) {
            // Reflection clears the in-memory weather, vacation and category fields to mimic a
            // fresh process.
            Field f = DataMgr.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(DataMgr.instance, null);
        }
        StubServer.stop();
        // With nothing in memory and the server stopped, this load must read the file cached by
        // the earlier start.
        DataMgr.instance.loadCalendarData(ctx, DataMgr.Module_Weather);
        assertEquals("101010100", DataMgr.instance.getWeatherInfo().city_list[0].city);
    }
}
