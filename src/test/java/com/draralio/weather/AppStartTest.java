/*
 * Robolectric tests of what exists once the weather app starts. They check the application
 * instance, the city table's lookups by code and by typed prefix, and the turning of a reported
 * address into a stored city code. They also check that the default uncaught-exception handler
 * writes crash.log. The address comes from the system property named by
 * LocationClient.AddressProperty, and clearLocation removes it after every test so no test
 * inherits another's address.
 */
package com.draralio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.LocationClient;
import com.draralio.weather.db.DB;
import com.draralio.weather.utils.VarStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void clearLocation() {
        System.clearProperty(LocationClient.AddressProperty);
    }

    @Test
    public void appStartsWithItsCityDatabase() {
        assertSame(RuntimeEnvironment.getApplication(), MyApp.instance);
        assertEquals("北京", DB.queryCityName("101010100"));
        // The same city typed three ways: Chinese characters, full pinyin and initials. Each must
        // return a pair with 广州 as name and 101280101 as code.
        for (String prefix : new String[] { "广", "guang", "gz" }) {
            List<String[]> found = DB.queryCity(prefix);
            assertTrue(prefix, found.stream().anyMatch(c -> c[0].equals("广州") && c[1].equals("101280101")));
        }
        assertTrue(DB.queryCity("xyz").isEmpty());
    }

    @Test
    public void locatingStoresTheDistrictCode() {
        // Province, city and district joined by commas. Here the district is known, so its own
        // code is stored rather than the city's.
        System.setProperty(LocationClient.AddressProperty, "北京市,北京市,朝阳区");
        MyApp.instance.requestLocation();
        // The located result is delivered through the main looper, so it is idled before LocaleGps
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("101010300", VarStore.getInstance().getString("LocaleGps", null));
        // a province reported with 省: the city, as the table has no such district
        System.setProperty(LocationClient.AddressProperty, "广东省,深圳市,南山区");
        MyApp.instance.requestLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("101280601", VarStore.getInstance().getString("LocaleGps", null));
    }

    @Test
    public void findCityCodeStripsSuffixesAndFallsBack() {
        assertEquals("101010200", DB.findCityCode("北京", "北京市", "海淀区"));
        // a district the table lacks gives its city's code
        assertEquals("101280101", DB.findCityCode("广东省", "广州市", "天河区"));
        // A place unknown at every level gives null, with no fallback.
        assertNull(DB.findCityCode("火星", "火星市", "某区"));
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash.log");
        // Removed first so the text read back holds only this exception's entry between the Begin
        // and End markers.
        log.delete();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashLog);
        // Calling the handler directly, instead of throwing, keeps the test thread alive while the
        // log is written.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("==Begin=="));
        assertTrue(text, text.contains("IllegalStateException: boom"));
        assertTrue(text, text.trim().endsWith("==End=="));
    }
}
