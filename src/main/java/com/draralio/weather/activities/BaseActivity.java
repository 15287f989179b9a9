/*
 * Shared base for the app's activities. It makes the status bar translucent on KitKat and later,
 * reapplies a stored background drawable on each resume, and reports resume and pause to
 * MobclickAgent. It also offers helpers for centred toasts, image loading and sharing. Image
 * loading runs in two steps: a background method downloads into a local cache file when none
 * exists yet, then a UI-thread method sets the decoded bitmap on the view.
 */
package com.draralio.weather.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draralio.weather.AndroidAnnotationsUI;
import com.draralio.weather.MyApp;
import com.draralio.weather.R;
import com.draralio.weather.net.Client;
import com.draralio.weather.utils.AndroidAnnotationsUtil;
import com.draralio.weather.utils.AndroidUtil;
import com.draralio.weather.utils.Logger;
import com.draralio.weather.utils.VarStore;
import com.draralio.weather.widgets.MyImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public abstract class BaseActivity extends Activity implements AndroidAnnotationsUI {

    @App
    public MyApp application;
    protected Logger logger;

    public static final String ImagePath = "com.draralio.weather/images/";

    public BaseActivity() {
        // getClass() is the runtime class, so each subclass logs under its own name rather than
        // BaseActivity's.
        this.logger = Logger.getLogger(this.getClass());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), hence the version check before
        // the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Only this one bit is set or cleared, and the window's other flags stay as they were;
        // nothing changes on screen until setAttributes hands the params back to the window.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is read on every resume, not once in onCreate, so a background id stored under
        // "Background" while this activity was hidden shows on return. With no stored value,
        // clear_day is used.
        int BACKGROUND_IMAGE = VarStore.getInstance().getInt("Background", R.drawable.clear_day);
        getWindow().getDecorView().setBackgroundResource(BACKGROUND_IMAGE);
        // Paired with the MobclickAgent.onPause call in onPause, so each resume the agent sees is
        // matched by a pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void showToast(int resid) {
        showToast(getString(resid));
    }

    public void showToast(String str) {
        showToast(this, str);
    }

    public static void showToast(final Context context, int resid) {
        showToast(context, context.getString(resid));
    }

    /**
     * The toast is built from the toast layout instead of Toast.makeText, and the cast requires
     * that layout's root to be a TextView. It shows centred, without margins, for the short
     * duration.
     */
    public static void showToast(final Context context, String text) {
        Toast toast = new Toast(context);
        TextView tv = (TextView) View.inflate(context, R.layout.toast, null);
        tv.setText(text);
        toast.setView(tv);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setMargin(0f, 0f);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * This runs off the UI thread because it may download. The cache name is the text after the
     * last '/': "img/icons/sun.png" gives "sun.png". With no '/', lastIndexOf returns -1 and the
     * whole url is used. A null or empty url does nothing.
     */
    @Background
    public void bindImageViewWithUrl(ImageView iv, String url) {
        if (url == null || url.length() == 0) {
            return;
        }

        int pos = url.lastIndexOf('/');
        String name = url.substring(pos + 1);

        File file = AndroidUtil.getLocalCacheFile(name);
        if (!file.exists()) {
            Client.downloadBitmap(url, file);
        }
        // The file is checked again after the download attempt; if it still does not exist, the
        // view is left unchanged.
        file = AndroidUtil.getLocalCacheFile(name);
        if (file.exists()) {
            bindImageView(iv, AndroidUtil.decodeBitmap(file));
        }
    }

    /**
     * Views may only be changed on the UI thread, so the background loader posts the decoded
     * bitmap here.
     */
    @UiThread
    protected void bindImageView(ImageView iv, Bitmap bmp) {
        iv.setImageBitmap(bmp);
    }

    /**
     * Same flow as the ImageView overload, chosen when the argument's static type is MyImageView;
     * the bitmap then goes through setBitmap instead.
     */
    @Background
    public void bindImageViewWithUrl(MyImageView iv, String url) {
        if (url == null || url.length() == 0) {
            return;
        }

        int pos = url.lastIndexOf('/');
        String name = url.substring(pos + 1);

        File file = AndroidUtil.getLocalCacheFile(name);
        if (!file.exists()) {
            Client.downloadBitmap(url, file);
        }
        file = AndroidUtil.getLocalCacheFile(name);
        if (file.exists()) {
            bindImageView(iv, AndroidUtil.decodeBitmap(file));
        }
    }

    @UiThread
    protected void bindImageView(MyImageView iv, Bitmap bmp) {
        iv.setBitmap(bmp);
    }

    public void doShare(String title, String url, String bmpFilePath) {
        // With no image path, the launcher icon is written out through saveShareBitmap, and the
        // path it returns is shared instead.
        if (bmpFilePath == null) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            bmpFilePath = AndroidUtil.saveShareBitmap(this, bmp);
        }

        Intent intent = new Intent();
        // SharePanel is started by the class name that buildRealClassName gives for it, rather
        // than by SharePanel.class itself.
        intent.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(SharePanel.class));
        intent.putExtra("ShareTitle", title);
        intent.putExtra("ShareUrl", url);
        intent.putExtra("ShareBitmapFilePath", bmpFilePath);
        startActivity(intent);
    }
}
