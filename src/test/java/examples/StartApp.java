package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import com.baidu.location.LocationClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * Starts the app the way a phone would, with Robolectric as the phone: the launcher from the
 * manifest, then each screen it opens; prints each screen's texts and writes its PNG under
 * target/screens. Run: mvn -B test -Dtest=StartApp [-Dstub.location=省,市,区]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Whether this run set the location itself; then it is cleared after, for the classes that follow. */
    private boolean locatedHere;

    @Test
    public void start() throws Exception {
        StubServer.ensureStarted();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the phone's clock shows today, and the phone is in 朝阳 unless -Dstub.location says otherwise
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        if (System.getProperty(LocationClient.AddressProperty) == null) {
            locatedHere = true;
            System.setProperty(LocationClient.AddressProperty, "北京市,北京市,朝阳区");
        }
        warmUpGraphics();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent next = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        for (int n = 1; next != null && n <= 5; n++) {
            String name = next.getComponent().getClassName();
            Class<? extends Activity> cla;
            try {
                cla = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("-- " + name + " is not in this build");
                break;
            }
            Activity screen = Robolectric.buildActivity(cla, next).setup().get();
            next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(screen).getNextStartedActivity();
            }
            show(n + "-" + screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
        }
    }

    @After
    public void forgetLocation() {
        if (locatedHere) {
            System.clearProperty(LocationClient.AddressProperty);
        }
    }

    /** Native graphics looks up its JNI classes once, on first use: on this thread, not on a loader's. */
    public static void warmUpGraphics() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    /** Prints the texts on a screen and writes its PNG as target/screens/NAME.png. */
    static void show(String name, View root) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + ":" + texts);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + png.getPath());
    }

    private static void collect(View v, StringBuilder texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
