/*
 * Stand-in for the location SDK (a device service, not rebuilt here). start() delivers, on the main
 * looper, the address that the system property "stub.location" names as "province,city,district";
 * with the property unset, or an address not asked for, nothing is delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    public static final String AddressProperty = "stub.location";

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        String addr = System.getProperty(AddressProperty);
        if (addr == null || !option.needAddress) {
            return;
        }
        String[] parts = addr.split(",", -1);
        if (parts.length != 3) {
            return;
        }
        final BDLocation loc = new BDLocation(parts[0], parts[1], parts[2]);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (started) {
                    for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                        l.onReceiveLocation(loc);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
