/*
 * Builds a rotating image banner. addBannerView creates an empty layout 60dp high, and
 * showBannerView fills it from a background thread. That thread collects installed package names,
 * fetches the banner list over HTTP and posts message 1 to mHandler. The handler builds one
 * ImageView per ad, starts a timer thread that posts to handler every scrollTime ms when there are
 * several ads, and routes taps to a download, an install or a web dialog. MyReceiver listens for
 * download and install broadcasts, and an install of a listed package removes that ad through
 * message 2. destroyBannerView unregisters the receiver and clears isLoop.
 */
package com.priririx.ad.appbanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priririx.ad.R;
import com.priririx.ad.cache.LargeImageLoader;
import com.priririx.ad.net.DownloadMgr;
import com.priririx.ad.net.HttpUtil;
import com.priririx.ad.net.PostStatusThread;
import com.priririx.ad.service.DownloadService;
import com.priririx.ad.util.CommonUtil;
import com.priririx.ad.util.Constants;
import com.priririx.ad.util.WebDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdRequest{
	/**
	 * Delay between rotations in milliseconds; it is replaced by the server's scrollinterval
	 * seconds times 1000, so 3 becomes 3000.
	 */
	private int scrollTime = 5000;
	private Context mContext;
	private RelativeLayout mView;
	private LargeImageLoader mImageLoader;
    private MyReceiver mMyReceiver;
	
	/**
	 * Ads kept after filtering. Index i here matches index i in viewArray, which the click
	 * listener and MyReceiver rely on.
	 */
	public List<BannerAd> bannerAdList = new ArrayList<BannerAd>();
	private Handler mHandler;
	
	/**
	 * Package names of installed apps that have a versionName, filled by the worker thread before
	 * the ad list is fetched.
	 */
	private List<String> pNameArray = new ArrayList<String>();
	
	private List<View> viewArray = new ArrayList<View>();
	/**
	 * Taken modulo the list sizes to pick the shown and clicked ad; with 3 ads, a value of 7
	 * selects index 1.
	 */
	private int currentItem = 0; 
	
	private int position ;
	/**
	 * Checked by the timer thread on each cycle; once it is false the thread leaves its loop and
	 * ends.
	 */
	private boolean isLoop = true;
	
	// rotates to the next banner image
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created this object. With 3 views and currentItem going from
			// 4 to 5, index 2 is shown.
			mView.removeAllViews();
			currentItem++;
			if(viewArray.size() > 0) {
				mView.addView(viewArray.get(currentItem%viewArray.size()));
			}
		}
	};
	
	public View addBannerView(Context context) {
		mContext = context;
		mView =new RelativeLayout(context);
		// Full width and 60dp tall, converted to pixels by dip2px.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				                                                         ViewGroup.LayoutParams.FILL_PARENT,
				                                                         dip2px(context,60));
		mView.setLayoutParams(layout);
		return mView;
	}

	public void destroyBannerView(Context context) {
		context.unregisterReceiver(mMyReceiver);
		isLoop = false;
	}

	public void showBannerView(final Context context) {
		mImageLoader = new LargeImageLoader(context, Constants.cacheDir);
		Intent intent = new Intent(context,DownloadService.class);
		context.startService(intent);

		mMyReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.DownloadSucceedActionName);
		filter.addAction(Constants.DownloadFailedActionName);
		filter.addAction(Constants.InstallSucceedActionName);
		// Registered on the given context, so destroyBannerView must receive that same context to
		// unregister it.
		context.registerReceiver(mMyReceiver, filter);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				List<PackageInfo> packageinfo = context.getPackageManager()
						.getInstalledPackages(0);
				if (packageinfo != null && packageinfo.size() > 0) {
					PackageInfo info = null;
					for (int i = 0; i < packageinfo.size(); i++) {
						try {
							info = packageinfo.get(i);
							// Only packages with a versionName count as installed for
							// CheckBannerAd.
							if (info.versionName != null) {
								pNameArray.add(info.packageName);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Without a network connection nothing is fetched, no message is sent and the
				// banner stays empty.
				if (CommonUtil.checkNetState(context)) {
					try {
						String result = HttpUtil.getBannerAdList(context);
						JSONObject obj = new JSONObject(result);
						JSONObject reply = obj.getJSONObject("reply");
						// A missing scrollinterval throws JSONException here, which the outer
						// catch takes, so no ads are parsed.
						scrollTime = reply.getInt("scrollinterval")*1000;
						if (reply != null) {
							try {
								JSONArray jsonarray = reply
										.getJSONArray("bannerlist");
								for (int i = 0; i < jsonarray.length(); i++) {
									JSONObject jsonObject = jsonarray
											.getJSONObject(i);
									BannerAd bannerAd = new BannerAd();
									
									bannerAd.setPackageName(HttpUtil.jsonGetString(
											jsonObject, "packagename"));
									bannerAd.setTaskId(HttpUtil.jsonGetString(jsonObject,
											"taskid"));
									bannerAd.setImageUrl(HttpUtil.jsonGetString(jsonObject,
											"imageurl"));
									bannerAd.setApkUrl(HttpUtil.jsonGetString(jsonObject,
											"apkurl"));
									bannerAd.setType(HttpUtil.jsonGetString(jsonObject,
											"type"));

									// apklink ads are kept only when their package is not already
									// installed, weblink ads are always kept, and any other type
									// is dropped.
									if ((CheckBannerAd(bannerAd) && HttpUtil
											.jsonGetString(jsonObject, "type")
											.equals("apklink"))
											|| HttpUtil.jsonGetString(jsonObject, "type")
													.equals("weblink")) {
										bannerAdList.add(bannerAd);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Message 1 is sent only when at least one ad survived filtering.
					if(bannerAdList !=null && bannerAdList.size()>0){
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}
			}
		});
		thread.start();

		// Handles message 1 (ads loaded, build the views) and message 2 (an ad was removed after
		// install) on the thread that called showBannerView.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					for (int i = 0; i < bannerAdList.size(); i++) {
						BannerAd bannerAd = bannerAdList.get(i);
						final String url = bannerAd.getImageUrl();
						
						ImageView imageView = new ImageView(context);
						RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
			                                                         RelativeLayout.LayoutParams.FILL_PARENT,
			                                                         RelativeLayout.LayoutParams.FILL_PARENT);
						imageView.setLayoutParams(layout);
						mImageLoader.DisplayImage(url,imageView, false);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						viewArray.add(imageView);
					}
					
					// Rotation only starts with two or more ads; a single ad is shown without
					// changing.
					if(viewArray.size()>1){
						mView.addView(viewArray.get(0));
						new Thread(new Runnable() {
							@Override
							public void run() {
								while (true) {
									if(isLoop){
										// Sleeps before posting, so the first image stays up for
										// scrollTime ms before the first switch.
										SystemClock.sleep(scrollTime);
										handler.obtainMessage().sendToTarget();
									}else{
										break;
									}
									
								}
							}
						}).start();
					}else{
						mView.addView(viewArray.get(0));
					}
					
					mView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Uses the same modulo as the rotation handler, so the ad acted on
							// matches the image on screen.
							BannerAd bannerAd = bannerAdList.get(currentItem%bannerAdList.size());
							if(bannerAd.getType().equals("apklink")) {
								// Status 0 starts a download and reports status 1, status 1 only
								// shows a toast, and status 2 installs the downloaded package and
								// reports statuses 1 and 2.
								if(DownloadMgr.getInstance().getPackageDownloadStatus(bannerAd.getPackageName()) == 0) {
									DownloadMgr.getInstance().downloadPackage(bannerAd.getTaskId(), Constants.ADTYPE_BANNER,
											bannerAd.getPackageName(),
											bannerAd.getApkUrl(), true);
									Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
									new PostStatusThread(context, bannerAd.getTaskId(), 
											bannerAd.getPackageName(), 1,Constants.ADTYPE_BANNER).start();
								} else if(DownloadMgr.getInstance().getPackageDownloadStatus(bannerAd.getPackageName()) == 1) {
									Toast.makeText(context, "正在下载，请稍后", Toast.LENGTH_SHORT).show();
								} else if(DownloadMgr.getInstance().getPackageDownloadStatus(bannerAd.getPackageName()) == 2) {
									DownloadMgr.getInstance().installApk(bannerAd.getTaskId(),
											Constants.ADTYPE_BANNER,bannerAd.getPackageName());
									new PostStatusThread(context, bannerAd.getTaskId(), 
											bannerAd.getPackageName(), 1,Constants.ADTYPE_BANNER).start();
									new PostStatusThread(context, bannerAd.getTaskId(), 
											bannerAd.getPackageName(), 2,Constants.ADTYPE_BANNER).start();
								}
							}else if(bannerAd.getType().equals("weblink")) {
					        	// For weblink ads the apkurl field holds the page address that the
					        	// dialog opens.
					        	String url = bannerAd.getApkUrl();
					        	WebDialog dialog = new WebDialog(mContext, R.style.webdialog);
					        	dialog.showWebDialog(dialog, url);
							}
						}
					});
					break;
				case 2:
					// After a removal the banner restarts from the first remaining view; with no
					// ads left it is hidden.
					if(bannerAdList.size()>0){
						mView.removeAllViews();
						mView.addView(viewArray.get(0));
						currentItem = 0;
						isLoop = true;
					}else{
						mView.setVisibility(View.GONE);
						mView.removeAllViews();
					}
		
					break;
				}
			}
		};

	}
	/**
	 * Rounds to the nearest pixel: 60dp at density 1.5 gives 90.5, which the cast truncates to 90.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Returns false when the ad's package name equals any installed package name; an empty list
	 * lets every ad through.
	 */
	public boolean CheckBannerAd(BannerAd bannerAd) {
		boolean isaddList = true;
		if (pNameArray != null && pNameArray.size() > 0) {
			for (int i = 0; i < pNameArray.size(); i++) {
				if (bannerAd.getPackageName().equals(pNameArray.get(i))) {
					isaddList = false;
					break;
				}
			}
		}
		return isaddList;
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			// The package name from the DownloadResultParam extra is matched against bannerAdList
			// to find its index, or -1 when it is not listed.
			String pname = extras.getString(Constants.DownloadResultParam);
			BannerAd bannerAd = null;
			position = -1;
			for(int i = 0; i < bannerAdList.size(); i++) {
				bannerAd = bannerAdList.get(i);
				if(bannerAd.getPackageName().equals(pname)) {
					position = i;
					break;
				}
			}
			if (intent.getAction().equals(Constants.DownloadSucceedActionName)) {
				Log.i(Constants.LOGTAG,"onReceiveDownloadSucceed:" + pname);
			} else if (intent.getAction().equals(Constants.DownloadFailedActionName)) {
				Log.i(Constants.LOGTAG,"onReceiveDownloadFailed:" + pname);
			} else if (intent.getAction().equals(Constants.InstallSucceedActionName)) {
				Log.i(Constants.LOGTAG,"onReceiveInstallSucceed:" + pname);
				if(position != -1){
					// Stops rotation, then removes the same index from both lists to keep them
					// aligned; message 2 then rebuilds the display on the handler's thread.
					isLoop = false;	
					bannerAdList.remove(position);
					viewArray.remove(position);
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		}
	}
}
