/*
 * Broadcasts the three clock-update actions once a minute by listening for the system time tick
 * for as long as the service runs. The receiver is registered in onCreate and unregistered in
 * onDestroy, so those two calls must stay paired.
 */
package com.draralio.weather.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps the widgets' clock going: on each minute's time tick it sends the three widgets' update
 * actions.
 */
public class WidgetDaemonService extends Service {

    static final String[] UpdateActions = { "MY_WIDGET_UPDATE_CLOCK", "MY_WIDGET4X1_UPDATE_CLOCK", "MY_WIDGET5X1_UPDATE_CLOCK" };

    private final BroadcastReceiver tick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (String action : UpdateActions) {
                context.sendBroadcast(new Intent(action));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(tick, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after killing it, so the ticks resume.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
