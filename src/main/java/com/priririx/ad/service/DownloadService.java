package com.priririx.ad.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priririx.ad.net.DownloadMgr;

/**
 * Keeps the download manager: sets up DownloadMgr.getInstance(Context), which the ads then reach
 * with getInstance(), and ends it with the service.
 */
public class DownloadService extends Service
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		DownloadMgr.getInstance(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		DownloadMgr.destroyInstance();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
