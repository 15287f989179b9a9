/*
 * Builds a rotating cross-promotion ad panel for a CPDialog. showCpView registers a
 * download/install receiver. A worker thread then collects installed package names, fetches the ad
 * list, keeps apklink ads only when CheckCpAd passes and keeps weblink ads always, and posts code
 * 1 (ads found) or 2 (none) to mHandler. Code 1 builds one ImageView per ad. With more than one
 * ad, a thread pings handler every scrollTime ms to show the next view, and a click downloads,
 * installs or opens the ad being shown. cpAdList and viewArray stay index-aligned; an install
 * broadcast removes the matching entry from both and posts code 3.
 */
package com.priririx.ad.appcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priririx.ad.R;
import com.priririx.ad.cache.LargeImageLoader;
import com.priririx.ad.net.DownloadMgr;
import com.priririx.ad.net.HttpUtil;
import com.priririx.ad.net.PostStatusThread;
import com.priririx.ad.util.CommonUtil;
import com.priririx.ad.util.Constants;
import com.priririx.ad.util.WebDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPAdRequest {
	private RelativeLayout mView;
	/**
	 * Only ever grows; the handler and the click listener reduce it modulo the list size, so with
	 * 3 ads a value of 7 means index 1.
	 */
	private int currentPosition = 0;
	/**
	 * Rotation interval in ms; the server reply replaces it with scrollinterval seconds times
	 * 1000.
	 */
	private int scrollTime = 5000;
	/**
	 * Side length in dp of the transparent close button that CPDialog adds; stays 20 unless the
	 * reply supplies range.
	 */
	private int range = 20;
	/**
	 * Entry i here and view i in viewArray belong to the same ad, so every removal must hit both
	 * lists at the same index.
	 */
	private List<CPAd> cpAdList = new ArrayList<CPAd>();
	/**
	 * Filled by the worker thread before the ad list is parsed, so CheckCpAd sees every installed
	 * package.
	 */
	private List<String> pNameArray = new ArrayList<String>();
	private List<View> viewArray = new ArrayList<View>();
	private LargeImageLoader mImageLoader;
	private Handler mHandler;
	private MyReceiver mMyReceiver;
	private boolean isLoop = true;
	private Context mContext;
	private CPDialog mDialog;
	/**
	 * Index of the ad named by the last broadcast, or -1 when none matches.
	 */
	private int position;
	public CPAdRequest(CPDialog mDialog,Context mContext){
		this.mDialog=mDialog;
		this.mContext=mContext;
	}
	/**
	 * 获取CP广告ADVIEW
	 * @return RelativeLayout视图
	 */
	public View addCpView(final Context context){
		mView = new RelativeLayout(context);
		// Fixed 300x400 dp panel; at density 2.0 that is 600x800 px.
		RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams(dip2px(context, 300),dip2px(context, 400));
		mView.setLayoutParams(layout);
		return mView;
	}
	/**
	 * 显示CP广告ADVIEW
	 */
	public void showCpView(final Context context) {
		mImageLoader=new LargeImageLoader(context, Constants.cacheDir);
		mMyReceiver=new MyReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(Constants.DownloadSucceedActionName);
		filter.addAction(Constants.DownloadFailedActionName);
		filter.addAction(Constants.InstallSucceedActionName);
		// CPDialog.onStop unregisters this receiver.
		context.registerReceiver(mMyReceiver, filter);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<PackageInfo> packageInfoList = context.getPackageManager()
						.getInstalledPackages(0);
				if ((null != packageInfoList) && (packageInfoList.size() > 0)) {
					for (int i = 0; i < packageInfoList.size(); i++) {
						try {
							PackageInfo packageInfo = packageInfoList
									.get(i);
							// Packages with no versionName are left out of pNameArray, so
							// CheckCpAd never matches them.
							if (packageInfo.versionName == null) {
								continue;
							}
							String packagestr = packageInfo.packageName;
							pNameArray.add(packagestr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Without a network connection no message is posted, so neither case 1 nor case 2
				// runs and the panel stays empty.
				if (CommonUtil.checkNetState(context)) {
					try {
						JSONObject replyJson = new JSONObject(
								HttpUtil.getCPAdList(context))
								.getJSONObject("reply");
						// The reply gives seconds; a value of 3 becomes 3000 ms.
						scrollTime = HttpUtil.jsonGetInt(replyJson,
								"scrollinterval") * 1000;
						range = HttpUtil.jsonGetInt(replyJson, "range");
						if (replyJson != null) {
							try {
								JSONArray list = replyJson
										.getJSONArray("cplist");
								for (int i = 0; i < list.length(); i++) {
									JSONObject appJson = list.getJSONObject(i);
									CPAd cpAd = new CPAd();
									cpAd.setPackageName(HttpUtil.jsonGetString(appJson,
											"packagename"));
									cpAd.setImageUrl(HttpUtil.jsonGetString(appJson,
											"imageurl"));
									cpAd.setApkUrl(HttpUtil.jsonGetString(appJson,
											"apkurl"));
									cpAd.setMessage(HttpUtil.jsonGetString(appJson,
											"message"));
									cpAd.setTaskId(HttpUtil.jsonGetString(appJson,
											"taskid"));
									cpAd.setType(HttpUtil.jsonGetString(appJson,
											"type"));
									// && binds tighter than ||, so this reads (CheckCpAd and
									// apklink) or weblink: weblink ads are added even when their
									// package is installed.
									if(CheckCpAd(cpAd)&&HttpUtil.jsonGetString(appJson,"type").equals("apklink")||HttpUtil.jsonGetString(appJson,"type").equals("weblink")){
										cpAdList.add(cpAd);
										}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (cpAdList != null && cpAdList.size() > 0) {
						Message message = new Message();
						message.what = 1;
						mHandler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = 2;
						mHandler.sendMessage(message);
					}
				}
			}
		});
		// Assigned before thread.start() below, so the worker always finds mHandler set when it
		// posts. Its messages run on the looper of the thread that called showCpView.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					for (int j = 0; j < cpAdList.size(); j++) {
						CPAd cpAd = cpAdList.get(j);
						String url = cpAd.getImageUrl();
						ImageView imageView = new ImageView(context);
						RelativeLayout.LayoutParams layout=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
						imageView.setLayoutParams(layout);
						mImageLoader.DisplayImage(url, imageView, false);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						viewArray.add(imageView);
					}
					// 区分是1个还是大于1个广告
					if (viewArray.size() > 1) {
						mView.addView(viewArray.get(0));
						new Thread(new Runnable() {
							@Override
							public void run() {
								// isLoop is read only after each sleep, so clearing it takes
								// effect within one interval.
								while (isLoop) {
									SystemClock.sleep(scrollTime);
									handler.obtainMessage().sendToTarget();
								}
							}
						}).start();
					} else {
						mView.addView(viewArray.get(0));
					}
					// Shows the dialog's cancel image only once ads are on screen.
					mDialog.getImageView().setVisibility(View.VISIBLE);
					// 添加监听
					mView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Uses the same modulo as the rotation handler, so the ad chosen
							// matches the view being shown.
							CPAd cpAd = cpAdList.get(currentPosition
									% cpAdList.size());
							if (cpAd.getType().equals("apklink")) {
								// Download status 0 starts a download and posts status 1; status 1
								// only shows a toast; status 2 installs and posts statuses 1 and
								// 2.
								if (DownloadMgr.getInstance()
										.getPackageDownloadStatus(
												cpAd.getPackageName()) == 0) {
									DownloadMgr.getInstance().downloadPackage(
											cpAd.getTaskId(),
											Constants.ADTYPE_CP,
											cpAd.getPackageName(),
											cpAd.getApkUrl(), true);
									Toast.makeText(context,
											"开始下载", Toast.LENGTH_SHORT).show();
									new PostStatusThread(context,cpAd.getTaskId(),cpAd.getPackageName(),1,Constants.ADTYPE_CP).start();
								} else if (DownloadMgr.getInstance()
										.getPackageDownloadStatus(
												cpAd.getPackageName()) == 1) {
									Toast.makeText(context, 
											"正在下载，请稍后",
											Toast.LENGTH_SHORT).show();
								} else if (DownloadMgr.getInstance()
										.getPackageDownloadStatus(
												cpAd.getPackageName()) == 2) {
									//安装
									DownloadMgr.getInstance().installApk(cpAd.getTaskId(), Constants.ADTYPE_CP, cpAd.getPackageName());
									new PostStatusThread(context,cpAd.getTaskId(),cpAd.getPackageName(),1,Constants.ADTYPE_CP).start();
									new PostStatusThread(context,cpAd.getTaskId(),cpAd.getPackageName(),2,Constants.ADTYPE_CP).start();
								}
							}else if(cpAd.getType().equals("weblink")){
								// For weblink ads the apkurl field holds the page that the
								// WebDialog opens.
								String urlString=cpAd.getApkUrl();
								WebDialog webDialog = new WebDialog(mContext, R.style.webdialog);
								webDialog.showWebDialog(webDialog, urlString);
							}
						}
					});
					break;
				case 2:
					mDialog.dismiss();
					break;
				case 3:
					// Reached after an install removed an ad: restarts from the first remaining
					// view with the counter reset, or clears the panel and dismisses the dialog
					// when no ads remain.
					if (cpAdList != null && cpAdList.size() > 0) {
						mView.removeAllViews();
						mView.addView(viewArray.get(0));
						currentPosition=0;
						isLoop=true;
					}
					else
					{
						mView.removeAllViews();
						mDialog.dismiss();
					}
					break;
				}
			}
		};
		thread.start();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Created when the object is constructed, so its messages run on the constructing thread's
	 * looper. Each message advances the rotation one step.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mView.removeAllViews();
			currentPosition++;
			if (viewArray.size() > 0) {
				mView.addView(viewArray.get(currentPosition % viewArray.size()));
			}
		}
	};

	/**
	 * 判断CP广告的应用是否未安装
	 * @return 未安装时为true
	 */
	public boolean CheckCpAd(CPAd cpAd) {
		// Linear scan; returns true when pNameArray is empty.
		boolean isaddList = true;
			if (pNameArray != null && pNameArray.size() > 0) {
				for (int i = 0; i < pNameArray.size(); i++) {
					if (cpAd.getPackageName().equals(pNameArray.get(i))) {
						isaddList = false;
						break;
					}
				}
			}
		return isaddList;
	}
	/**
	 * 设置是否循环轮播
	 * @param b
	 */
	public void setIsLoop(boolean b){
		isLoop=b;
	}
	/**
	 * 获取广播接收器
	 * @return
	 */
	public MyReceiver getMyReceiver(){
		return mMyReceiver;
	}
	/**
	 * 获得关闭按钮区域的大小
	 * @return
	 */
	public float getRange(){
		return range;
	}
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The package name comes from the DownloadResultParam extra, and the lookup matches it
			// against each ad's package name.
			String packageName=intent.getExtras().getString(Constants.DownloadResultParam);
			position=-1;
			for (int j = 0; j < cpAdList.size(); j++) {
				CPAd cpAd = cpAdList.get(j);
				if(cpAd.getPackageName().equals(packageName)){
					position=j;
					break;
				}
			}
			if(intent.getAction().equals(Constants.DownloadSucceedActionName)){
				Log.i(Constants.LOGTAG, "onReceiveDownloadSucceed:"+packageName);
			}
			else if(intent.getAction().equals(Constants.DownloadFailedActionName)){
				Log.i(Constants.LOGTAG, "onReceiveDownloadFailed:"+packageName);
			}
			else if(intent.getAction().equals(Constants.InstallSucceedActionName)){
				Log.i(Constants.LOGTAG, "onReceiveInstallSucceed:"+packageName);
				if(position!=-1){
					isLoop=false;
					// Removes the same index from both lists so that they stay aligned.
					cpAdList.remove(position);
					viewArray.remove(position);
	    			Message message = new Message();
         			message.what = 3;
         			mHandler.sendMessage(message);
				}
			}
		}
	}
}
