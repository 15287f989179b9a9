/*
 * Keeps a single queue of APK downloads and works through it one item at a time. downloadPackage
 * appends an item, downloadItem starts a worker thread for the head of the queue, and when the
 * worker finishes it posts to MyHandler, which drops the head and starts the next. A finished
 * download is stored in shared preferences as status 2, announced by broadcast, reported to the
 * server and may open the system installer. Packages sent to the installer wait in mInstallAppList
 * until MyReceiver hears the install-succeeded broadcast; they are then reported with status 3 and
 * removed.
 */
package com.priririx.ad.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.priririx.ad.util.CommonUtil;
import com.priririx.ad.util.Constants;
import com.priririx.ad.util.MWLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownloadMgr 
{
	/**
	 * Shared instance, created lazily by getInstance(Context) and cleared by destroyInstance.
	 */
	private static DownloadMgr mDownloadMgrInstance = null;

	private final Context mCtx;
	/**
	 * True while a worker thread owns the head of mProductList, so downloadItem starts no second
	 * thread while it is set; clearing it from outside makes the worker's poll loop exit, halt the
	 * fetch and empty the queue.
	 */
	public volatile boolean mIsRunning = false;
	/**
	 * Download queue whose index 0 is the item being fetched; only MyHandler removes it, after the
	 * worker reports completion.
	 */
	private ArrayList<DownloadProductItem> mProductList;
	private ArrayList<InstallProductItem> mInstallAppList;  //还没安装状态返回给服务器的软件列表
	/**
	 * Created with the manager, so it binds to the looper of the constructing thread, and the
	 * worker's completion messages are handled on that thread.
	 */
	private final MyHandler mHandler = new MyHandler(this); 
	private MyReceiver mMyReceiver;

	/**
	 * Handles the worker's completion message and holds the manager only weakly, so a pending
	 * message does not keep the manager reachable.
	 */
	static class MyHandler extends Handler 
	{ 
		WeakReference<DownloadMgr> mDownloadMgr; 

		MyHandler(DownloadMgr downloadMgr)
		{
			mDownloadMgr = new WeakReference<DownloadMgr>(downloadMgr); 
		} 

		@Override 
		public void handleMessage(Message msg) 
		{ 
			DownloadMgr theDownloadMgr = mDownloadMgr.get();			
			// The finished head must be removed before mIsRunning is cleared, so the next
			// downloadItem call picks the following item rather than the same one.
			theDownloadMgr.mProductList.remove(0);
			theDownloadMgr.mIsRunning = false;
			if(theDownloadMgr.mProductList.size() > 0)
			{
				theDownloadMgr.downloadItem();
			}			
		}
	}

	/**
	 * Matches install-succeeded broadcasts to mInstallAppList by package name and reports the
	 * first match with status 3; the entry is then dropped, so a repeated broadcast reports
	 * nothing.
	 */
	public class MyReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String packageName = intent.getStringExtra(Constants.DownloadResultParam);
			if(intent.getAction().equals(Constants.InstallSucceedActionName))
			{
				Log.i(Constants.LOGTAG, "DownloadMgr.onReceiveInstallSucceed:" + packageName);
				// the download thread adds to the list through installApk
				synchronized (DownloadMgr.this)
				{
					int index = -1;
					for(int i = 0; i < mInstallAppList.size(); i++)
					{
						InstallProductItem item = mInstallAppList.get(i);
						if(item.packageName.equals(packageName))
						{
							index = i;
							break;
						}
					}
					if(index >= 0)
					{
						InstallProductItem installItem = mInstallAppList.get(index);
						new PostStatusThread(mCtx, installItem.taskId, installItem.packageName, 3, installItem.adType).start();
						mInstallAppList.remove(index);
					}
				}
			}
		}
	}

	/**
	 * Stops a running worker loop through mIsRunning, unregisters the receiver and forgets the
	 * instance; the value returned is null in both branches.
	 */
	public static synchronized DownloadMgr destroyInstance()
	{
		if(mDownloadMgrInstance != null)
		{
			mDownloadMgrInstance.mIsRunning = false;
			mDownloadMgrInstance.mCtx.unregisterReceiver(mDownloadMgrInstance.mMyReceiver);
			mDownloadMgrInstance = null;
		}
		return mDownloadMgrInstance;
	}
	
	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * unchanged.
	 */
	public static synchronized DownloadMgr getInstance(Context ctx)
	{
		if(mDownloadMgrInstance == null)
		{
			mDownloadMgrInstance = new DownloadMgr(ctx);
		}
		return mDownloadMgrInstance;
	}
	
	/**
	 * Returns null before getInstance(Context) has run or after destroyInstance.
	 */
	public static DownloadMgr getInstance()
	{
		return mDownloadMgrInstance;
	}

	/**
	 * Registers MyReceiver immediately; only destroyInstance unregisters it, and only for the
	 * shared instance.
	 */
	public DownloadMgr(Context ctx)
	{		
		mCtx = ctx;
		mProductList = new ArrayList<DownloadProductItem>();
		mInstallAppList = new ArrayList<InstallProductItem>();
		
		mMyReceiver = new MyReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.InstallSucceedActionName);		
		mCtx.registerReceiver(mMyReceiver, myIntentFilter); 
	}

	/**
	 * Returns 0 when nothing is known, 1 when the package is only queued, and 2 when a download
	 * was recorded and the APK is still on disk. Example: a stored 2 whose file was deleted is
	 * reset to 0 in preferences, the matching .info file is deleted, and 0 is returned.
	 */
	public int getPackageDownloadStatus(String packagename)
	{
		SharedPreferences settings = mCtx.getSharedPreferences(Constants.PREFS_LOCAL_CONFIG_NAME, Context.MODE_PRIVATE);
		int status = settings.getInt(packagename, 0);
		// Status 1 is never stored; it is derived here from the in-memory queue alone.
		if(status == 0)
		{
			for(int i = 0; i < mProductList.size(); i++)
			{
				DownloadProductItem item = mProductList.get(i);
				if(item.packageName.equals(packagename))
				{
					status = 1;
				}
			}
		}
		else if(status == 2)
		{			
			String filename = CommonUtil.getRootFilePath(mCtx) + Constants.downloadDir + packagename + ".apk";			
			// A name that resolves outside the download directory returns 0 without changing
			// preferences.
			if(!isInDownloadDir(CommonUtil.getRootFilePath(mCtx) + Constants.downloadDir, packagename + ".apk"))
			{
				return 0;
			}
			File file = new File(filename);
			if(file == null || file.exists() == false)
			{
				status = 0;
				SharedPreferences.Editor editor = settings.edit(); 
				editor.putInt(packagename, 0);
				editor.commit();

				filename = filename + ".info";
				File infoFile = new File(filename);
				if(infoFile != null && infoFile.exists() == true)
				{
					infoFile.delete();
				}
			}			
		}		
		return status;
	}

	/**
	 * Broadcasts a failure for package names that resolve outside the download directory;
	 * otherwise it queues the item and starts the worker if idle. The same package can be queued
	 * more than once.
	 */
	public void downloadPackage(String taskid, String adtype, String packageName, String downloadUrl, boolean installAfterDownloaded)
	{
		if(!isInDownloadDir(CommonUtil.getRootFilePath(mCtx) + Constants.downloadDir, packageName + ".apk"))
		{
			Intent intent = new Intent();
			intent.putExtra(Constants.DownloadResultParam, packageName);
			intent.setAction(Constants.DownloadFailedActionName);
			mCtx.sendBroadcast(intent);
			return;
		}
		DownloadProductItem item = new DownloadProductItem(taskid, adtype, packageName, downloadUrl, installAfterDownloaded);
		mProductList.add(item);
		downloadItem();
	}

	/**
	 * Does nothing while a worker runs; that worker's completion message calls this again for the
	 * next head item.
	 */
	private void downloadItem()
	{
		if(mIsRunning == false) 
		{
			mIsRunning = true;
			new Thread()
			{
				@Override
				public void run()
				{
					// The head is only read here; MyHandler removes it after the completion
					// message.
					DownloadProductItem item = mProductList.get(0);					
					String downurl = item.downloadUrl;
					String filename = item.packageName + ".apk";
					String filepath = CommonUtil.getRootFilePath(mCtx) +Constants.downloadDir;
					if(downurl.length() > 0)
					{
						int file_len = filename.length();
						try 
						{
							if(file_len > 0) 
							{
								SiteInfoBean bean = new SiteInfoBean(downurl, filepath, filename, 5);
								SiteFileFetch fileFetch = new SiteFileFetch(bean);
								fileFetch.start();
								// Polls every 3 seconds until the fetcher reports it has stopped
								// or mIsRunning is cleared, so completion is noticed up to 3
								// seconds late.
								while(true)
								{
									try {
										Thread.sleep(3000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if(fileFetch.bStop || mIsRunning == false)
									{
										break;
									}
								}								
								if(fileFetch.bDownOK == true)
								{
									// This stored 2 is what getPackageDownloadStatus later checks
									// against the file on disk.
									SharedPreferences settings = mCtx.getSharedPreferences(Constants.PREFS_LOCAL_CONFIG_NAME, Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit(); 
							        editor.putInt(item.packageName, 2);
							        editor.commit();
							        
							        Intent intent = new Intent();
									intent.putExtra(Constants.DownloadResultParam, item.packageName);
									intent.setAction(Constants.DownloadSucceedActionName);							
									mCtx.sendBroadcast(intent);
									
									// The server report runs on its own thread; opening the
									// installer also records the package in mInstallAppList for
									// the later status 3 report.
									new PostStatusThread(mCtx, item.taskId, item.packageName, 2, item.adType).start();
									if(item.installAfterDownloaded)
									{
										installApk(item.taskId, item.adType, item.packageName);
									}
								}             
								else
								{
									Intent intent = new Intent();
									intent.putExtra(Constants.DownloadResultParam, item.packageName);
									intent.setAction(Constants.DownloadFailedActionName);							
									mCtx.sendBroadcast(intent);
								}
								// A cleared flag means the manager was stopped: the fetch is
								// halted, the whole queue dropped, and no message is sent, so
								// nothing restarts.
								if(mIsRunning == false)
								{
									fileFetch.siteStop();
									mProductList.clear();
									MWLog.writeLog(Constants.LOGTAG, "主动结束下载");
								}
								else
								{
									MWLog.writeLog(Constants.LOGTAG, "下载包结束：" + fileFetch.bDownOK);
									// Returns control to MyHandler, which removes this item and
									// starts the next.
									mHandler.sendEmptyMessage(0);
								}								
							}
						} 			
						catch (Exception e) 
						{
							e.printStackTrace();
							// After an exception, the queue advances only if the manager is still
							// running.
							if(mIsRunning)
							{
								mHandler.sendEmptyMessage(0);
							}
						}
					}
					else
					{
						// An empty URL skips the fetch and sends no broadcast, but still advances
						// the queue.
						mHandler.sendEmptyMessage(0);
					}
				}			
			}.start();
		}
	}
	
	/**
	 * Synchronized on the manager, like MyReceiver, because this runs on the worker thread while
	 * the receiver reads the same list. It opens the installer and records the package only once
	 * per name.
	 */
	public synchronized void installApk(String taskid, String adtype, String packagename)
	{
		String filepath = CommonUtil.getRootFilePath(mCtx) + Constants.downloadDir;	
		String filename = packagename + ".apk";
		File file=new File(filepath + filename);
		if(file != null && isInDownloadDir(filepath, filename))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			mCtx.startActivity(intent);
		
			boolean isExist = false;
			for(int i = 0; i < mInstallAppList.size(); i++)
			{
				InstallProductItem installItem = mInstallAppList.get(i);
				if(installItem.packageName.equals(packagename))
				{
					isExist = true;
					break;
				}
			}
			if(isExist == false)
			{
				InstallProductItem installItem = new InstallProductItem(taskid, adtype, packagename); 
				mInstallAppList.add(installItem);
			}
		}
	}

	/**
	 * Canonicalises both paths so that ".." segments resolve before comparing. A separator is
	 * appended so that a sibling directory such as "downloadsX" does not match the base
	 * "downloads". An IOException counts as outside.
	 */
	private static boolean isInDownloadDir(String filepath, String filename)
	{
		try
		{
			String base = new File(filepath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			String target = new File(filepath + filename).getCanonicalPath();
			return target.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
