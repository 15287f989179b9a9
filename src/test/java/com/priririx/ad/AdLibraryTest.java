/*
 * Robolectric tests that drive the ad library end to end against StubServer by building the
 * banner, CP dialog and app wall screens, tapping them and waiting on the outcome. Before each
 * test, DownloadService is created, which sets up the DownloadMgr singleton, and it is destroyed
 * after. waitFor polls a condition while running the main looper, so work finished on download
 * threads can reach the views. Installs are simulated through the shadow PackageManager, and the
 * shadow application's receivers are counted to check that closed screens stop listening. The last
 * tests call DownloadMgr and HttpUtil directly.
 */
package com.priririx.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priririx.ad.appwall.AppListActivity;
import com.priririx.ad.net.DownloadMgr;
import com.priririx.ad.net.HttpUtil;
import com.priririx.ad.receiver.HandlePackageAction;
import com.priririx.ad.service.DownloadService;
import com.priririx.ad.util.CommonUtil;
import com.priririx.ad.util.Constants;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import examples.RealSleep;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class AdLibraryTest {

    private Application ctx;
    /**
     * Kept so tearDown can destroy the service; that runs DownloadMgr.destroyInstance, so each
     * test gets the fresh manager that setUp's create makes.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        // Storage is reported mounted so that code checking the external storage state finds it
        // available for the APK files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ctx = RuntimeEnvironment.getApplication();
        // the download service the ads start, run as the phone runs it
        service = Robolectric.buildService(DownloadService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /**
     * Runs up to seconds * 20 rounds of 50 ms, so seconds = 10 gives 200 polls, about ten seconds
     * in all. The main looper is idled each round so that posted work runs while waiting. The
     * final assert makes a timeout fail with "timed out" instead of letting the test go on.
     */
    private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The path a downloaded APK is stored at: root file path, then downloadDir, then the package
     * name and ".apk". The tests delete it before a download and compare it with the install
     * intent's data.
     */
    private File apk(String pkg) {
        return new File(CommonUtil.getRootFilePath(ctx) + Constants.downloadDir + pkg + ".apk");
    }

    /**
     * Registers the package at version 1.0 with the shadow PackageManager, so the library's
     * installed-package checks find it.
     */
    private static void installed(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void bannerShowsItsAdsRotatesDownloadsAndDropsAnInstalledOne() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity demo = screen.get();
        demo.findViewById(R.id.bannerbutton).performClick();
        final RelativeLayout banner = (RelativeLayout) ((ViewGroup) demo.findViewById(R.id.adcontainer)).getChildAt(0);
        // The banner is ready once it holds exactly one child, an ImageView whose image has been
        // set.
        waitFor(() -> banner.getChildCount() == 1 && ((ImageView) banner.getChildAt(0)).getDrawable() != null, 10);
        // Kept to detect rotation by identity: the next ad replaces this view object.
        final View first = banner.getChildAt(0);

        // the first ad is an APK: a tap downloads it, installs it and reports it
        apk("com.example.game").delete();
        // The APK was just deleted, so this tap has to start a real download. The second tap, made
        // while that download runs, gets the busy toast instead.
        banner.performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        banner.performClick();
        assertEquals("正在下载，请稍后", ShadowToast.getTextOfLatestToast());
        // The install step appears as a started activity: an ACTION_VIEW intent on the downloaded
        // file's Uri.
        waitFor(() -> shadowOf(ctx).peekNextStartedActivity() != null, 15);
        Intent install = shadowOf(ctx).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk("com.example.game")), install.getData());
        // Waits for at least three POSTs to api.example in the stub server's request log.
        waitFor(() -> StubServer.requests().stream().filter(r -> r.startsWith("POST api.example")).count() >= 3, 5);

        // scrollinterval seconds later the next ad shows
        waitFor(() -> banner.getChildAt(0) != first, 8);

        // once the APK is installed its ad goes and the web ad stays
        new HandlePackageAction().onReceive(ctx, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        // Runs what the package receiver posted before the banner is tapped again.
        shadowOf(Looper.getMainLooper()).idle();
        // With the APK installed, the remaining ad is the web one, so the tap opens a dialog
        // instead of a download.
        banner.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // closing the screen stops the banner's turns, which would otherwise outlive this test
        screen.pause().stop().destroy();
    }

    /**
     * Counts receivers of the given class that would receive the install-succeeded broadcast. A
     * screen that left one registered would make this count non-zero.
     */
    private int listening(Class<?> type) {
        int n = 0;
        for (android.content.BroadcastReceiver r : shadowOf(ctx).getReceiversForIntent(new Intent(Constants.InstallSucceedActionName))) {
            if (type.isInstance(r)) n++;
        }
        return n;
    }

    @Test
    public void aBannerTappedTwiceLeavesNothingListeningOnceTheScreenCloses() {
        org.robolectric.android.controller.ActivityController<MainActivity> demo = Robolectric.buildActivity(MainActivity.class).setup();
        demo.get().findViewById(R.id.bannerbutton).performClick();
        // A second tap asks for the banner again, so any receiver it registers must also be gone
        // after destroy.
        demo.get().findViewById(R.id.bannerbutton).performClick();
        demo.pause().stop().destroy();
        assertEquals(0, listening(com.priririx.ad.appbanner.BannerAdRequest.MyReceiver.class));
    }

    @Test
    public void bannerWebAdOpensTheWebDialog() throws Exception {
        // Marked installed beforehand, so the APK ad is dropped and the banner shows the web ad.
        installed("com.example.game");
        Activity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        demo.findViewById(R.id.bannerbutton).performClick();
        final RelativeLayout banner = (RelativeLayout) ((ViewGroup) demo.findViewById(R.id.adcontainer)).getChildAt(0);
        waitFor(() -> banner.getChildCount() == 1, 10);
        banner.performClick();
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web.isShowing());
        // The page URL is read from the shadow WebView inside the dialog.
        assertEquals("http://api.example:8080/files/page/travel.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        web.findViewById(R.id.close_dialog).performClick();
        assertFalse(web.isShowing());
    }

    @Test
    public void cpDialogShowsItsAdAndClosesFromTheCorner() throws Exception {
        Activity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        demo.findViewById(R.id.chapingbutton).performClick();
        final Dialog cp = ShadowDialog.getLatestDialog();
        final RelativeLayout holder = cp.findViewById(R.id.dialog_image);
        // The ad's layout is the holder's second child.
        final RelativeLayout ad = (RelativeLayout) holder.getChildAt(1);
        waitFor(() -> ad.getChildCount() == 1, 10);
        assertEquals(View.VISIBLE, cp.findViewById(R.id.dialog_button_cancel).getVisibility());
        // The main looper is advanced two seconds before the close button is checked; the button
        // is then taken as the holder's last child. Its expected width is 30 dp rounded to pixels:
        // density 1.0 gives 30 px, and 1.5 gives (int) 45.5 = 45.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        View close = holder.getChildAt(holder.getChildCount() - 1);
        assertEquals((int) (30 * ctx.getResources().getDisplayMetrics().density + 0.5f), close.getLayoutParams().width);
        close.performClick();
        assertFalse(cp.isShowing());

        // closed with back it stops listening too
        demo.findViewById(R.id.chapingbutton).performClick();
        // Dismissing with back must also unregister the CP receiver, just as the corner button
        // does.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals(0, listening(com.priririx.ad.appcp.CPAdRequest.MyReceiver.class));
    }

    @Test
    public void appWallListsAppsDownloadsAndSaysWhenADownloadFails() throws Exception {
        // With com.example.manager installed, the wall lists two apps; the later test, without it,
        // lists three.
        installed("com.example.manager");
        AppListActivity wall = Robolectric.buildActivity(AppListActivity.class).setup().get();
        final ListView list = wall.findViewById(R.id.app_list);
        waitFor(() -> list.getAdapter() != null, 10);
        assertEquals(2, list.getAdapter().getCount());
        // A ListView creates no child rows until it is measured and laid out, so this is needed
        // before getChildAt returns rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("天天消除", ((TextView) row.findViewById(R.id.app_list_item_name)).getText().toString());
        assertEquals("1.2M", ((TextView) row.findViewById(R.id.app_list_item_size)).getText().toString());
        assertEquals("好玩的消除游戏", ((TextView) row.findViewById(R.id.app_list_item_abstract)).getText().toString());

        // the broken link: 下载中, then the failure
        View broken = list.getChildAt(1);
        final Button button = broken.findViewById(R.id.app_list_item_download);
        button.performClick();
        assertEquals("下载中", button.getText().toString());
        // A failed download puts the button back to 下载 and shows a toast naming the app.
        waitFor(() -> "下载".equals(button.getText().toString()), 15);
        assertEquals("坏链接应用下载失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Turns an adapter position into a child index: position 2 with first visible position 1 is
     * child 1.
     */
    private static Button downloadButton(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.app_list_item_download);
    }

    @Test
    @Config(qualifiers = "w360dp-h160dp")
    public void appWallLongerThanTheScreenShowsEachAppsOwnState() throws Exception {
        AppListActivity wall = Robolectric.buildActivity(AppListActivity.class).setup().get();
        final ListView list = wall.findViewById(R.id.app_list);
        waitFor(() -> list.getChildCount() > 0, 10);
        // fewer rows on the screen than apps: rows are reused as the list scrolls
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(list.getChildCount() < 3);

        list.setSelection(2);
        // Running the looper lets the list lay out the rows for the new selection.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Button last = downloadButton(list, 2);
        last.performClick();
        assertEquals("开始下载坏链接应用", ShadowToast.getTextOfLatestToast());
        assertEquals("下载中", last.getText().toString());

        list.setSelection(0);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The rows reused at the top must show 下载, not the 下载中 state of the app at position 2.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals("下载", downloadButton(list, i).getText().toString());
        }
    }

    @Test
    public void queuedDownloadsEachRunOnceInTurnAndOneWithoutALinkBlocksNone() throws Exception {
        // Records package names from success broadcasts in arrival order, which the asserts
        // compare against the queue order.
        final java.util.List<String> done = new java.util.ArrayList<String>();
        ctx.registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context c, Intent i) {
                done.add(i.getStringExtra("packagename"));
            }
        }, new android.content.IntentFilter(Constants.DownloadSucceedActionName));
        String link = "http://api.example:8080/files/apk/game.apk";
        // Two downloads of the same link are queued back to back; each must succeed once, first
        // before second.
        DownloadMgr.getInstance().downloadPackage("t", "wall", "com.example.first", link, false);
        DownloadMgr.getInstance().downloadPackage("t", "wall", "com.example.second", link, false);
        waitFor(() -> done.size() >= 2, 30);
        assertEquals(java.util.List.of("com.example.first", "com.example.second"), done);
        // A download with an empty link queued ahead of a real one must not stop the real one from
        // becoming the third success.
        DownloadMgr.getInstance().downloadPackage("t", "wall", "com.example.nolink", "", false);
        DownloadMgr.getInstance().downloadPackage("t", "wall", "com.example.third", link, false);
        waitFor(() -> done.size() >= 3, 30);
        assertEquals("com.example.third", done.get(2));
    }

    @Test
    public void aPathOutsideTheDownloadFolderIsRefused() {
        final boolean[] failed = { false };
        ctx.registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context c, Intent i) {
                failed[0] = "../../evil".equals(i.getStringExtra("packagename"));
            }
        }, new android.content.IntentFilter(Constants.DownloadFailedActionName));
        // A package name that climbs out of the download folder must raise the failed broadcast
        // and leave status 0.
        DownloadMgr.getInstance().downloadPackage("t", "wall", "../../evil", "http://api.example:8080/files/apk/game.apk", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed[0]);
        assertEquals(0, DownloadMgr.getInstance().getPackageDownloadStatus("../../evil"));
    }

    @Test
    public void anAnswerThatDoesNotDecryptGivesNothing() throws Exception {
        // The method is private static, so reflection opens it and invoke passes null for the
        // receiver.
        java.lang.reflect.Method m = HttpUtil.class.getDeclaredMethod("base64DecodeThenDesDecrypt", String.class, String.class);
        m.setAccessible(true);
        // The reply is encrypted under OTHERKEY and Base64-encoded without line breaks. Decrypting
        // with a different key gives "", because DesPlus.decryptToString returns "" on failure,
        // while the right key gives the JSON back.
        String sent = android.util.Base64.encodeToString(com.priririx.ad.util.DesPlus.encrypt("{\"reply\":{}}".getBytes("UTF-8"), "OTHERKEY"), android.util.Base64.NO_WRAP);
        assertEquals("", m.invoke(null, sent, "CHANGEME"));
        assertEquals("{\"reply\":{}}", m.invoke(null, sent, "OTHERKEY"));
    }
}
