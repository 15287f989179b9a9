/*
 * Provides a home-screen widget whose refreshes are driven by a repeating RTC_WAKEUP alarm that
 * broadcasts MY_WIDGET4X1_UPDATE_CLOCK once a minute. The alarm's PendingIntent is kept in a
 * static field of WidgetUpdateReceiver, so each callback can cancel the earlier alarm before
 * scheduling another. A has_create_widget_4x1 flag in the WidgetStore preferences, set in
 * onEnabled and cleared in onDisabled, controls whether onReceive re-arms the alarm.
 */
package com.draralio.weather.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 桌面插件，4x1
 */
public class AppWidget4x1 extends AppWidgetProvider {

	
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first replaces the existing schedule instead of adding to it; the null check
        // covers a fresh process where the static field is still unset.
        if (WidgetUpdateReceiver.mWidget4x1UpdatePendingIntent != null) {
            am.cancel(WidgetUpdateReceiver.mWidget4x1UpdatePendingIntent);
        }

        
        Intent intent = new Intent("MY_WIDGET4X1_UPDATE_CLOCK");
        WidgetUpdateReceiver.mWidget4x1UpdatePendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // The first broadcast fires immediately, then every 60000 ms (one minute), waking the
        // device each time.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60000L , WidgetUpdateReceiver.mWidget4x1UpdatePendingIntent);
        
		
	}


	//第一次创建桌面时才调用
	public void onEnabled(Context context) {
		super.onEnabled(context);
		SharedPreferences prefsConfig = context.getSharedPreferences("WidgetStore",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsConfigEditor = prefsConfig.edit();
		prefsConfigEditor.putBoolean("has_create_widget_4x1", true);//是否已经有检测更新更新的调用
		prefsConfigEditor.commit();
	}

	//最后一个桌面被删除时才调用
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// the alarm that the deletion before this re-armed stops with the last widget
		onDeleted(context, new int[0]);
		// Order matters here: super.onReceive dispatches to this method before onReceive reads the
		// flag, so clearing it stops onReceive from re-arming the alarm that was just cancelled.
		SharedPreferences prefsConfig = context.getSharedPreferences("WidgetStore",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsConfigEditor = prefsConfig.edit();
		prefsConfigEditor.putBoolean("has_create_widget_4x1", false);
		prefsConfigEditor.commit();
	}
	
	public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (WidgetUpdateReceiver.mWidget4x1UpdatePendingIntent != null) {
			am.cancel(WidgetUpdateReceiver.mWidget4x1UpdatePendingIntent);
		}
    }
	
	/**
	 * Every broadcast this provider gets first passes through the base dispatch; then, while the
	 * flag is set, the one-minute alarm is cancelled and scheduled again.
	 */
	public void onReceive(final Context context, Intent intent) {
		super.onReceive(context, intent);
		SharedPreferences prefs = context.getSharedPreferences("WidgetStore",
				Context.MODE_PRIVATE);
		boolean has_create_widget = prefs.getBoolean("has_create_widget_4x1", false);
		if(has_create_widget){		
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        if (WidgetUpdateReceiver.mWidget4x1UpdatePendingIntent != null) {
	            am.cancel(WidgetUpdateReceiver.mWidget4x1UpdatePendingIntent);
	        }
			
	        Intent it = new Intent("MY_WIDGET4X1_UPDATE_CLOCK");
	        WidgetUpdateReceiver.mWidget4x1UpdatePendingIntent = PendingIntent.getBroadcast(context, 0, it, 0);
	        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60000L , WidgetUpdateReceiver.mWidget4x1UpdatePendingIntent);
		}
		
		String event = intent.getAction();
		// On unlock, requests an immediate refresh by broadcasting the update action instead of
		// waiting up to a minute.
		if (event.equals(Intent.ACTION_USER_PRESENT)) {//开屏幕
			Intent it = new Intent();
			it.setAction("MY_WIDGET4X1_UPDATE_CLOCK");
			context.sendBroadcast(it);
		}
	}

}
