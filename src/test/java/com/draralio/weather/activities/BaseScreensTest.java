/*
 * Robolectric tests for the city manager, the city picker, the two-button dialog activity, the
 * share panel and the title bar's back button. Each test seeds VarStore, starts the
 * underscore-suffixed activity with a full setup, and drives it by clicks and returned results. It
 * then checks the views and what was written back to VarStore or set as the result intent. Saved
 * cities live under LocaleList as "name,code" strings. The manager answers with a city code, or
 * with "locale" when auto locate is chosen.
 */
package com.draralio.weather.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.utils.VarStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * Replaces the whole LocaleList inside one VarStore edit, so the test starts from exactly
     * these entries in this order.
     */
    private static void saveCities(final String... cities) {
        VarStore.getInstance().edit(new VarStore.VarEdit() {
            public void edit(VarStore vs) {
                vs.setStringArray("LocaleList", cities);
            }
        });
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so views can be found and
     * clicked right away.
     */
    private static <T extends Activity> T start(Class<T> cla) {
        return Robolectric.buildActivity(cla, new Intent(RuntimeEnvironment.getApplication(), cla)).setup().get();
    }

    /**
     * A ListView builds its row views only during layout. Measuring and laying out at a fixed 480
     * by 800 gives it room to create the first rows.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * getChildAt counts from the first visible row, so the adapter position is shifted by
     * getFirstVisiblePosition. Unscrolled, position 1 is child 1.
     */
    private static View row(ListView list, int position) {
        layout(list.getRootView());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void cityManagerListsDeletesPicksAndAdds() {
        saveCities("北京,101010100", "广州,101280101");
        CityManagerActivity a = start(CityManagerActivity_.class);
        ListView list = a.findViewById(R.id.city_mgr_list);
        assertEquals("城市管理", ((TextView) a.findViewById(R.id.titlebar_title)).getText().toString());
        assertEquals("北京", ((TextView) row(list, 0).findViewById(R.id.weather_detail_city_list_item_name)).getText().toString());

        // Deleting the first row, 北京, leaves only 广州 in the stored list.
        row(list, 0).findViewById(R.id.weather_detail_city_list_item_del).performClick();
        assertArrayEquals(new String[] { "广州,101280101" }, VarStore.getInstance().getStringArray("LocaleList"));

        // add: the picker opens, and the city it returns is added once
        a.findViewById(R.id.city_mgr_add).performClick();
        ShadowActivity shadow = shadowOf(a);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(WeatherCity_.class.getName(), pick.getComponent().getClassName());
        Intent picked = new Intent().putExtra("CityName", "上海").putExtra("CityCode", "101020100");
        // The same pick arrives twice. The list must end as 广州 then 上海, so a code already saved is
        // not stored again.
        shadow.receiveResult(pick, Activity.RESULT_OK, picked);
        shadow.receiveResult(pick, Activity.RESULT_OK, picked);
        assertArrayEquals(new String[] { "广州,101280101", "上海,101020100" }, VarStore.getInstance().getStringArray("LocaleList"));
        // The adapter follows the stored list: two rows after the delete and the add.
        assertEquals(2, list.getAdapter().getCount());

        // Picking a row finishes the manager with RESULT_OK and that row's code. It also stores
        // the code as UserCity.
        list.performItemClick(row(list, 1), 1, 1);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("101020100", shadow.getResultIntent().getStringExtra(CityManagerActivity.OutExtra_CityCode));
        assertEquals("101020100", VarStore.getInstance().getString("UserCity", null));
    }

    @Test
    public void cityManagerCancelledPickChangesNothing() {
        saveCities("北京,101010100");
        CityManagerActivity a = start(CityManagerActivity_.class);
        a.findViewById(R.id.city_mgr_add).performClick();
        ShadowActivity shadow = shadowOf(a);
        // A cancelled pick with no data intent leaves the list untouched and the manager open.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new String[] { "北京,101010100" }, VarStore.getInstance().getStringArray("LocaleList"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void cityManagerAutoLocateClearsTheLocatedCity() {
        VarStore.getInstance().edit(new VarStore.VarEdit() {
            public void edit(VarStore vs) {
                vs.setString("LocaleGps", "101010300");
            }
        });
        CityManagerActivity a = start(CityManagerActivity_.class);
        // Auto locate removes the stored LocaleGps and answers with the marker "locale" instead of
        // a code.
        a.findViewById(R.id.city_mgr_auto_loc).performClick();
        assertNull(VarStore.getInstance().getString("LocaleGps", null));
        assertEquals("locale", shadowOf(a).getResultIntent().getStringExtra(CityManagerActivity.OutExtra_CityCode));
        assertTrue(a.isFinishing());
    }

    @Test
    public void cityPickerGridSearchAndClear() {
        WeatherCity a = start(WeatherCity_.class);
        LinearLayout hot = a.findViewById(R.id.weather_city_hot);
        List<TextView> cells = new ArrayList<TextView>();
        // Only LinearLayout children of the hot area are rows; any other child is skipped. Each
        // child of a row is one city cell.
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (hot.getChildAt(i) instanceof LinearLayout) {
                LinearLayout r = (LinearLayout) hot.getChildAt(i);
                for (int j = 0; j < r.getChildCount(); j++) cells.add((TextView) r.getChildAt(j));
            }
        }
        // Twenty-eight cells in all. The first, 北京, is drawn in 0xffffff00, the highlight, while
        // the third keeps -1.
        assertEquals(28, cells.size());
        assertEquals("北京", cells.get(0).getText().toString());
        assertEquals(0xffffff00, cells.get(0).getCurrentTextColor());
        assertEquals(-1, cells.get(2).getCurrentTextColor());
        // every highlighted city is among the cells shown
        assertEquals(4, cells.stream().filter(c -> c.getCurrentTextColor() == 0xffffff00).count());

        EditText name = a.findViewById(R.id.weather_city_name);
        ListView list = a.findViewById(R.id.weather_city_search_list);
        // Typing hides the hot grid and fills the search list. "gz" matches exactly one city.
        name.setText("gz");
        assertEquals(View.GONE, hot.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // The clear button empties the field and swaps back, showing the grid and hiding the list.
        a.findViewById(R.id.weather_city_del).performClick();
        assertEquals("", name.getText().toString());
        assertEquals(View.VISIBLE, hot.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        name.setText("guang");
        // With "guang" typed, choosing the first match returns 广州 with its code and finishes the
        // picker.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("广州", shadowOf(a).getResultIntent().getStringExtra(WeatherCity.OutExtra_CityName));
        assertEquals("101280101", shadowOf(a).getResultIntent().getStringExtra(WeatherCity.OutExtra_CityCode));
        assertTrue(a.isFinishing());
    }

    @Test
    public void cityPickerHotCityTapAndEmptyResult() {
        WeatherCity a = start(WeatherCity_.class);
        EditText name = a.findViewById(R.id.weather_city_name);
        // A text with no match shows the not-found toast and leaves the list empty.
        name.setText("xyz");
        assertEquals("没有找到该城市", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) a.findViewById(R.id.weather_city_search_list)).getAdapter().getCount());

        // The first row of the hot area is child 1, not child 0. Its second cell must return code
        // 101020100.
        LinearLayout firstRow = (LinearLayout) ((LinearLayout) a.findViewById(R.id.weather_city_hot)).getChildAt(1);
        firstRow.getChildAt(1).performClick();
        assertEquals("101020100", shadowOf(a).getResultIntent().getStringExtra(WeatherCity.OutExtra_CityCode));
    }

    @Test
    public void dialogShowsItsTextsAndReportsEachButton() {
        // Answers are collected across passes, so the final check also proves their order.
        final List<Integer> got = new ArrayList<Integer>();
        Dialog.DialogResult cb = new Dialog.DialogResult() {
            public void result(int btn) {
                got.add(btn);
            }
        };
        // Three passes: yes, no (with a recreate before it) and back, where 0 means press back
        // instead of a button.
        int[] buttons = { R.id.dialog_btn_yes, R.id.dialog_btn_no, 0 };
        for (int b : buttons) {
            // A fresh host each pass. openDialog only starts an intent, which is taken from the
            // host and used to build Dialog_.
            Activity app = Robolectric.buildActivity(Activity.class).setup().get();
            Dialog.openDialog(app, "更新", "发现新版本", "好的", "取消", cb);
            Intent it = shadowOf(app).getNextStartedActivity();
            ActivityController<Dialog_> c = Robolectric.buildActivity(Dialog_.class, it).setup();
            if (b == R.id.dialog_btn_no) {
                // turned while open: the new dialog answers the same callback
                c.recreate();
            }
            Dialog d = c.get();
            assertEquals("发现新版本", ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
            assertEquals("好的", ((TextView) d.findViewById(R.id.dialog_btn_yes)).getText().toString());
            if (b == 0) {
                d.onBackPressed();
            } else {
                d.findViewById(b).performClick();
            }
            // Each way out finishes the dialog activity. destroy then ends it before the next pass
            // builds a new one.
            assertTrue(d.isFinishing());
            c.destroy();
        }
        // One callback per pass, in order, with back reported as Cancel.
        assertEquals(List.of(Dialog.DialogResult.Button_Yes, Dialog.DialogResult.Button_No, Dialog.DialogResult.Cancel), got);
    }

    @Test
    public void shareSendsTitleLinkAndTheLauncherIcon() {
        // Storage is marked mounted because the share image path checked below must point to a
        // nonempty file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CityManagerActivity a = start(CityManagerActivity_.class);
        // With null as the last argument a bitmap file is still written, and its path travels as
        // ShareBitmapFilePath.
        a.doShare("北京天气", "http://news.example:8080/news/4/0.html", null);
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(SharePanel_.class.getName(), it.getComponent().getClassName());
        String path = it.getStringExtra("ShareBitmapFilePath");
        assertTrue(path, new File(path).length() > 0);

        SharePanel panel = Robolectric.buildActivity(SharePanel_.class, it).setup().get();
        // The share button wraps an ACTION_SEND in a chooser. Its text is title and link joined by
        // one space, and the image is attached as stream. The panel then finishes.
        panel.findViewById(R.id.share_weixin).performClick();
        Intent chooser = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("北京天气 http://news.example:8080/news/4/0.html", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(panel.isFinishing());
    }

    @Test
    public void titleBarBackFinishesTheScreen() {
        WeatherCity a = start(WeatherCity_.class);
        a.findViewById(R.id.titlebar_back).performClick();
        assertTrue(a.isFinishing());
        // Idling runs whatever was posted during finish, inside this test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
