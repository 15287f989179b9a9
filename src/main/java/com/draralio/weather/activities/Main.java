/*
 * Runs the app's main screen: it shows the weather for the chosen city, a column of subscribed
 * content cards, a list of image-and-text links, and handles pull-to-refresh, city choice and an
 * update prompt. afterViews wires everything: it binds the weather card, builds the cards, and
 * registers VarStore preference listeners that rebuild the background, links or cards when their
 * keys change. Slow work runs on plain threads and reports back through mHandler, which lives on
 * the main looper, using message codes 1 (refresh done), 2 (refresh failed) and 3 (update
 * available). cityListData, cardids, graphiclink and the update fields are shared between these
 * steps.
 */
package com.draralio.weather.activities;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.draralio.weather.AndroidAnnotationsUI;
import com.draralio.weather.R;
import com.priririx.ad.cache.ImageLoader;
import com.draralio.weather.db.DB;
import com.draralio.weather.net.CalendarResponse;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.net.HttpUtil;
import com.draralio.weather.services.NotificationService;
import com.draralio.weather.utils.AndroidAnnotationsUtil;
import com.draralio.weather.utils.AndroidUtil;
import com.draralio.weather.utils.CommonConfig;
import com.draralio.weather.utils.GraphicLink;
import com.draralio.weather.utils.LangUtil;
import com.draralio.weather.utils.VarStore;
import com.draralio.weather.utils.WeatherIconMgr;
import com.draralio.weather.widgets.InfoStreamCard;
import com.draralio.weather.widgets.JokeCard;
import com.draralio.weather.widgets.LotteryCard;
import com.draralio.weather.widgets.NavigatorCard;
import com.draralio.weather.widgets.NewsCard;
import com.draralio.weather.widgets.RefreshableView;
import com.draralio.weather.widgets.TailRestrictions;
import com.draralio.weather.widgets.TaoBaoCard;
import com.draralio.weather.widgets.UpdateDataListener;
import com.draralio.weather.widgets.WeatherCard;
import com.draralio.weather.widgets.WeatherFutureCard;
import com.priririx.ad.net.SiteFileFetch;
import com.priririx.ad.net.SiteInfoBean;
import com.priririx.ad.util.MWLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.main)
public class Main extends BaseActivity implements AndroidAnnotationsUI, RefreshableView.RefreshListener ,Handler.Callback, UpdateDataListener{
	
	/**
	 * Request code passed to startActivityForResult for the city manager; onActivityResult acts
	 * only when this code comes back with RESULT_OK.
	 */
	private static final int	RequestCode_ChooseCity	= 1;
	@ViewById(R.id.main_weather_card)
	WeatherCard					weatherCard;
	@ViewById(R.id.main_card_layer)
	LinearLayout                 cardLayer;
	@ViewById(R.id.main_cards_holder)
	LinearLayout                 cardsHolder;
	@ViewById(R.id.main_city)
	TextView					cityName;
	@ViewById(R.id.main_weather_future_card)
	WeatherFutureCard			futureCard;
	@ViewById(R.id.graphiclink_container)
	LinearLayout                 glView;
	/**
	 * Holds raw LocaleList entries, where the city code is the text after the first comma, e.g.
	 * "name,123" gives "123"; initWeatherCard clears it and usercodeIsUsed appends to it.
	 */
	private List<String>		cityListData = new ArrayList<String>(5);
	@ViewById(R.id.main_infostream_card)
	InfoStreamCard				infoStreamCard;
	@ViewById(R.id.main_refresh_root)
	RefreshableView				mRefreshableView;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * can never fall inside the 2000 ms window.
	 */
	private long				lastBackTime;
	private VarStore			vs;
	/**
	 * Bound to the main looper with this activity as callback, so messages sent from background
	 * threads run handleMessage on the UI thread.
	 */
	private Handler				mHandler	= new Handler(Looper.getMainLooper(), this);
	private List<GraphicLink>	graphiclink;
	private ImageLoader			mImageLoader;
	private Timer 				timer;
	/**
	 * Small notification icon; it stays the launcher icon until a weather entry for today is
	 * found, and then keeps that last value for later notifications.
	 */
	private int locIcon = R.drawable.ic_launcher;
	private NotificationManager manager;
	/**
	 * Written by the user-activation thread before it sends message 3, and read by handleMessage
	 * when showing the update dialog.
	 */
	private String 				updateUrl;
	private String 				updateMessage;
	private Thread 				activeUserThread;
	/**
	 * Card ids last laid out by initCards; cardChanged compares new ids against it so an unchanged
	 * subscription is not rebuilt.
	 */
	private String[]			cardids;
	
