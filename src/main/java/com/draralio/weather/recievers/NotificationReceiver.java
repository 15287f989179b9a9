/*
 * Restarts NotificationService when its alarm broadcast arrives.
 */
package com.draralio.weather.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draralio.weather.services.NotificationService;

import org.androidannotations.annotations.EReceiver;

/**
 * The notification alarm's receiver: starts NotificationService again.
 */
@EReceiver
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant side also copes with an intent that has no action; any other
        // action is ignored.
        if (NotificationService.NOTIFICATION_ACTION.equals(intent.getAction())) {
            context.startService(new Intent(context, NotificationService.class));
        }
    }
}
