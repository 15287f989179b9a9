/*
 * Robolectric tests that drive the news list, news detail, web page, settings, subscription and
 * selection screens against the stub server. Each test first writes the subscribed category ids to
 * VarStore, then starts a screen with `start`, which fills in the intent's class and runs the
 * activity's start-up lifecycle. Screens that finish work on a background thread are checked with
 * `waitFor`, which keeps idling the main looper until a condition holds. Screens that show cached
 * news need `DataMgr.loadNewsData` to run after `subscribe` and before the activity starts.
 */
package com.draralio.weather.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.utils.VarStore;
import com.draralio.weather.widgets.MyImageView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import examples.StartApp;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {

    private Context ctx;

    @Before
    public void setUp() {
        // The server must be running before the category load. That load has finished when it
        // returns, so every test starts with the category map filled, including 660 and its child
        // 10398.
        StubServer.ensureStarted();
        // Mounted external storage lets the detail screen write its share picture under
        // `getExternalStorageDirectory`.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ctx = RuntimeEnvironment.getApplication();
        DataMgr.instance.loadNewsCatData(ctx, DataMgr.Module_Categories);
    }

    /**
     * Replaces the whole stored subscription list with the given ids, in the given order.
     */
    private static void subscribe(final String... ids) {
        VarStore.getInstance().edit(new VarStore.VarEdit() {
            public void edit(VarStore vs) {
                vs.setStringArray("SubscribeNewsCatagories", ids);
            }
        });
    }

    /**
     * Polls at most 200 times, 25 ms apart, so about five seconds in all. Each round idles the
     * main looper so results posted from background threads are delivered. A condition that is
     * already true returns at once, and one that never holds fails the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static <T extends Activity> T start(Class<T> cla, Intent it) {
        // Callers pass intents that carry only extras, or one recorded from another screen, so the
        // target class is set here each time.
        it.setClass(RuntimeEnvironment.getApplication(), cla);
        return Robolectric.buildActivity(cla, it).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void newsListShowsCachedNewsPagesAndOpensTheDetail() {
        subscribe("660");
        DataMgr.instance.loadNewsData(ctx);
        // Category 660 was subscribed and loaded just above, so the list fills from cached news
        // without waiting.
        NewsList a = start(NewsList_.class, new Intent().putExtra(NewsList.Extra_CategoryId, 660));
        ListView list = a.findViewById(R.id.news_list);
        assertEquals("汽车", text(a, R.id.titlebar_title));
        // ten rows and the footer
        assertEquals(11, list.getAdapter().getCount());
        // a banner row, a row with picture and summary, a text row
        assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.news_list_item_img));
        // Row 1 holds the picture-and-summary layout and row 0 the banner image.
        assertNotNull(list.getAdapter().getView(1, null, list).findViewById(R.id.news_item_content));
        View textRow = list.getAdapter().getView(2, null, list);
        // For a text-only row the row view itself carries the id, not a child.
        assertEquals(R.id.news_list_item_text, textRow.getId());

        // Tapping position 3 starts the detail for that item, whose address ends in 660/3.html.
        list.performItemClick(null, 3, 3);
        // Robolectric only records the intent; the detail activity is not actually created.
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetail_.class.getName(), it.getComponent().getClassName());
        assertEquals("http://news.example:8080/news/660/3.html", it.getStringExtra(NewsDetail.Extra_NewsUrl));
    }

    /** A frame as the window's own traversal makes it: layout at the window's size, then draw. */
    private static void drawFrame(View root) {
        // Reuses the size the window already gave the root. EXACTLY specs make measure and layout
        // match that size, and the bitmap canvas only serves to run a real draw.
        int w = root.getWidth(), h = root.getHeight();
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        root.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newsListDrawsItsPictureRowsBeforeAndAfterThePicturesArrive() throws Exception {
        // before the picture loader's thread can be the first to use native graphics
        StartApp.warmUpGraphics();
        // Category 4 has picture rows, and its news is cached before the list opens.
        subscribe("4");
        DataMgr.instance.loadNewsData(ctx);
        NewsList a = start(NewsList_.class, new Intent().putExtra(NewsList.Extra_CategoryId, 4));
        final View root = a.getWindow().getDecorView();
        ListView list = a.findViewById(R.id.news_list);
        // 更多 makes every row anew: drawn before the main looper runs, no picture has arrived yet
        list.getAdapter().getView(10, null, list).performClick();
        // The first frame is drawn before the main looper has run, so no picture has been
        // delivered yet.
        drawFrame(root);
        final MyImageView banner = list.getChildAt(0).findViewById(R.id.news_list_item_img);
        // A banner with no picture is laid out with zero height.
        assertEquals(0, banner.getHeight());
        // Each poll redraws the frame so the banner's layout picks up a picture once it has
        // arrived.
        waitFor(() -> {
            drawFrame(root);
            return banner.getHeight() > 0;
        });
    }

    @Test
    public void aBannerPictureSetBeforeItsFirstLayoutTakesItsHeightFromTheRowWidth() {
        MyImageView banner = new MyImageView(ctx);
        banner.setBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // The width is fixed at 480 and the height is left unspecified, so only the view's own
        // rule sets the height.
        banner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 360 is 480 × 48 / 64, the row width scaled by the bitmap's height-to-width ratio. That
        // is multiplied by the display density, halved and truncated to int; for example a density
        // of 2 gives 360.
        assertEquals((int) (360 * ctx.getResources().getDisplayMetrics().density / 2), banner.getMeasuredHeight());
    }

    @Test
    public void newsListPagesToTheEnd() {
        subscribe("660");
        DataMgr.instance.loadNewsData(ctx);
        NewsList a = start(NewsList_.class, new Intent().putExtra(NewsList.Extra_CategoryId, 660));
        ListView list = a.findViewById(R.id.news_list);
        // Position 10 is the footer, the eleventh item after ten rows.
        TextView foot = (TextView) list.getAdapter().getView(10, null, list);
        foot.performClick();
        // The first extra page adds ten rows: 11 becomes 21.
        assertEquals(21, list.getAdapter().getCount());
        foot.performClick();
        // The second extra page adds only five rows, 21 becomes 26, and the footer still offers
        // more.
        assertEquals(26, list.getAdapter().getCount());
        assertEquals("加载更多", foot.getText().toString());
        foot.performClick();
        // A third tap finds nothing further, and the footer text changes to say there is no more.
        assertEquals("没有更多了", foot.getText().toString());
    }

    @Test
    public void newsListFetchesWhatIsNotCached() throws Exception {
        subscribe("660");
        DataMgr.instance.loadNewsData(ctx);
        // Category 10398 is a child that is not subscribed, so its news is not cached. The list
        // fills only after a fetch, and `waitFor` waits for its nine items.
        NewsList a = start(NewsList_.class, new Intent().putExtra(NewsList.Extra_CategoryId, 10398));
        final ListView list = a.findViewById(R.id.news_list);
        waitFor(() -> list.getAdapter().getCount() == 9);
        // The title comes from the category map, where children are kept too.
        assertEquals("新车", text(a, R.id.titlebar_title));
    }

    @Test
    public void newsListWithoutACategoryFails() {
        try {
            // Starting without a category id throws during setup. `fail` throws an AssertionError,
            // which the catch below does not swallow.
            start(NewsList_.class, new Intent());
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void newsDetailLoadsThePageTakesItsTitleAndShares() throws Exception {
        String url = "http://news.example:8080/news/660/1.html";
        // The share picture's address is passed as a string extra; the screen writes that picture
        // to `share.png` on external storage.
        NewsDetail a = start(NewsDetail_.class, new Intent().putExtra(NewsDetail.Extra_NewsUrl, url)
                .putExtra(NewsDetail.Extra_NewsTitle, "汽车").putExtra(NewsDetail.Extra_ShareBitmap, "http://news.example:8080/files/img/news.png"));
        WebView web = a.findViewById(R.id.news_detail_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Simulates the page reporting its title; the title bar takes it over the title passed in
        // the intent.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "汽车：专家解读热点");
        assertEquals("汽车：专家解读热点", text(a, R.id.titlebar_title));
        // Opening the page leaves a `wnl_uuid` cookie for its address.
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(url).startsWith("wnl_uuid="));

        final java.io.File share = new java.io.File(Environment.getExternalStorageDirectory(), "com.draralio.weather/share.png");
        // The share file is written in the background, so the test waits until it has content
        // before tapping share.
        waitFor(() -> share.length() > 0);
        a.findViewById(R.id.news_detail_share).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(SharePanel_.class.getName(), it.getComponent().getClassName());
        assertEquals(url, it.getStringExtra("ShareUrl"));
        // SharePanel gets the page address and the absolute path of the written picture.
        assertEquals(share.getAbsolutePath(), it.getStringExtra("ShareBitmapFilePath"));
    }

    @Test
    public void webPageOpensItsUrl() {
        OpenWebPage a = start(OpenWebPage_.class, new Intent().putExtra("WebUrl", "http://app01.appserver.example:8080/files/page/joke.html"));
        // The page loads exactly the address given in `WebUrl`.
        assertEquals("http://app01.appserver.example:8080/files/page/joke.html", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        a.findViewById(R.id.webview_go_back).performClick();
        // The back button finishes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingsShowTheVersionAndOpenTheSubscriptions() {
        Settings a = start(Settings_.class, new Intent());
        assertEquals("设置", text(a, R.id.titlebar_title));
        assertEquals("1.0", text(a, R.id.settings_version_value));
        a.findViewById(R.id.settings_item_my_order).performClick();
        // The subscriptions item opens `CardSubscription_`; it is only recorded, not started.
        assertEquals("com.draralio.weather.activities.CardSubscription_", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryScreensListSubscribeAndOpenNews() {
        SubscriberSetup setup = start(SubscriberSetup_.class, new Intent());
        ListView cats = setup.findViewById(R.id.subscriber_setup_list_categary);
        // The setup screen lists ten top-level categories, and position 7 is category 660.
        assertEquals(10, cats.getAdapter().getCount());
        cats.performItemClick(null, 7, 7);
        Intent children = shadowOf(setup).getNextStartedActivity();
        assertEquals(660, children.getIntExtra(SubscriberList.EXTRA_CATEGORY_ID, -1));
        setup.findViewById(R.id.subscriber_setup_my_subscriber).performClick();
        // The "my subscriptions" button opens the same list screen in my mode.
        assertTrue(shadowOf(setup).getNextStartedActivity().getBooleanExtra(SubscriberList.EXTRA_MY_CATEGORY, false));

        subscribe("4");
        // Reuses the intent the setup screen recorded, so the list opens on category 660.
        SubscriberList list = start(SubscriberList_.class, children);
        assertEquals("汽车", text(list, R.id.titlebar_title));
        ListView rows = list.findViewById(R.id.subscriber_list);
        // Each row's first child shows the child category's name and its second child is the
        // subscribe toggle.
        LinearLayout row = (LinearLayout) rows.getAdapter().getView(0, null, rows);
        assertEquals("新车", ((TextView) row.getChildAt(0)).getText().toString());
        row.getChildAt(1).performClick();
        // Subscribing appends the new id after the ones already stored.
        assertArrayEquals(new String[] { "4", "10398" }, VarStore.getInstance().getStringArray("SubscribeNewsCatagories"));
        rows.performItemClick(null, 0, 0);
        Intent news = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsList_.class.getName(), news.getComponent().getClassName());
        // Tapping a row opens the news list for that child category.
        assertEquals(10398, news.getIntExtra(NewsList.Extra_CategoryId, -1));
    }

    @Test
    public void myModeDropsAnUnsubscribedRowAfterThreeSeconds() {
        // 12345 is no category: it gets no row
        subscribe("4", "12345", "660", "9");
        SubscriberList list = start(SubscriberList_.class, new Intent().putExtra(SubscriberList.EXTRA_MY_CATEGORY, true));
        ListView rows = list.findViewById(R.id.subscriber_list);
        // Ids 4, 660 and 9 give three rows, in stored order.
        assertEquals(3, rows.getAdapter().getCount());
        LinearLayout row = (LinearLayout) rows.getAdapter().getView(0, null, rows);
        assertEquals("已订阅", ((TextView) row.getChildAt(1)).getText().toString());
        row.getChildAt(1).performClick();
        // The stored list loses "4" at once and keeps the unknown "12345"; the row stays on screen
        // for now.
        assertArrayEquals(new String[] { "12345", "660", "9" }, VarStore.getInstance().getStringArray("SubscribeNewsCatagories"));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // Two seconds after the tap the row is still shown.
        assertEquals(3, rows.getAdapter().getCount());
        // the next row unsubscribed before the first has gone: both go, and only they
        ((LinearLayout) rows.getAdapter().getView(1, null, rows)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(Duration.ofSeconds(1).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        // At three seconds the first row's delay has run out and it goes, leaving two rows.
        assertEquals(2, rows.getAdapter().getCount());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // At five seconds the second row's delay has run out too, so only category 9 remains.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(9, list.categories.get(0).id);
    }

    @Test
    public void subscriberListWithAnUnknownCategoryFails() {
        try {
            // An id that is not in the category map makes the list screen throw while starting.
            start(SubscriberList_.class, new Intent().putExtra(SubscriberList.EXTRA_CATEGORY_ID, 12345));
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void selectionReturnsTheTappedItemOrNothing() {
        Intent it = new Intent().putExtra(SettingsSelectionActivity.EXTRA_ITEMS, new String[] { "星期日", "星期一" });
        SettingsSelectionActivity a = start(SettingsSelectionActivity_.class, it);
        LinearLayout items = a.findViewById(R.id.selection_list);
        assertEquals(2, items.getChildCount());
        // Tapping the second of the two items returns its index and text.
        items.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra(SettingsSelectionActivity.EXTRA_INDEX, -1));
        assertEquals("星期一", shadowOf(a).getResultIntent().getStringExtra(SettingsSelectionActivity.EXTRA_TEXT));
        assertTrue(a.isFinishing());

        // Each pass starts a fresh screen with the same intent, since the one before has finished.
        for (int id : new int[] { R.id.selection_cancel, R.id.selection_bg }) {
            SettingsSelectionActivity b = start(SettingsSelectionActivity_.class, it);
            b.findViewById(id).performClick();
            assertTrue(b.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
            // Cancelling returns RESULT_CANCELED with no result intent.
            assertNull(shadowOf(b).getResultIntent());
        }
    }
}
