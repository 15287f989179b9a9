package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.priririx.ad.MainActivity;
import com.priririx.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * The ad library's demo screen on Robolectric as the phone: presses its three buttons in turn, lets
 * the ad server's answers arrive, prints what each shows and writes its PNG under target/screens.
 * Run: mvn -B test -Dtest=AdDemo
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RealSleep.class)
public class AdDemo {

    @Test
    public void demo() throws Exception {
        StubServer.ensureStarted();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StartApp.warmUpGraphics();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity demo = screen.get();

        demo.findViewById(R.id.bannerbutton).performClick();
        settle(demo);
        StartApp.show("ad-1-banner", demo.getWindow().getDecorView());

        demo.findViewById(R.id.chapingbutton).performClick();
        settle(demo);
        Dialog cp = ShadowDialog.getLatestDialog();
        StartApp.show("ad-2-cp", cp.getWindow().getDecorView());
        cp.dismiss();

        demo.findViewById(R.id.appwallbutton).performClick();
        Intent wall = shadowOf(demo).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(Class.forName(wall.getComponent().getClassName()).asSubclass(Activity.class), wall).setup().get();
        settle(list);
        StartApp.show("ad-3-wall", list.getWindow().getDecorView());
        // closing the demo stops the banner's turns, which would otherwise outlive this run
        screen.pause().stop().destroy();
    }

    /** Runs the services the screen started, as the phone would, and lets the answers and images arrive. */
    private static void settle(Activity screen) throws Exception {
        for (Intent it; (it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(it.getComponent().getClassName()).asSubclass(Service.class), it).create().startCommand(0, 1);
        }
        for (int i = 0; i < 80; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
