/*
 * Robolectric tests for the app's cards built through AndroidAnnotationsUtil (news, jokes, links,
 * info stream, lottery, shopping and tail-number restriction) and for the CardSubscription
 * activity. setUp starts the stub server, runs the launcher start-up through
 * StartupTest.runLauncher to fill CommonConfig and the stored data, clears EventMgr's cached
 * vacation tables, and creates a bare host Activity. Each card is built on that host, and the
 * activities it starts are read back one at a time with next(). Several tests overwrite
 * CommonConfig fields, VarStore strings or private DataMgr state before building a card, to steer
 * it onto a fallback or hidden path.
 */
package com.draralio.weather.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.activities.CardSubscription;
import com.draralio.weather.activities.CardSubscription_;
import com.draralio.weather.activities.LotteryDetail;
import com.draralio.weather.activities.LotteryDetail_;
import com.draralio.weather.activities.NewsDetail;
import com.draralio.weather.activities.OpenWebPage_;
import com.draralio.weather.activities.StartupTest;
import com.draralio.weather.calendar.ChineseCalendar;
import com.draralio.weather.calendar.EventMgr;
import com.draralio.weather.net.CalendarResponse;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.utils.AndroidAnnotationsUtil;
import com.draralio.weather.utils.CommonConfig;
import com.draralio.weather.utils.DragListAdapter;
import com.draralio.weather.utils.VarStore;
import com.google.gson.Gson;

