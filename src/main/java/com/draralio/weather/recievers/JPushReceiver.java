/*
 * Handles broadcasts from the JPushInterface push SDK. On registration it stores the ID in
 * Env.PushUUID and calls setPushTags, which registers tags built from the saved cities and the app
 * version. setPushTags reads the same VarStore keys that WidgetUpdateService reads. The
 * registration branch then calls refreshWeather, which JPushReceiver_ moves onto a background
 * executor. On a custom message it turns the title, text and extra JSON into a system
 * notification: the notification opens NewsDetail with the JSON's "url" when present, or Startup
 * otherwise. All other actions are ignored.
 */
package com.draralio.weather.recievers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.draralio.weather.Env;
import com.draralio.weather.R;
import com.draralio.weather.activities.NewsDetail;
import com.draralio.weather.activities.Startup;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.utils.AndroidAnnotationsUtil;
import com.draralio.weather.utils.Logger;
import com.draralio.weather.utils.VarStore;

import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EReceiver;
import org.json.JSONObject;

@EReceiver
public class JPushReceiver extends BroadcastReceiver {

    static Logger logger = Logger.getLogger(JPushReceiver.class);

    /**
     * A single shared callback, passed with every setTags request that setPushTags makes.
     */
    private static TagAliasCallback tagAliasCallback = new PushTagCallback();

    /**
     * Overridden in JPushReceiver_. This base version loads the weather directly on the calling
     * thread.
     */
    @Background
    protected void refreshWeather(Context context) {
        DataMgr.instance.loadCalendarData(context, DataMgr.Module_Weather);
    }

    /**
     * Builds the tag set from the saved locations plus the app version and sends it in one setTags
     * call. It reads only VarStore and resources, so it can run as soon as a registration ID
     * arrives. Because the tags go into a HashSet, a GPS city equal to a saved city's code yields
     * a single tag.
     */
    public static void setPushTags(Context context) {

        VarStore prefs = VarStore.getInstance();

        String locateCity = prefs.getString("LocaleGps", null);
        String[] localeList = prefs.getStringArray("LocaleList");

        Set<String> tags = new HashSet<String>();
        if (locateCity != null) {
            tags.add("tag_" + locateCity);
        }
        if (localeList != null) {
            if (localeList.length > 0) {
                for (String locale : localeList) {
                    // Each entry has the form "name,code", and only the part after the first comma
                    // is used: "X,42" gives "tag_42". An entry without a comma has indexOf -1, so
                    // the whole string is used.
                    tags.add("tag_" + locale.substring(locale.indexOf(",") + 1));
                }
            }
        }

        String vName = context.getString(R.string.app_versionName);
        // replaceAll takes a regex, so the dot must be escaped. A version "2.1.0" becomes
        // "tag_android_2_1_0".
        vName = vName.replaceAll("\\.", "_");
        tags.add("tag_android_" + vName);

        JPushInterface.setTags(context, tags, tagAliasCallback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();

        if (action.equals(JPushInterface.ACTION_REGISTRATION_ID)) {
            // The ID is stored before tags are set, so it is already in Env.PushUUID while the tag
            // request runs.
            Env.PushUUID = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            logger.debug("极光注册成功：" + Env.PushUUID);
            setPushTags(context);
            refreshWeather(context);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            String title = bundle.getString(JPushInterface.EXTRA_TITLE);
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String customJson = bundle.getString(JPushInterface.EXTRA_EXTRA);

            String href = null;
            // A malformed extra is only logged. href stays null, and the notification falls back
            // to opening Startup.
            try {
                JSONObject obj = new JSONObject(customJson);
                if (obj.has("url"))
                    href = obj.getString("url");
            } catch (Exception ex) {
                logger.error("分析推送json异常", ex);
            }

            Intent notifyIntent = new Intent();
            if (href != null) {
                notifyIntent.setClassName(context, AndroidAnnotationsUtil.buildRealClassName(NewsDetail.class));
                notifyIntent.putExtra(NewsDetail.Extra_NewsUrl, href);
                notifyIntent.putExtra(NewsDetail.Extra_NewsTitle, context.getString(R.string.push_news_title));
            } else {
                notifyIntent.setClassName(context, AndroidAnnotationsUtil.buildRealClassName(Startup.class));
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras. Notify id 0 below also replaces the previous notification. As a result, only
            // the latest message is shown, and tapping it opens the latest URL.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);
            notifyBuilder.setContentTitle(title);
            notifyBuilder.setContentText(message);
            notifyBuilder.setContentIntent(pendingIntent);
            notifyBuilder.setAutoCancel(true);
            notifyBuilder.setDefaults(Notification.DEFAULT_ALL);
            notifyBuilder.setSmallIcon(R.drawable.ic_launcher);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(0, notifyBuilder.build());
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(action)) {
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {
        } else {
        }
    }
}
