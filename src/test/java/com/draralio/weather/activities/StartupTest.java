/*
 * Robolectric tests for the launcher screen. `runLauncher` runs it until it finishes, checks that
 * it started NotificationService and returns the activity intent it started next. The tests check
 * what the launcher stores with the stub server up, that seeding happens only once, and that
 * stored values survive when the server is down.
 */
package com.draralio.weather.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.services.NotificationService;
import com.draralio.weather.utils.CommonConfig;
import com.draralio.weather.utils.VarStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * The second test stops the server, so it is started again after each test for later tests.
     */
    @After
    public void serverUp() {
        StubServer.ensureStarted();
    }

    /** Runs the launcher until it hands over; gives the intent it started. */
    public static Intent runLauncher() throws InterruptedException {
        Startup a = Robolectric.buildActivity(Startup_.class).setup().get();
        assertEquals("V1.0", ((TextView) a.findViewById(R.id.start_version)).getText().toString());
        ShadowActivity shadow = shadowOf(a);
        // Polls at most 200 times, 50 ms apart, about ten seconds in all, idling the main looper
        // each round so background results reach the launcher.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the launcher did not hand over", a.isFinishing());
        // Takes the first recorded service start; it must be NotificationService.
        Intent service = shadow.getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        // The intent started after the service, which the tests expect to open Main.
        return shadow.getNextStartedActivity();
    }

    private static String get(String key) {
        return VarStore.getInstance().getString(key, null);
    }

    @Test
    public void firstRunStoresTheStartDataAndSeedsTheCardsOnce() throws Exception {
        // The server must be up for a first run to fetch and store the start data.
        StubServer.ensureStarted();
        Intent main = runLauncher();
        assertEquals("com.draralio.weather.activities.Main_", main.getComponent().getClassName());
        // The fetched start data is kept as strings in VarStore and parsed into CommonConfig
        // lists.
        assertTrue(get("NavigatorLastInfo").contains("graphic_link"));
        assertTrue(get("LotteryLastInfo").contains("\"ssq\""));
        assertTrue(get("CarBanInfo").contains("rulearr"));
        assertEquals("1", get("ShowNews"));
        assertEquals(2, CommonConfig.graphiclink.size());
        assertEquals(5, CommonConfig.weblink.size());
        assertEquals(10, CommonConfig.lotteryssq.size());
        assertTrue(CommonConfig.jokeUrl.endsWith("/files/page/joke.html"));
        assertEquals(4, CommonConfig.joke.size());
        assertNotNull(com.draralio.weather.net.DataMgr.instance.getCategoryMap().get(660));
        assertEquals("1.0", CommonConfig.version);

        VarStore vs = VarStore.getInstance();
        // A first run seeds two news subscriptions and twelve card ids that are not subscribed.
        assertArrayEquals(new String[] { "4", "660" }, vs.getStringArray("SubscribeNewsCatagories"));
        assertEquals(12, vs.getStringArray("NotSubscribeCardId").length);
        vs.edit(new VarStore.VarEdit() {
            public void edit(VarStore vs) {
                vs.setStringArray("HasSubscribeCardId", new String[] { "12165", "4" });
            }
        });
        // A second run must leave the subscribed card ids as the user set them, in their order.
        runLauncher();
        assertArrayEquals(new String[] { "12165", "4" }, vs.getStringArray("HasSubscribeCardId"));
    }

    @Test
    public void withTheServerDownTheStoredValuesStayAndMainStillOpens() throws Exception {
        // With the server stopped, the launcher must still hand over to Main.
        StubServer.stop();
        VarStore.getInstance().edit(new VarStore.VarEdit() {
            public void edit(VarStore vs) {
                vs.setString("CarBanInfo", "{\"rulearr\":[]}");
            }
        });
        Intent main = runLauncher();
        assertEquals("com.draralio.weather.activities.Main_", main.getComponent().getClassName());
        // The preset value is kept rather than cleared, and the news flag stays unset.
        assertEquals("{\"rulearr\":[]}", get("CarBanInfo"));
        assertEquals(null, get("ShowNews"));
    }
}
