package com.draralio.weather.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.draralio.weather.utils.VarStore;

import java.util.Arrays;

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

    private static void store(final String key, final String... values) {
        VarStore.getInstance().edit(new VarStore.VarEdit() {
            public void edit(VarStore vs) {
                vs.setStringArray(key, values);
            }
        });
    }

    @Test
    public void weatherIsLoadedForExactlyTheSavedCities() {
        store("LocaleList", "北京,101010100", "广州,101280101");
        DataMgr.instance.loadCalendarData(ctx, DataMgr.Module_Weather);
        CalendarResponse.WeatherInfo info = DataMgr.instance.getWeatherInfo();
        assertEquals(2, info.city_list.length);
        assertEquals("101010100", info.city_list[0].city);
        assertEquals("101280101", info.city_list[1].city);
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
        assertEquals(Arrays.asList(660, 9), Arrays.asList(news.data[0].cate_id, news.data[1].cate_id));
        assertNotNull(DataMgr.instance.getNewsData(9));
        assertNull(DataMgr.instance.getNewsData(4));
    }

    @Test
    public void aLoadWithTheServerDownKeepsTheCachedData() {
        store("LocaleList", "北京,101010100");
        DataMgr.instance.loadCalendarData(ctx, DataMgr.Module_Weather);
        StubServer.stop();
        DataMgr.instance.loadCalendarData(ctx, DataMgr.Module_Weather);
        CalendarResponse.WeatherInfo after = DataMgr.instance.getWeatherInfo();
        assertEquals(1, after.city_list.length);
        assertEquals("101010100", after.city_list[0].city);
        assertEquals(7, after.city_list[0].weather_list.length);
    }
}
