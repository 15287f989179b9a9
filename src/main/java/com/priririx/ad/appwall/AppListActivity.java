/*
 * Shows a list of app ads fetched from a server, leaves out apps already installed, and lets the
 * user download and install each one. onCreate starts DownloadService and registers MyReceiver for
 * download and install broadcasts. It then starts a background thread that collects installed
 * package names into pNameArray, fetches the ad JSON and posts message 1 to the handler. The
 * handler runs on the main thread, builds mData through getData and CheckAppAd, and attaches
 * LoaderAdapter. Row and button clicks branch on the DownloadMgr status of the package, and
 * MyReceiver updates button labels or removes installed entries.
 */
package com.priririx.ad.appwall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priririx.ad.R;
import com.priririx.ad.cache.ImageLoader;
import com.priririx.ad.net.DownloadMgr;
import com.priririx.ad.net.HttpUtil;
import com.priririx.ad.net.PostStatusThread;
import com.priririx.ad.service.DownloadService;
import com.priririx.ad.util.CommonUtil;
import com.priririx.ad.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListActivity extends Activity {
	/**
	 * Stays null until message 1 is handled. The adapter, the click listeners and MyReceiver all
	 * read it, and MyReceiver also removes entries from it.
	 */
	private List<AppAd> mData;
    private ListView appList;
    private LoaderAdapter adapter;
    private ImageView imageView;
    private Handler handler;
    private JSONObject reply;
    private JSONArray appWallList;
    /**
     * Filled on the background thread before message 1 is sent, so CheckAppAd sees the full list
     * when getData runs on the main thread.
     */
    private ArrayList<String> pNameArray = new ArrayList<String>();
    private View goBackLayout;
    private MyReceiver mMyReceiver;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_list);
		
        Intent intent = new Intent(this,DownloadService.class);
        startService(intent);
		
			mMyReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Constants.DownloadSucceedActionName);
			filter.addAction(Constants.DownloadFailedActionName);
			filter.addAction(Constants.InstallSucceedActionName);
			// Registered before the list loads, so broadcasts can arrive while mData is still
			// null; MyReceiver guards against that. onDestroy unregisters it.
			this.registerReceiver(mMyReceiver, filter);
		
		imageView = (ImageView)findViewById(R.id.go_back);
		
		appList = (ListView)findViewById(R.id.app_list);
		
		goBackLayout = findViewById(R.id.go_back_layout);
		
		goBackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				imageView.setBackgroundResource(R.drawable.go_back_pressed);
				// The adapter is null if the list never loaded, for example with no network or a
				// failed fetch.
				if(adapter != null){
					ImageLoader loader = adapter.getImageLoader();
					if(loader != null)loader.clearCache(false);
    			}  
				finish();
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}
		});
		
		// Created in onCreate on the main thread, so each message is handled there. Code 1 means
		// the list is ready, 2 means there is no network, and 3 means mData changed.
		this.handler = new Handler(){
        	@Override
          	public void handleMessage(Message msg) {
          		switch (msg.what) {
          		case 1:
          			mData = getData();
          			// mData is assigned before the adapter within the same message. So once
          			// MyReceiver sees a non-null mData, the adapter used by message 3 already
          			// exists.
          			adapter = new LoaderAdapter(AppListActivity.this);
          	        appList.setAdapter(adapter);
          	        appList.setOnItemClickListener(new OnItemClickListener(){
          	        	@Override
          				public void onItemClick(AdapterView<?> arg0, View arg1,
          						int position, long arg3) {
          	        		AppAd appAd = mData.get(position);
          	        		// Status 0 starts a download, 1 only shows a toast, and 2 starts the
          	        		// install. Any other value does nothing.
          	        		if(DownloadMgr.getInstance().getPackageDownloadStatus(appAd.getPackagename()) == 0){
      							DownloadMgr.getInstance().downloadPackage(appAd.getTaskId(), Constants.ADTYPE_APPWALL, appAd.getPackagename(), appAd.getApkurl(), true);
      							Toast.makeText(AppListActivity.this, "开始下载"+ appAd.getAppname(), Toast.LENGTH_SHORT).show();
      							// The tapped row is on screen, so downloadButtonAt finds its
      							// button here.
      							downloadButtonAt(position).setText("下载中");
      							new PostStatusThread(AppListActivity.this, appAd.getTaskId(), appAd.getPackagename(), 1, Constants.ADTYPE_APPWALL).start();
      						}else if(DownloadMgr.getInstance().getPackageDownloadStatus(appAd.getPackagename()) == 1){
      							Toast.makeText(AppListActivity.this, "正在下载"+ appAd.getAppname(), Toast.LENGTH_SHORT).show();
      						}else if(DownloadMgr.getInstance().getPackageDownloadStatus(appAd.getPackagename()) == 2){
      							DownloadMgr.getInstance().installApk(appAd.getTaskId(), Constants.ADTYPE_APPWALL, appAd.getPackagename());
      							new PostStatusThread(AppListActivity.this, appAd.getTaskId(), appAd.getPackagename(), 1, Constants.ADTYPE_APPWALL).start();
      							// The install branch reports status 1 and then status 2 for the
      							// task, each on its own thread.
      							new PostStatusThread(AppListActivity.this, appAd.getTaskId(), appAd.getPackagename(), 2, Constants.ADTYPE_APPWALL).start();
      						}
          				}
          	        });
        	        break;
          			case 2:
          				Toast.makeText(AppListActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
          				break;
          			case 3:
          				adapter.notifyDataSetChanged();
          				break;
          			}
          		}
          	};
          	
          Thread thread = new Thread(new Runnable() {  
			@Override
            public void run() {  
				// collect installed packages so they are left out of the wall
				try{
                    // PERMISSION_GRANTED has the value 0, so no extra flags are requested.
                    final List<PackageInfo> packInfos = getPackageManager().getInstalledPackages(PackageManager.PERMISSION_GRANTED);
                    if(packInfos!=null && packInfos.size()>0){	        
                        for(int i = 0 ;i< packInfos.size() ; i++) {
                  		try{
                            PackageInfo packInfo = packInfos.get(i);  
                            String versionName = packInfo.versionName;
                            // Only packages with a non-null versionName are recorded. The others
                            // can still appear on the wall.
                            if(versionName != null){
                            	pNameArray.add(packInfo.packageName);
                            }
                  		}catch(Exception e){  
         					   e.printStackTrace();  
         				}    
                  	 }
                   }
                  }catch (Exception e) {  
                    e.printStackTrace();  
                  } 
                	
                  // Without network, message 2 shows a toast. If the fetch or parse throws, no
                  // message is sent and the list stays empty.
                  if(CommonUtil.checkNetState(AppListActivity.this)){
                      try {
						reply = new JSONObject(HttpUtil.getAppWallAdList(AppListActivity.this)).getJSONObject("reply");
						appWallList = reply.getJSONArray("applist");
	            	    // org.json's getJSONArray throws instead of returning null when "applist"
	            	    // is missing. That case ends in the catch below, with no message.
	            	    if(appWallList != null){
	            	        Message msg = new Message();
 			       	        msg.what = 1;
 			       	        handler.sendMessage(msg);
	            	     }
					} catch (Exception e) {
						e.printStackTrace();
					}
                  }else{
                	Message msg = new Message();
      		       	    msg.what = 2;
      		       	    handler.sendMessage(msg);
                  }
               }
           });  
          thread.start();
	}
	
	
	@Override
	protected void onResume() {
		// Portrait is forced again on every resume.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onResume();
	}
	
	/**
	 * Runs on the main thread from message 1. A missing field throws and ends the loop, so the
	 * entries parsed before it are kept. For example, if entry 3 lacks "apkurl", at most entries 1
	 * and 2 are returned.
	 */
	private List<AppAd> getData() { 
		List<AppAd> list = new ArrayList<AppAd>();
		AppAd appAd;

		try {
    		for (int i = 0; i < appWallList.length();i++) {
    			JSONObject appJson = appWallList.getJSONObject(i);
    			appAd = new AppAd();
    			appAd.setAppname(appJson.getString("appname"));
    			appAd.setPackagename(appJson.getString("packagename"));
    			appAd.setApksize(appJson.getString("apksize"));
    			appAd.setApkurl(appJson.getString("apkurl"));
    			appAd.setImageurl(appJson.getString("imageurl"));
    			appAd.setMessage(appJson.getString("message"));
	    	    appAd.setType(appJson.getString("type"));
	    	    appAd.setTaskId(appJson.getString("taskid"));
	    	    // Ads whose package is already installed are dropped here.
	    	    if(this.CheckAppAd(appAd)) list.add(appAd);
    		}
        } catch (JSONException e) {
        	e.printStackTrace();
        }
		return list;
	}
	
	/**
	 * A linear scan of pNameArray that returns false on the first match. With an empty list, for
	 * example when the package query failed, every ad passes.
	 */
	public boolean CheckAppAd(AppAd ad){
		boolean isaddList = true;
		 if(pNameArray != null && pNameArray.size() > 0){    
		    	for (int j = 0; j < pNameArray .size(); j++) {      	
					if(ad.getPackagename().equals(pNameArray.get(j))){
						isaddList = false;
						break;
					}
				}
		    }
		return isaddList;
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			ImageLoader loader = adapter.getImageLoader();
	    	if(loader != null)loader.clearCache(false);
		}
		// The receiver is unregistered after super.onDestroy.
		super.onDestroy();
		
		unregisterReceiver(mMyReceiver);
	}
	
	@Override
	public void onBackPressed(){
		if (adapter != null) {
			ImageLoader loader = adapter.getImageLoader();
	    	// The cache is cleared here, and onDestroy clears it again when the activity is torn
	    	// down.
	    	if(loader != null)loader.clearCache(false);
		}
		super.onBackPressed();
	}
    
    /** The download button of the app at position; null while its row is off the screen. */
    private Button downloadButtonAt(int position) {
    	// ListView children exist only for visible rows and are indexed from the first visible
    	// one. With position 7 and first visible 5, this reads child 2.
    	View row = appList.getChildAt(position - appList.getFirstVisiblePosition());
    	return row == null ? null : ((ViewHolder) row.getTag()).download;
    }
    
    /**
     * Holds the row's views once they are looked up, so a reused row avoids new findViewById
     * calls. It is stored as the row's tag.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView type;
        public TextView size;
        public TextView desc;
        public Button download;
	}  
    
    /**
     * Reads the outer mData directly, so changes to it show up only after notifyDataSetChanged.
     * getItem returns the position, not the ad.
     */
    public class LoaderAdapter extends BaseAdapter {
    	private ImageLoader mImageLoader;
    	private Context mContext;
    	public ImageLoader getImageLoader(){
    		return this.mImageLoader;
    	}
    	public LoaderAdapter(Context context){
    		mContext = context;
			// Each adapter gets its own loader over Constants.cacheDir. The activity clears it
			// through getImageLoader.
			mImageLoader = new ImageLoader(context,Constants.cacheDir);
    	}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			AppAd appAd = mData.get(position);
			// New rows are inflated once and keep their holder in the tag. Recycled rows reuse the
			// holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.app_list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.app_list_item_icon);
				holder.name = (TextView) convertView.findViewById(R.id.app_list_item_name);
				holder.type = (TextView) convertView.findViewById(R.id.app_list_item_category);
				holder.size = (TextView) convertView.findViewById(R.id.app_list_item_size);
				holder.desc = (TextView) convertView.findViewById(R.id.app_list_item_abstract);
				holder.download = (Button) convertView.findViewById(R.id.app_list_item_download);
				convertView.setTag(holder);
			} else {holder = (ViewHolder) convertView.getTag();}
			// a reused row shows the state of the app it shows now
			if(DownloadMgr.getInstance().getPackageDownloadStatus(appAd.getPackagename()) == 1){
				 holder.download.setText("下载中");
			}else if(DownloadMgr.getInstance().getPackageDownloadStatus(appAd.getPackagename()) == 2){
				 holder.download.setText("安装");
			}else{
				 holder.download.setText("下载");
			}
			
			final String url = appAd.getImageurl();
			// The default icon is set before loading, so a reused row does not keep the previous
			// app's icon while the new one loads.
			holder.icon.setImageResource(R.drawable.icon_default);
			holder.name.setText(appAd.getAppname());
			holder.type.setText(appAd.getType());
			holder.size.setText(appAd.getApksize());
			holder.desc.setText(appAd.getMessage());
			// The listener is replaced on every bind and captures this position. It reads mData
			// and the status when tapped, not when the row is bound.
			holder.download.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppAd appAd = mData.get(position);
					if(DownloadMgr.getInstance().getPackageDownloadStatus(appAd.getPackagename()) == 0){
						DownloadMgr.getInstance().downloadPackage(appAd.getTaskId(), Constants.ADTYPE_APPWALL, appAd.getPackagename(), appAd.getApkurl(), true);
						Toast.makeText(AppListActivity.this, "开始下载"+ appAd.getAppname(), Toast.LENGTH_SHORT).show();
						// The button was just tapped, so its row is visible and downloadButtonAt
						// returns it.
						downloadButtonAt(position).setText("下载中");
						new PostStatusThread(AppListActivity.this, appAd.getTaskId(), appAd.getPackagename(), 1, Constants.ADTYPE_APPWALL).start();
					}else if(DownloadMgr.getInstance().getPackageDownloadStatus(appAd.getPackagename()) == 1){
						Toast.makeText(AppListActivity.this, "正在下载"+ appAd.getAppname(), Toast.LENGTH_SHORT).show();
					}else if(DownloadMgr.getInstance().getPackageDownloadStatus(appAd.getPackagename()) == 2){
						
						DownloadMgr.getInstance().installApk(appAd.getTaskId(), Constants.ADTYPE_APPWALL, appAd.getPackagename());
						
						new PostStatusThread(AppListActivity.this, appAd.getTaskId(), appAd.getPackagename(), 1, Constants.ADTYPE_APPWALL).start();
						new PostStatusThread(AppListActivity.this, appAd.getTaskId(), appAd.getPackagename(), 2, Constants.ADTYPE_APPWALL).start();
					}
				}
			});
			// Loads the icon for this url into the row's image view.
			mImageLoader.DisplayImage(url,holder.icon,false);
			return convertView;
			}
		}
    
    /**
     * Matches each broadcast to an ad by package name and updates that row. Registered without a
     * handler, it runs on the main thread.
     */
    public class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// the list may not be loaded yet
			if (mData == null) {
				return;
			}
			// The package name travels in the Constants.DownloadResultParam extra.
			String packageName = intent.getExtras().getString(Constants.DownloadResultParam);
			int currentItem = -1;
			String appName = "";
			Button button = null;
			// Finds the first ad with that package. The button stays null when its row is off
			// screen, and that row picks up the new state from getView when it is shown again.
			for (int i = 0; i < mData.size(); i++) {
				AppAd appAd = mData.get(i);
				if (appAd.getPackagename().equals(packageName)) {
					currentItem = i;
					appName = appAd.getAppname();
					button = downloadButtonAt(i);
					break;
				}
			} 
			
			// On success, only the visible button changes, to the install label. No toast is
			// shown.
			if(intent.getAction().equals(Constants.DownloadSucceedActionName)){
				Log.i(Constants.LOGTAG,"onReceiveDownloadSucceed:"+packageName);
				if(button != null){
					button.setText("安装");
				}
			}else if(intent.getAction().equals(Constants.DownloadFailedActionName)){
				Log.i(Constants.LOGTAG,"onReceiveDownloadFailed:"+packageName);
				// A failure for a package not in the list is only logged. A listed one resets its
				// label and shows a toast.
				if(currentItem >=0){
					if(button != null) button.setText("下载");
					Toast.makeText(AppListActivity.this, appName + "下载失败",Toast.LENGTH_SHORT).show();
				}
			}else if(intent.getAction().equals(Constants.InstallSucceedActionName)){
				Log.i(Constants.LOGTAG,"onReceiveInstallSucceed:"+packageName);
				if(currentItem >=0){
					// The installed app leaves mData, and message 3 redraws the list so rows shift
					// up by one.
					mData.remove(currentItem);
					AppListActivity.this.handler.sendEmptyMessage(3);
				}
			}
		}
	}
}
