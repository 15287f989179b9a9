/*
 * Builds and posts an ongoing notification with today's weather for one city, then sets an alarm
 * to fire NOTIFICATION_ACTION six hours later. Each start command launches a worker thread that
 * polls the network, asks DataMgr to load calendar data, and schedules a single-shot timer task
 * 3000 ms later. That task reads DataMgr's cached WeatherInfo, fills a RemoteViews layout, and
 * replaces the notification under MY_NOTIFICATION_ID. The manager, timer, weatherInfo and locIcon
 * fields are shared between the service and these background threads.
 */
package com.draralio.weather.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.draralio.weather.R;
import com.draralio.weather.activities.Startup_;
import com.draralio.weather.db.DB;
import com.draralio.weather.net.CalendarResponse;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.utils.LangUtil;
import com.draralio.weather.utils.VarStore;
import com.draralio.weather.utils.WeatherIconMgr;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {
    /**
     * Persists across runs: if no forecast row matches today, the previous run's small icon
     * (initially the launcher icon) is reused.
     */
    private int locIcon = R.drawable.ic_launcher;
	public static final String NOTIFICATION_ACTION = "com.draralio.weather.NOTIFICATION_ACTION";

	private NotificationManager manager;
	private CalendarResponse.WeatherInfo weatherInfo;
	private Timer timer;
	private AlarmManager am;
	public static final int MY_NOTIFICATION_ID = 2015;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both steps run on every start: a fresh fetch thread and a reset of the six-hour alarm.
		showNotification();
		sendAlarmBroadcast();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void showNotification() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean searching = true;
				// Calls checkNetwork repeatedly, with no delay between checks, until it reports an
				// available network; only then does loading start.
				while (searching) {
					if (checkNetwork()) {
						searching = false;
						DataMgr.instance.loadCalendarData(NotificationService.this, DataMgr.Module_Weather);
						// The field is replaced on each start, and the task cancels whichever
						// timer the field holds when it runs.
						timer = new Timer();
						TimerTask task = new TimerTask() {

							// 更新UI，这是最核心的逻辑
							@Override
							public void run() {
								manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
								PendingIntent contentIntent = PendingIntent.getActivity(NotificationService.this, 0, new Intent(NotificationService.this, Startup_.class), PendingIntent.FLAG_CANCEL_CURRENT);

								RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification);

								VarStore store = VarStore.getInstance();
								String gpsloc = store.getString("LocaleGps", null);
								String[] locarr = store.getStringArray("LocaleList");
								// With neither a GPS locale nor a saved city list, nothing is
								// posted.
								if (gpsloc == null && (locarr == null || locarr.length == 0)) {
									// DONOTHING
								} else {
									// A GPS locale takes priority; otherwise the first saved city
									// is used. A stored "UserCity" overrides both below.
									String usercity = gpsloc == null ? locarr[0] : gpsloc;
									String defaultcity = store.getString("UserCity", null);
									if(defaultcity == null){
										defaultcity = usercity;
									}
									String optdate = LangUtil.formatDate(new Date());

									Time t = new Time();
									t.setToNow(); // 取得系统时间。
									// Time.month is zero-based, so January (0) becomes 1.
									int month = t.month + 1;
									int day = t.monthDay;

									weatherInfo = DataMgr.instance.getWeatherInfo();
									if (weatherInfo != null) {
										// Only the first city whose name equals defaultcity is
										// used. If none matches, the layout keeps its defaults but
										// the notification is still posted.
										for (CalendarResponse.CityInfo cityinfo : weatherInfo.city_list) {
											if (cityinfo.city.equals(defaultcity)) {
												for (CalendarResponse.WeatherData weatherData : cityinfo.weather_list) {
													// The forecast row is matched by comparing its date
													// string with LangUtil.formatDate(today). If no row
													// matches, only the location and date are filled in.
													if (weatherData.date.equals(optdate)) {
														locIcon = WeatherIconMgr.getWeahterSmallIconResId(weatherData.icon);
														remoteViews.setImageViewResource(R.id.no_weather_pic, WeatherIconMgr.getWeahterIconResId(weatherData.icon));
														remoteViews.setTextViewText(R.id.no_wea_and_temprange, weatherData.weather + " " + weatherData.temperature_low + "~" + weatherData.temperature_high + "°");
														if (weatherData.temperature != null) {
															remoteViews.setTextViewText(R.id.no_current_temp, weatherData.temperature);
															remoteViews.setTextViewText(R.id.no_temp_fuhao, "℃");
														}

														// The air-quality line is shown only when both
														// air_quality and pm2_5 carry real values ("-" and
														// "0" count as absent).
														if (weatherData.air_quality != null && !weatherData.air_quality.equals("") && !weatherData.air_quality.equals("-") && weatherData.pm2_5 != null && !weatherData.pm2_5.equals("") && !weatherData.pm2_5.equals("0")) {

															if(weatherData.air_quality.equals(getString(R.string.air_quality_you))){
																remoteViews.setImageViewResource(R.id.no_air_img, R.drawable.aqi_icon_1);
																remoteViews.setTextViewText(R.id.no_air, weatherData.pm2_5+ "  "+ weatherData.air_quality);
															} else if(weatherData.air_quality.equals(getString(R.string.air_quality_liang))){
																remoteViews.setImageViewResource(R.id.no_air_img, R.drawable.aqi_icon_2);
																remoteViews.setTextViewText(R.id.no_air, weatherData.pm2_5+ "  "+ weatherData.air_quality);
															} else if(weatherData.air_quality.equals(getString(R.string.air_quality_qingdu))){
																remoteViews.setImageViewResource(R.id.no_air_img, R.drawable.aqi_icon_3);
																remoteViews.setTextViewText(R.id.no_air, weatherData.pm2_5+ "  "+ weatherData.air_quality);
															} else if(weatherData.air_quality.equals(getString(R.string.air_quality_zhong))){
																remoteViews.setImageViewResource(R.id.no_air_img, R.drawable.aqi_icon_4);
																remoteViews.setTextViewText(R.id.no_air, weatherData.pm2_5+ "  "+ weatherData.air_quality);
															} else if(weatherData.air_quality.equals(getString(R.string.air_quality_zhongdu))){
																remoteViews.setImageViewResource(R.id.no_air_img, R.drawable.aqi_icon_5);
																remoteViews.setTextViewText(R.id.no_air, weatherData.pm2_5+ "  "+ weatherData.air_quality);
															} else if(weatherData.air_quality.equals(getString(R.string.air_quality_yanzhong))){
																remoteViews.setImageViewResource(R.id.no_air_img, R.drawable.aqi_icon_6);
																remoteViews.setTextViewText(R.id.no_air, weatherData.pm2_5+ "  "+ weatherData.air_quality);
															} else {
																// An unrecognised quality label gets text but no
																// icon.
																remoteViews.setTextViewText(R.id.no_air, weatherData.pm2_5+ "  "+ weatherData.air_quality);
															}
															// pm2_5 must parse as an integer here. A reading
															// above 250 replaces any icon chosen above with
															// aqi_icon_7, for example 300 with any label.
															if(Integer.parseInt(weatherData.pm2_5) > 250){
																remoteViews.setImageViewResource(R.id.no_air_img, R.drawable.aqi_icon_7);
															}
														}
														break;
													}
												}
												remoteViews.setTextViewText(R.id.no_location, DB.queryCityName(cityinfo.city));
												remoteViews.setTextViewText(R.id.no_date, month + "月" + day + "日");
												break;
											}
										}

										// Cancel the persistent notification.
										manager.cancel(MY_NOTIFICATION_ID);

										NotificationCompat.Builder builder = new NotificationCompat.Builder(NotificationService.this);
										builder.setContent(remoteViews)
												.setSmallIcon(locIcon)
												.setOngoing(true)
												.setContentIntent(contentIntent)
												.setTicker("天气365");

										Notification n = builder.build();
										// Send the notification.
										manager.notify(MY_NOTIFICATION_ID, n);
									}
								}

								// Stops the timer's thread after its single run.
								timer.cancel();
							}
						};

						// 3秒后执行一次
						timer.schedule(task, 3000);
					}
				}
			}
		}).start();
	}

	/**
	 * 设置6小时后发送广播的闹钟
	 */
	public void sendAlarmBroadcast() {
		// An identical action and request code 101 make the cancel below match any alarm set
		// earlier, so only one pending alarm exists.
		Intent it = new Intent();
		it.setAction(NotificationService.NOTIFICATION_ACTION);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 101, it, 0);
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(pendingIntent);
		// Six hours is 1000 × 60 × 60 × 6 = 21,600,000 ms from now, in wall-clock time, and
		// RTC_WAKEUP wakes the device.
		long triggerAtTime = System.currentTimeMillis() + 1000 * 60 * 60 * 6;
		am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
	}

	/**
	 * 获取当天UTC零点（东八区8点）的时间
	 */
	public long getTodayEightClock() {
		long time = 0;
		Date date = new Date();
		// The remainder of epoch milliseconds modulo one day is the time elapsed since UTC
		// midnight. For example, 129,600,000 % 86,400,000 = 43,200,000, so the result is
		// 86,400,000.
		long difftime = date.getTime() % (24 * 60 * 60 * 1000);
		time = date.getTime() - difftime;

		return time;

	}

	/**
	 * Returns true only when an active network exists and reports itself available.
	 */
	public boolean checkNetwork() {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (cwjManager != null) {
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		// manager is set only after a timer task has run, so an earlier destroy cancels nothing.
		if(manager != null){
			manager.cancelAll();
		}
		super.onDestroy();
	}
}