	@Override
	public void onBackPressed() {
		// Exit needs two presses less than 2000 ms apart: a press at 10000 ms shows the hint, one
		// at 11500 ms (gap 1500) exits, one at 12500 ms (gap 2500) shows the hint again and
		// restarts the window.
		long nowsTime = System.currentTimeMillis();
		if (nowsTime - lastBackTime < 2000) {
			super.onBackPressed();
		} else {
			showToast(R.string.main_back_again_exit);
			lastBackTime = nowsTime;
		}
	}
	
	@Click(R.id.main_subscriber_card)
	public void subscriberCard() {
		// Opens the card subscription screen by its built class name; a change saved there reaches
		// this screen through the HasSubscribeCardId listener or onResume.
		Intent it = new Intent();
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(CardSubscription.class));
		startActivity(it);
	}
	
	
	@Override
	public void onRefresh(RefreshableView view) {
		
		// The result message does not wait for the loads: with a network, message 1 is sent after
		// a fixed 3000 ms whether or not the thread has finished; without one, message 2 ends the
		// refresh after 5000 ms.
		if(checkNetwork()){
			// 刷新开始，进行相关操作
			new Thread() {
				@Override
				public void run() {
					DataMgr.instance.loadCalendarData(Main.this, DataMgr.Module_Weather);
					DataMgr.instance.loadNewsData(Main.this);
				}
			}.start();
			mHandler.sendEmptyMessageDelayed(1, 3000);
			
		}else{
			mHandler.sendEmptyMessageDelayed(2, 5000);
		}
		
		
	}
	
	@AfterViews
	public void afterViews() {	
		// vs must be set first, because initWeatherCard and the preference listeners below read
		// it.
		vs = VarStore.getInstance();  
		mRefreshableView.setRefreshListener(this);
		initWeatherCard();
		initCards();
		// a weather load that lands (e.g. for a city just located) shows the user's city again
		DataMgr.instance.updateDatas.addListener(this);
		// Reapplies the window background whenever the stored Background resource changes, using
		// the clear-day image when none is stored.
		VarStore.getInstance().registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if (key.equals("Background")) {
					int BACKGROUND_IMAGE=vs.getInt("Background", R.drawable.clear_day);
					getWindow().getDecorView().setBackgroundResource(BACKGROUND_IMAGE);
				}
				
			}
		});
		
		// Links already held in CommonConfig are preferred; only when that list is null or empty
		// are they parsed from the stored NavigatorLastInfo JSON.
		if(CommonConfig.graphiclink!=null&&CommonConfig.graphiclink.size()>0){
			initGraphicLink(CommonConfig.graphiclink);
		}else{
			loadLocleInfo();
			if(graphiclink!=null&&graphiclink.size()>0){
				initGraphicLink(graphiclink);
			}
		}
		VarStore.getInstance().registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if (key.equals("NavigatorLastInfo")) {
					// the links just stored replace the ones shown
					glView.removeAllViews();
					loadLocleInfo();
					initGraphicLink(graphiclink);
					
				}
				
				
			}
		});
		// Rebuilds the card column when the subscription ids are saved; cardChanged inside
		// initCards skips the work if the ids are the same.
		VarStore.getInstance().registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if (key.equals("HasSubscribeCardId")) {
					initCards();
				}
				
				
			}
		});
		
		
		// Asks the server about this user on a separate thread; a non-empty "msg" in the reply
		// stores the message and url and posts message 3, while a missing key or any other
		// exception is only printed.
		activeUserThread = new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject json = new JSONObject(HttpUtil.activeUser());
					if (!json.get("msg").toString().equals("")) {
						updateMessage = json.getString("msg");
						updateUrl = json.getString("url");
						mHandler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		activeUserThread.start();
		
		
	}
	
	/**
	 * Chooses the city to show: the saved UserCity if it still appears in LocaleList, otherwise
	 * the GPS city, otherwise the code of the first LocaleList entry.
	 */
	public void initWeatherCard() {
		// Cleared first because both usercodeIsUsed and the fallback branch append LocaleList
		// entries to this list.
		cityListData.clear();
		String usercode = vs.getString("UserCity", null);
		if(usercode!=null&&usercodeIsUsed(usercode)){
			showWeather(usercode);
		}else{
			String[] localeList = vs.getStringArray("LocaleList");
			if (localeList != null) {
				cityListData.addAll(Arrays.asList(localeList));
			}
			String code = vs.getString("LocaleGps", null);
			if ((code == null || code.length() == 0))
			{
				if (cityListData != null && cityListData.size() > 0) {
					String item = cityListData.get(0);
					if (item != null && item.length() > 0) {
						// Takes the text after the first comma; with no comma indexOf gives -1, so
						// the whole entry is used as the code.
						code = item.substring(item.indexOf(",") + 1);
					}
				}
			}
			// code can still be null here when there is neither a GPS city nor a listed city, in
			// which case showWeather does nothing.
			showWeather(code);
		}
		
	}
	
	/**
	 * Besides answering, it appends every LocaleList entry to cityListData; the match is made only
	 * against the code part after the first comma.
	 */
	public boolean usercodeIsUsed(String usercode) {
		String[] localeList = vs.getStringArray("LocaleList");
		if (localeList != null) {
			cityListData.addAll(Arrays.asList(localeList));
		}
		if (cityListData != null && cityListData.size() > 0) {
			for (int i = 0; i < cityListData.size(); i++) {
				String item = cityListData.get(i);
				if (usercode.equals(item.substring(item.indexOf(",") + 1)))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Linear search of the loaded city list; it returns null when the code is not present, and
	 * wi.city_list must not be null.
	 */
	private CalendarResponse.CityInfo getCityInfo(String cityCode, CalendarResponse.WeatherInfo wi) {
		for (CalendarResponse.CityInfo city : wi.city_list) {
			if (cityCode.equals(city.city))
				return city;
		}
		return null;
	}
	/**
	 * The city name is set even when no weather is loaded yet, falling back to a default title
	 * when DB has no name; the cards and background are bound only once the loaded data contains
	 * this city.
	 */
	private void showWeather(String cityCode){
		if (cityCode != null) {
			String city = DB.queryCityName(cityCode);
			if(city==null){
				city=getString(R.string.weather_detail_default_title);
			}
			cityName.setText(city);
			CalendarResponse.WeatherInfo wi = DataMgr.instance.getWeatherInfo();
			
			if (wi != null) {
				CalendarResponse.CityInfo cityInfo = getCityInfo(cityCode, wi);
				if (cityInfo != null) {
					cityName.setText(city);
					weatherCard.bindData(wi.update_time, cityInfo);
					
					futureCard.bindViews(wi.update_time, cityInfo);
					
					
					int BACKGROUND_IMAGE=vs.getInt("Background", R.drawable.clear_day);
					getWindow().getDecorView().setBackgroundResource(BACKGROUND_IMAGE);
					
				}
			}
			
		}
	}

	/**
	 * The annotation makes the call run on a background thread, so the network load stays off the
	 * UI thread.
	 */
	@Background
	protected void loadNewsData() {
		DataMgr.instance.loadNewsData(this);
	}
	/**
	 * Rebuilds the card column only when the subscribed ids differ from cardids; a null or empty
	 * id list clears the column and loads nothing.
	 */
	private void initCards(){
		
		String[] ids = VarStore.getInstance().getStringArray("HasSubscribeCardId");
		if(cardChanged(ids)){
			cardids=ids;
			cardsHolder.removeAllViews();
			List<String> list = new ArrayList<String>();
			// Ids found in Startup.allNewsCardIdList become NewsCards with their id parsed as an
			// int category, so such ids must be numeric.
			list.addAll(Arrays.asList(Startup.allNewsCardIdList));
			if (ids != null && ids.length > 0) {
				for (String id : ids) {
					if (list.contains(id)) {
						NewsCard card = AndroidAnnotationsUtil.build(NewsCard.class, this);
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						card.setLayoutParams(llp);
						cardsHolder.addView(card);
						card.setCategoryId(Integer.parseInt(id));
					} else if (id.equals("12161")) {
						JokeCard card = AndroidAnnotationsUtil.build(JokeCard.class, this);
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						card.setLayoutParams(llp);
						cardsHolder.addView(card);
					} else if (id.equals("12162")) {
						NavigatorCard card = AndroidAnnotationsUtil.build(NavigatorCard.class, this);
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						card.setLayoutParams(llp);
						cardsHolder.addView(card);
					} else if (id.equals("12163")) {
						LotteryCard card = AndroidAnnotationsUtil.build(LotteryCard.class, this);
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						card.setLayoutParams(llp);
						cardsHolder.addView(card);
					} else if (id.equals("12164")) {
						TaoBaoCard card = AndroidAnnotationsUtil.build(TaoBaoCard.class, this);
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						card.setLayoutParams(llp);
						cardsHolder.addView(card);
					} else if (id.equals("12165")) {
						TailRestrictions card = AndroidAnnotationsUtil.build(TailRestrictions.class, this);
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						card.setLayoutParams(llp);
						cardsHolder.addView(card);
					}
					// A spacer of card_margin height follows every id, including ids that matched
					// no card type.
					ImageView iv = new ImageView(this);
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.card_margin));
					iv.setLayoutParams(llp);
					cardsHolder.addView(iv);
				}
				// News is fetched once after the column is built, on the background thread of
				// loadNewsData.
				loadNewsData();
			}
			
		}
	}
	
    /**
     * Returns false only when both arrays are non-empty, of equal length and equal in order; e.g.
     * cardids {"a","b"} against ids {"b","a"} gives true, and a null or empty ids array always
     * gives true.
     */
    private boolean cardChanged(String[] ids){        
    	boolean changed = true;
		if(ids!=null&&ids.length!=0&&cardids!=null&&cardids.length==ids.length){
			int count = ids.length;
			for(int i=0;i<count;i++){
				if(!cardids[i].equals(ids[i])){
					return changed;
				}
			}
			changed=false;
		}
		return changed;
    }

	

	@Click(R.id.main_menu_setup)
	public void onSettingPressed() {
		Intent it = new Intent(this, AndroidAnnotationsUtil.buildRealClass(Settings.class));
		startActivity(it);
		// Slides the settings screen in from the left while this one slides out to the right.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Click(R.id.main_menu_addcity)
	public void onSetCityPressed() {
		Intent it = new Intent(this, AndroidAnnotationsUtil.buildRealClass(CityManagerActivity.class));
		startActivityForResult(it, RequestCode_ChooseCity);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply is handled, so cancelling the city manager keeps the current
		// city.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RequestCode_ChooseCity:
				String code = data.getStringExtra(CityManagerActivity.OutExtra_CityCode);
				// The special value "locale" means the user picked the located city, whose code
				// only arrives later under LocaleGps.
				if("locale".equals(code)){
					// wait for the located city, then make it the user's city
					vs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
						
						@Override
						public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
							if (key.equals("LocaleGps")) {
								// Once a non-null located code arrives it is saved as UserCity and
								// shown right away.
								final String code = vs.getString("LocaleGps", null);
								if (code != null) {
									VarStore vs = VarStore.getInstance();
									vs.edit(new VarStore.VarEdit() {
										public void edit(VarStore vs) {
											vs.setString("UserCity", code);
										}
									});
									showWeather(code);
									// only this location: a city picked later stays
									sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
								}
							}
							
						}
					});
				}else {
					if (code != null) {
						showWeather(code);
					}
				}
				
				break;
			
			default:
				break;
			}
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The card column is shown only when ShowNews is stored as "1"; a missing value or any
		// other value hides it.
		if(vs.getString("ShowNews", "false").equals("1")){
			cardsHolder.setVisibility(View.VISIBLE);
		}else{
			cardsHolder.setVisibility(View.GONE);
		}
		// Called on every resume so subscription changes made elsewhere show up; cardChanged keeps
		// this cheap when nothing changed.
		initCards();
	}
	


	/**
	 * True only when there is an active network that reports itself available; it is also called
	 * from background threads such as the notification poller.
	 */
	public boolean checkNetwork() {
		
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo; 
		if (connectivityManager != null) {
			logger.info("check network status");
			activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				logger.info("network is available");
				return true;
			}
		}	
		logger.info("联网验证失败,显示提示信息");
		return false;
	}

	public void openWebPage(String url) {
		Intent it = new Intent(this, AndroidAnnotationsUtil.buildRealClass(OpenWebPage.class));
		it.putExtra(OpenWebPage.Extra_WebUrl, url);
		startActivity(it);
	}
	/**
	 * Downloads on its own thread and does nothing for an empty url or file name; it checks every
	 * 3000 ms whether the fetch has stopped and opens the installer only if the download reports
	 * success.
	 */
	private void doEntityDownload(final String url,final String filename,final String downloadPath) {
		MWLog.writeLog("Regular", "--------------下载某个应用开始--------------");
		new Thread() {
			public void run() {
				if (url.length() > 0) {
					int length = filename.length();
					try {
						if (length > 0) {
							SiteInfoBean bean = new SiteInfoBean(url, downloadPath, filename, 5);
							SiteFileFetch fileFetch = new SiteFileFetch(bean);
							fileFetch.start();
							while(true){
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(fileFetch.bStop)
									break;
							}
							if(fileFetch.bDownOK){
								installApk(filename,downloadPath);
							}
							MWLog.writeLog("Regular", "下载包结束：" + fileFetch.bDownOK);
							MWLog.writeLog("Regular", "--------------下载某个应用结束--------------");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * The file path is built by plain concatenation, so downloadPath is expected to end with a
	 * separator; the installer is opened by viewing the file with the package-archive MIME type.
	 */
	private void  installApk(String  filename,String downloadPath){
		File apkfile=new File(downloadPath+filename);
		if(apkfile!=null){
			 Intent intent = new Intent(Intent.ACTION_VIEW);  
			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			 intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");  
			 startActivity(intent); 
		}
	}
	
	/**
	 * Builds one row per link under glView, with a one-pixel divider before the first row and a
	 * new ImageLoader for each call; an empty list adds nothing.
	 */
	private void initGraphicLink(List<GraphicLink> graphiclink) {
		 mImageLoader = new ImageLoader(this,CommonConfig.cacheDir);
		 for (int i = 0; i < graphiclink.size(); i++) {
			 if(i==0){
				 View div = new View(this);
				 div.setBackgroundColor(getResources().getColor(R.color.main_card_bg_divider));
				 LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 1);
				 div.setLayoutParams(llp);
				 glView.addView(div);
			 }
			final GraphicLink gl = graphiclink.get(i);
		    LinearLayout mLayout= new LinearLayout(this);
		    mLayout.setOrientation(LinearLayout.HORIZONTAL);
		    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mLayout.setLayoutParams(llp); 
			mLayout.setBackgroundColor(getResources().getColor(R.color.main_card_bg));
			mLayout.setGravity(Gravity.CENTER_VERTICAL);
			mLayout.setPadding(
					getResources().getDimensionPixelSize(R.dimen.card_padding),
					getResources().getDimensionPixelSize(R.dimen.graphic_padding),
					getResources().getDimensionPixelSize(R.dimen.card_padding),
					getResources().getDimensionPixelSize(R.dimen.graphic_padding)
					);
			mLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Web links open in OpenWebPage; APK links need a network and then start a
					// download, show an in-progress toast or install, depending on the status
					// InfoStreamCard reports for that file name.
					if(gl.getType().equals("weblink")&&gl.getLinkurl()!=null){
						openWebPage(gl.getLinkurl());
					}else if(gl.getType().equals("apklink")&&gl.getLinkurl()!=null&&gl.getFilename()!=null){
						
						if(checkNetwork()){
							if(InfoStreamCard.getPackageDownloadStatus(Main.this,gl.getFilename())==0){
								Toast.makeText(Main.this,getString(R.string.download_start), Toast.LENGTH_SHORT).show();
								doEntityDownload(gl.getLinkurl(), gl.getFilename(), AndroidUtil.getDownloadPath(Main.this));
							}else if(InfoStreamCard.getPackageDownloadStatus(Main.this,gl.getFilename())==1){
								Toast.makeText(Main.this,getString(R.string.download_ing), Toast.LENGTH_SHORT).show();
								
							}else{
								installApk(gl.getFilename(),AndroidUtil.getDownloadPath(Main.this));
							}
						}
					}
					// The click is reported to the server in every case, including when no link
					// was opened.
					HttpUtil.postClickEventToServer(gl.getId(),gl.getType(),getPackageName(),gl.getPackagename());
				}
			});
			ImageView iv= new ImageView(this);
			 LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.graphic_img_width),getResources().getDimensionPixelSize(R.dimen.graphic_img_height));
			iv.setLayoutParams(ivlp);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageLoader.DisplayImage(gl.getImgurl(), iv, false);
			TextView tv = new TextView(this);
		    tv.setText(gl.getContent());
		    tv.setTextColor(getResources().getColor(R.color.white));
		    tv.setTextSize(15);
		    tv.setMaxLines(2);
		    tv.setGravity(Gravity.CENTER_VERTICAL);
		    tv.setPadding(getResources().getDimensionPixelSize(R.dimen.graphic_padding), 0, 0, 0);
		    // Zero width with weight 1 lets the text fill the room left beside the fixed-size
		    // image.
		    LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		    tv.setLayoutParams(tvlp);
		    mLayout.addView(iv);
		    mLayout.addView(tv);
		    glView.addView(mLayout);
		}
		
		
		
		 
	}

	

	/**
	 * Always replaces graphiclink with a new list, which stays empty when the stored text is not
	 * valid JSON or has no graphic_link array.
	 */
	private void loadLocleInfo() {
		JSONObject json = null;
		VarStore vs = VarStore.getInstance();
		graphiclink = new ArrayList<GraphicLink>();
		try {
			json = new JSONObject(vs.getString("NavigatorLastInfo", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json != null) {
			
			try {
				
				JSONArray graphiclinkJson = json.getJSONArray("graphic_link");
				
				
				
				try {

					// An entry that fails to parse ends the loop, but the entries read before it
					// stay in the list.
					for (int i = 0; i < (graphiclinkJson.length()); i++) {
						JSONObject glJson = graphiclinkJson.getJSONObject(i);
						GraphicLink gl = new GraphicLink();
						gl.setId(HttpUtil.jsonGetString(glJson, "id"));
						gl.setType(HttpUtil.jsonGetString(glJson, "type"));
						gl.setImgurl(HttpUtil.jsonGetString(glJson, "imgurl"));
						gl.setLinkurl(HttpUtil.jsonGetString(glJson, "linkurl"));
						gl.setContent(HttpUtil.jsonGetString(glJson, "content"));
						gl.setFilename(HttpUtil.jsonGetString(glJson, "filename"));
						gl.setPackagename(HttpUtil.jsonGetString(glJson, "packagename"));
						graphiclink.add(gl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on a new thread that repeats the network check with no pause until it succeeds; it then
	 * loads weather data and schedules the notification build 3000 ms later on a Timer.
	 */
	private void showNotification() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// poll until the network is up, then post the weather notification
				boolean searching = true;
				while(searching){
					if(checkNetwork()){
						searching = false;
						DataMgr.instance.loadCalendarData(Main.this, DataMgr.Module_Weather);
						timer = new Timer();
						TimerTask task = new TimerTask() {
							
							@Override
							public void run() {
								manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								PendingIntent contentIntent = PendingIntent.getActivity(Main.this, 0, new Intent(Main.this, Startup_.class), Intent.FLAG_ACTIVITY_NEW_TASK);
								
								RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
								
								
								VarStore vs = VarStore.getInstance();
								String gpsLoc = vs.getString("LocaleGps", null);
								String[] locs = vs.getStringArray("LocaleList");
								// A notification is built only when a GPS city or a listed city
								// exists; the city used is UserCity, else the GPS code, else the
								// first LocaleList entry.
								if(gpsLoc!=null||(locs!=null&&locs.length!=0)){
									String loc = gpsLoc!=null?gpsLoc:locs[0];
									String usercode = vs.getString("UserCity", null);
									if(usercode==null){
										usercode = loc;
									}
									
									
									String today = LangUtil.formatDate(new Date());
									Time t=new Time(); 
									t.setToNow(); 
									// Time.month counts from 0, so January (0) becomes 1 for the
									// date text.
									int month = t.month+1;
									int day = t.monthDay;
									CalendarResponse.WeatherInfo weatherInfo = DataMgr.instance.getWeatherInfo();
									if(weatherInfo!=null){
										CalendarResponse.CityInfo[] citys = weatherInfo.city_list;
										// The first city matching usercode sets the location and
										// date; its entry for today, if any, sets the icons,
										// temperatures and air quality.
										for (CalendarResponse.CityInfo ci : citys) {
											if (ci.city.equals(usercode)) {
												for (CalendarResponse.WeatherData data : ci.weather_list) {
													if (data.date.equals(today)) {
														locIcon=WeatherIconMgr.getWeahterSmallIconResId(data.icon);
														remoteViews.setImageViewResource(R.id.no_weather_pic, WeatherIconMgr.getWeahterIconResId(data.icon));
														remoteViews.setTextViewText(R.id.no_wea_and_temprange, data.weather + " " +data.temperature_low + "~" + data.temperature_high + "°");
														if (data.temperature!= null) {
															remoteViews.setTextViewText(R.id.no_current_temp, data.temperature);
															remoteViews.setTextViewText(R.id.no_temp_fuhao, "℃");
														}
														
														if (data.air_quality!= null) {
															remoteViews.setTextViewText(R.id.no_air, data.air_quality + " " + data.pm2_5);
															remoteViews.setViewVisibility(R.id.no_air, View.VISIBLE);
														} else {
															remoteViews.setViewVisibility(R.id.no_air, View.GONE);
														}
														
														break;
													}
												}
												remoteViews.setTextViewText(R.id.no_location, DB.queryCityName(ci.city));
												String date = month+"月"+day+"日";
												remoteViews.setTextViewText(R.id.no_date, date);
												break;
											}
										}
										// The old notification with the same id is cancelled
										// before the new one is posted, so only one ongoing
										// weather notification remains.
										manager.cancel(NotificationService.MY_NOTIFICATION_ID);
										Notification.Builder builder=new Notification.Builder(Main.this);
										builder.setContent(remoteViews)
												.setSmallIcon(locIcon)
												.setOngoing(true)
												.setContentIntent(contentIntent)
												.setTicker("天气365");
										Notification n= builder.build();
										manager.notify(NotificationService.MY_NOTIFICATION_ID,n);
									}
								}
								// The timer is cancelled after its single run whether or not a
								// notification was posted.
								timer.cancel();

								
							
								
							}
						};
						timer.schedule(task, 3000);
					}
				}
				
				
			}
		}).start();
		
		
	}
	
	/**
	 * Confirming downloads the package named after the current version name; declining only closes
	 * the dialog.
	 */
	public void showUpdate(final String message,final String url)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("消息提示");
		builder.setPositiveButton("好的",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doEntityDownload(url, "update"+getString(R.string.app_versionName)+".apk",AndroidUtil.getDownloadPath(Main.this));
				Toast.makeText(Main.this,getString(R.string.update_start), Toast.LENGTH_SHORT).show();
				
				
			}
		});
		builder.setNegativeButton("不了谢谢",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
			}
		});
		builder.create().show();
	}
	
		
	/**
	 * runOnUiThread runs initWeatherCard at once on the main thread or posts it there from another
	 * thread, so listener callbacks never touch views off the UI thread.
	 */
	@Override
	public void updateData() {
		runOnUiThread(new Runnable() {
			public void run() {
				initWeatherCard();
			}
		});
	}

	/**
	 * Code 1 rebinds the weather and cards, reposts the notification and ends the refresh; code 2
	 * shows the failure text and ends it; code 3 shows the update dialog. Returning true marks
	 * every message as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			mRefreshableView.getRefreshTextView().setText(R.string.refresh_done);
			initWeatherCard();
			initCards();
			showNotification();
			mRefreshableView.finishRefresh();
			break;
			
		case 2:
			mRefreshableView.getRefreshTextView().setText(R.string.refresh_fail);
			mRefreshableView.finishRefresh();
			break;
		case 3:
			showUpdate(updateMessage,updateUrl);
		default:
			break;
		}
		return true;
	}

}
