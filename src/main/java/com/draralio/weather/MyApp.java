/*
 * Sets up the application in its main process: settings, database, data and network singletons, a
 * preferences store with a change listener, and crash logging. It then starts a location request
 * and prunes old images in the background. A location fix is mapped to a city code and saved under
 * LocaleGps, and the preference listener turns that change into a weather data load. The methods
 * marked @UiThread and @Background reach those threads through the MyApp_ subclass.
 */
package com.draralio.weather;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.draralio.weather.db.DB;
import com.draralio.weather.net.Client;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.utils.AndroidUtil;
import com.draralio.weather.utils.Logger;
import com.draralio.weather.utils.VarStore;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.UiThread;

@EApplication
public class MyApp extends Application implements BDLocationListener {
    public MyApp() {
    }
    /**
     * A shared pool of three threads that other classes use through execute, for example to load
     * data after a preference change; onTerminate shuts it down.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(3);
    public void execute(Runnable run) {
        this.threadPool.execute(run);
    }

    /**
     * Set only in the main process during onCreate, so it stays null in any other process of the
     * app.
     */
    public static MyApp instance;
    private Logger logger = Logger.getLogger(MyApp.class);
    private CrashLog crashLog;


    @Override
    public void onCreate() {
        super.onCreate();
        String currentProcName = this.getCurProcessName();
        String packageName = this.getPackageName();
        // Other processes of the same app also create this Application; their names differ from
        // the package name, so they skip all setup.
        if (currentProcName.equals(packageName)) {
            instance = this;
            Env.init(this);
            DB.init(this);
            DataMgr.instance.setContext(this);
            Client.instance.init(this);

            VarStore.createInstance(this.getSharedPreferences("VarStore", Context.MODE_PRIVATE));
            // Registered right after the store is created, so later writes such as LocaleGps reach
            // the listener.
            VarStore.getInstance().registerOnSharedPreferenceChangeListener(new SharedPreferenceChangeListener(this.getApplicationContext()));

            crashLog = new CrashLog();
            // Installed after the rest of the setup, so a crash earlier in onCreate is not written
            // by this handler.
            crashLog.init(getApplicationContext());

            this.requestLocation();
            clearExpireImages();
        }
    }

    @Background
    protected  void clearExpireImages(){
        File saveDir = new File(AndroidUtil.getSDPath(), "com.draralio.weather/images/");

        File[] files = saveDir.listFiles(new FileFilter() {
            // The cutoff is now minus seven days: 7*24*3600*1000 = 604,800,000 ms, which still
            // fits in an int. Files modified before the cutoff are deleted.
            private long delTime = System.currentTimeMillis() - 7*24*3600*1000;
            public boolean accept(File pathname) {
                long fileTime = pathname.lastModified();
                return fileTime<delTime;
            }
        });
        // listFiles returns null when the directory does not exist or cannot be read, hence the
        // null check.
        if(files != null && files.length > 0) {
            for(File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Finds this process by matching its pid among the running app processes, and returns null if
     * none matches.
     */
    private String getCurProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    private LocationClient mLocationClient;

    @UiThread
    public void requestLocation() {
        // an earlier request's client, whose delayed stop this request skips, stops now
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mLocationClient = new LocationClient(this.getApplicationContext());
        mLocationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        option.setIsNeedAddress(true);
        option.setAddrType("all");

        mLocationClient.setLocOption(option);
        mLocationClient.start();

        // The start time serves as the key of this request; the stop scheduled five seconds later
        // takes effect only if no newer request has replaced the key.
        this.closeLocationClientKey=System.currentTimeMillis();
        this.stopLocationClientDelay(closeLocationClientKey);
    }

    private long closeLocationClientKey;
    @UiThread(delay=5000)
    public void stopLocationClientDelay(final long key){
        // A newer requestLocation overwrites the key, so a stale delayed stop does nothing.
        // Resetting the key to 0 also turns a repeat call with the same key into a no-op.
        if(key==closeLocationClientKey){
            mLocationClient.stop();
            closeLocationClientKey=0;
        }
    }
    @Override
    public void onReceiveLocation(BDLocation loc) {
        // Only fixes that carry an address are used, because the city code lookup needs the
        // province, city and district.
        if (loc.hasAddr()) {
            String prov = loc.getProvince();
            String city = loc.getCity();
            String dist = loc.getDistrict();

            // A null code means the database has no match, and the stored location is then left
            // unchanged.
            final String cityCodeD = DB.findCityCode(prov, city, dist);
            if (cityCodeD != null) {
                VarStore vs = VarStore.getInstance();
                vs.edit(new VarStore.VarEdit() {
                    public void edit(VarStore vs) {
                        vs.setString("LocaleGps", cityCodeD);
                    }
                });
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        this.threadPool.shutdown();
    }

}