import java.time.LocalDate;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * A plain Activity that hosts each card and records what it starts, read through
     * shadowOf(host).
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        // the launcher's start data: CommonConfig's lists, the stored JSON, the categories and news
        StartupTest.runLauncher();
        // EventMgr keeps the first vacation data it sees; each test starts from the server's
        setStatic(EventMgr.class.getDeclaredField("vacationAry"), null, null);
        // Both fields are static, so null is passed as the owner.
        setStatic(EventMgr.class.getDeclaredField("dayTypeMap"), null, null);
        // setup() takes the Activity through create, start and resume before any card is built on
        // it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes one string into VarStore through its edit callback; tests use it to plant stored JSON
     * that cards read when CommonConfig has nothing.
     */
    private static void set(final String key, final String value) {
        VarStore.getInstance().edit(new VarStore.VarEdit() {
            public void edit(VarStore vs) {
                vs.setString(key, value);
            }
        });
    }

    /**
     * Pops the next intent the host started; each call consumes one, so calls must follow the
     * order of the clicks.
     */
    private Intent next() {
        return shadowOf(host).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void newsCardShowsItsCategoryAndOpensNews() {
        // News is loaded into DataMgr before the card is built, so setCategoryId has items to
        // list.
        DataMgr.instance.loadNewsData(host);
        NewsCard card = AndroidAnnotationsUtil.build(NewsCard.class, host);
        card.setCategoryId(660);
        assertEquals("汽车", text(card, R.id.news_card_title));
        LinearLayout list = card.findViewById(R.id.news_card_list);
        assertEquals(5, list.getChildCount());
        list.getChildAt(0).performClick();
        // The first row's url carries the category and the row index 0, e.g. /news/660/0.html.
        assertEquals("http://news.example:8080/news/660/0.html", next().getStringExtra(NewsDetail.Extra_NewsUrl));
        card.findViewById(R.id.news_card_more).performClick();
        // The more button passes the category as an int extra; the default of -1 makes a missing
        // extra fail.
        assertEquals(660, next().getIntExtra("CategoryId", -1));
    }

    @Test
    public void jokeCardShowsAJokeAndTheNext() {
        JokeCard card = AndroidAnnotationsUtil.build(JokeCard.class, host);
        // The card opens on the first joke, and each click on next moves one entry along
        // CommonConfig.joke.
        assertEquals(CommonConfig.joke.get(0).getContent(), text(card, R.id.joke_card_content));
        card.findViewById(R.id.joke_card_next).performClick();
        assertEquals(CommonConfig.joke.get(1).getContent(), text(card, R.id.joke_card_content));
        card.findViewById(R.id.joke_card_more).performClick();
        assertEquals(CommonConfig.jokeUrl, next().getStringExtra("WebUrl"));
    }

    @Test
    public void navigatorCardShowsLinksInRowsOfFour() {
        NavigatorCard card = AndroidAnnotationsUtil.build(NavigatorCard.class, host);
        LinearLayout rows = card.findViewById(R.id.weblink_container);
        assertEquals(2, rows.getChildCount());
        TextView first = (TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
        assertEquals("新闻", first.getText().toString());
        first.performClick();
        Intent it = next();
        assertEquals(OpenWebPage_.class.getName(), it.getComponent().getClassName());
        // Only the end of the path is checked, so the host in the stub's url does not matter.
        assertTrue(it.getStringExtra("WebUrl").endsWith("/files/page/news.html"));
    }

    @Test
    public void infoStreamCardListsItsEntries() {
        InfoStreamCard card = AndroidAnnotationsUtil.build(InfoStreamCard.class, host);
        LinearLayout container = card.findViewById(R.id.infostream_container);
        // The stub's data holds a single entry, so the container has one TextView.
        assertEquals(1, container.getChildCount());
        assertEquals("今日话题", ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void lotteryCardShowsTheLatestDrawsAndOpensTheirList() {
        LotteryCard card = AndroidAnnotationsUtil.build(LotteryCard.class, host);
        assertEquals(View.VISIBLE, card.findViewById(R.id.lottery_container).getVisibility());
        assertEquals(CommonConfig.lotteryssq.get(0).getExpect(), text(card, R.id.main_ssq_expect));
        assertTrue(text(card, R.id.main_ssq_opentime).startsWith("开奖日期："));
        card.findViewById(R.id.main_ssq).performClick();
        Intent it = next();
        // The 双色球 row (main_ssq) passes state 1, and the fc3d row passes 2, as the fallback test
        // checks.
        assertEquals(1, it.getIntExtra(LotteryDetail.Extra_LotteryState, 0));
        // Built from that intent, LotteryDetail_ shows the matching title and ten draws; row 3
        // must show CommonConfig.lotteryssq entry 3, so the list keeps the stored order.
        LotteryDetail detail = Robolectric.buildActivity(LotteryDetail_.class, it).setup().get();
        assertEquals("双色球", ((TextView) detail.findViewById(R.id.titlebar_title)).getText().toString());
        ListView list = detail.findViewById(R.id.lottery_detail);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(CommonConfig.lotteryssq.get(3).getExpect(), text(list.getAdapter().getView(3, null, list), R.id.list_item_ssq_expect));
    }

    @Test
    public void lotteryCardFallsBackToTheStoredDrawsAndHidesWhatIsMissing() {
        // With all three CommonConfig lists null, the card must fall back to the JSON stored under
        // LotteryLastInfo, which holds only a 3D draw.
        CommonConfig.lottery3d = null;
        CommonConfig.lotteryssq = null;
        CommonConfig.lotterydlt = null;
        set("LotteryLastInfo", "{\"fc3d\":{\"win\":[{\"expect\":\"2026001\",\"opencode\":\"1,2,3\",\"opentime\":\"1767225600000\"}]},\"morelink\":\"\"}");
        LotteryCard card = AndroidAnnotationsUtil.build(LotteryCard.class, host);
        assertEquals("2026001", text(card, R.id.main_3d_expect));
        // The open code "1,2,3" gives one digit per ball, so the third ball shows 3.
        assertEquals("3", text(card, R.id.main_3d_ball_3));
        // Types missing from the stored JSON are hidden, and so is the more link; the stored
        // morelink is empty.
        assertEquals(View.GONE, card.findViewById(R.id.main_ssq).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.main_dlt).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.lottery_card_more).getVisibility());
        card.findViewById(R.id.main_fc3d).performClick();
        Intent it = next();
        assertEquals(2, it.getIntExtra(LotteryDetail.Extra_LotteryState, 0));
        ListView list = Robolectric.buildActivity(LotteryDetail_.class, it).setup().get().findViewById(R.id.lottery_detail);
        // The detail list holds only the single stored draw.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void lotteryDetailWithoutANameCloses() {
        // Built with no intent and so no lottery state, the activity must finish itself at once.
        LotteryDetail detail = Robolectric.buildActivity(LotteryDetail_.class).setup().get();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void shoppingCardOpensItsPage() {
        TaoBaoCard card = AndroidAnnotationsUtil.build(TaoBaoCard.class, host);
        card.findViewById(R.id.taobao_card).performClick();
        assertEquals(OpenWebPage_.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void tailCardShowsTodaysDigitsOnAWeekday() {
        TailRestrictions card = AndroidAnnotationsUtil.build(TailRestrictions.class, host);
        assertEquals(View.VISIBLE, card.findViewById(R.id.xianxin_card).getVisibility());
        ChineseCalendar today = new ChineseCalendar();
        assertEquals(today.getChinese(Calendar.DAY_OF_WEEK), text(card, R.id.xianxing_weekday));
        int day = today.get(Calendar.DAY_OF_WEEK);
        // Weekends and days EventMgr marks as type 1 have no restriction; any other day shows two
        // digit images.
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY || EventMgr.dayType(today) == 1) {
            assertEquals("今日不限行", text(card, R.id.xianxing_special));
        } else {
            // the stub's rule: Monday 1,6 … Friday 5,0
            int first = day - Calendar.MONDAY + 1;
            // Example: Tuesday is Calendar 3, so first is 2 and the second digit is (2 + 5) % 10 =
            // 7; Friday gives 5 and 0.
            int[] digits = { R.drawable.xianxing_0, R.drawable.xianxing_1, R.drawable.xianxing_2, R.drawable.xianxing_3, R.drawable.xianxing_4,
                    R.drawable.xianxing_5, R.drawable.xianxing_6, R.drawable.xianxing_7, R.drawable.xianxing_8, R.drawable.xianxing_9 };
            assertEquals(digits[first], shadowOf(((ImageView) card.findViewById(R.id.xianxing_img_1)).getDrawable()).getCreatedFromResId());
            assertEquals(digits[(first + 5) % 10], shadowOf(((ImageView) card.findViewById(R.id.xianxing_img_2)).getDrawable()).getCreatedFromResId());
            assertEquals(View.VISIBLE, card.findViewById(R.id.xianxing_normal).getVisibility());
        }
    }

    @Test
    public void tailCardHasNoRestrictionOnARestDay() throws Exception {
        // today as a rest day of the vacation data (DataMgr keeps it from the server's answer)
        LocalDate today = LocalDate.now();
        // The rest date is MMDD with zero padding, e.g. 0305 for 5 March, under today's year, so
        // today counts as a rest day.
        CalendarResponse.Vacation[] vacation = new Gson().fromJson("[{\"year\":\"" + today.getYear() + "\",\"vacation_list\":[{\"rest_date\":[\""
                + String.format("%02d%02d", today.getMonthValue(), today.getDayOfMonth()) + "\"]}]}]", CalendarResponse.Vacation[].class);
        // setStatic also sets instance fields when given an owner; here it replaces
        // DataMgr.instance's vacation data, and EventMgr's caches were cleared in setUp, so the
        // card sees this data.
        setStatic(DataMgr.class.getDeclaredField("vacation"), DataMgr.instance, vacation);
        TailRestrictions card = AndroidAnnotationsUtil.build(TailRestrictions.class, host);
        assertEquals("今日不限行", text(card, R.id.xianxing_special));
        assertEquals(View.INVISIBLE, card.findViewById(R.id.xianxing_normal).getVisibility());
    }

    /**
     * Makes a private field writable and sets it; owner is null for a static field and the object
     * for an instance field.
     */
    private static void setStatic(java.lang.reflect.Field f, Object owner, Object value) throws Exception {
        f.setAccessible(true);
        f.set(owner, value);
    }

    @Test
    public void tailCardHidesWithoutARuleForToday() {
        set("CarBanInfo", "{\"rulearr\":[{\"startdate\":\"2001-01-01\",\"enddate\":\"2001-12-31\",\"day1\":\"1,6\"}]}");
        // The only stored rule covers 2001, so no rule matches today and the whole card is hidden.
        TailRestrictions card = AndroidAnnotationsUtil.build(TailRestrictions.class, host);
        assertEquals(View.GONE, card.findViewById(R.id.xianxin_card).getVisibility());
    }

    @Test
    public void cardSubscriptionMovesCardsAndSavesTheirOrder() {
        CardSubscription a = Robolectric.buildActivity(CardSubscription_.class).setup().get();
        ViewGroup subed = a.findViewById(R.id.subscriber_card_holder);
        ViewGroup notSubed = a.findViewById(R.id.not_subscriber_card_holder);
        // rows and dividers
        assertEquals(14, subed.getChildCount());
        // Child 0 is the first subscribed row, 国内 with card_img_4; the next row sits at index 2,
        // past a divider.
        assertEquals("国内", text(subed.getChildAt(0), R.id.drag_list_item_text));
        assertEquals(R.drawable.card_img_4, shadowOf(((ImageView) subed.getChildAt(0).findViewById(R.id.drag_list_item_icon)).getDrawable()).getCreatedFromResId());

        // subscribe the first unsubscribed card (国际, 5), unsubscribe 汽车 (660)
        notSubed.getChildAt(1).findViewById(R.id.drag_list_item_image).performClick();
        // Each click's move finishes on the main looper, so the looper is idled for 100 ms before
        // the next click looks up rows.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        subed.getChildAt(2).findViewById(R.id.drag_list_item_image).performClick();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        VarStore vs = VarStore.getInstance();
        // Card 5 is appended last to the subscribed ids and 660 last to the unsubscribed ones;
        // SubscribeNewsCatagories then holds 4 and 5, without the 1216x ids.
        assertArrayEquals(new String[] { "4", "12161", "12162", "12163", "12164", "12165", "5" }, vs.getStringArray("HasSubscribeCardId"));
        assertEquals("660", vs.getStringArray("NotSubscribeCardId")[vs.getStringArray("NotSubscribeCardId").length - 1]);
        assertArrayEquals(new String[] { "4", "5" }, vs.getStringArray("SubscribeNewsCatagories"));

        // sort: the drag list, a move, and leaving by back saves the order
        a.findViewById(R.id.sort_card).performClick();
        ListView drag = a.findViewById(R.id.drag_listview);
        assertEquals(View.VISIBLE, drag.getVisibility());
        ((DragListAdapter) drag.getAdapter()).move(6, 0);
        a.onBackPressed();
        assertEquals(View.GONE, drag.getVisibility());
        assertEquals("5", vs.getStringArray("HasSubscribeCardId")[0]);
        assertTrue(!a.isFinishing());

        // two cards unsubscribed in quick succession, before the rows are rebuilt: each its own
        subed.getChildAt(0).findViewById(R.id.drag_list_item_image).performClick();
        // The rows are not rebuilt between clicks, so index 2 still holds 4 and index 0 holds 5,
        // and both must be removed, each as its own card.
        subed.getChildAt(2).findViewById(R.id.drag_list_item_image).performClick();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertArrayEquals(new String[] { "12161", "12162", "12163", "12164", "12165" }, vs.getStringArray("HasSubscribeCardId"));
        // With the drag list closed, back now finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
