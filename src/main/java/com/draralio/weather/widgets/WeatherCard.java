/*
 * Shows today's and tomorrow's weather for one city in a card, choosing the city from the
 * "LocaleGps" setting and falling back to the first "LocaleList" entry. fillData reads the cached
 * WeatherInfo from DataMgr, finds the matching CityInfo and passes it to bindData, which fills the
 * views and also stores a background drawable id in VarStore. When nothing is cached,
 * loadWeatherData fetches in the background and then calls fillData(false), so a failed load does
 * not start another one. afterViews runs the first fill and subscribes to preference changes, so a
 * new "LocaleGps" value triggers a refill.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.net.CalendarResponse.CityInfo;
import com.draralio.weather.net.CalendarResponse.WeatherData;
import com.draralio.weather.net.CalendarResponse.WeatherInfo;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.utils.LangUtil;
import com.draralio.weather.utils.VarStore;
import com.draralio.weather.utils.VarStore.VarEdit;
import com.draralio.weather.utils.WeatherIconMgr;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.weather_card)
public class WeatherCard extends LinearLayout implements UpdateDataListener, OnSharedPreferenceChangeListener{
	@ViewById(R.id.weather_card_desc_today)TextView descToday;
	@ViewById(R.id.weather_card_desc)TextView desc;
	@ViewById(R.id.weather_card_temp_range)TextView tempRange;
	@ViewById(R.id.weather_card_update_time)TextView updateTime;
	@ViewById(R.id.weather_card_img)ImageView img;
	@ViewById(R.id.weather_card_temp)TextView temp;
	@ViewById(R.id.air_quality_bar)View airBar;
	@ViewById(R.id.air_quality)TextView airQuality;
	@ViewById(R.id.air_img)ImageView airimg;
	@ViewById(R.id.tomorrow_img)ImageView tomimg;
	@ViewById(R.id.tomorrow_desc)TextView tomdesc;
	@ViewById(R.id.tomorrow_temp_range)TextView tomtempRange;
	@ViewById(R.id.weather_card_data)View dataLayer;
	@ViewById(R.id.weather_card_empty_data)View emptyDataLayer;
	@ViewById(R.id.weather_card_wind_value)TextView wind;

	/**
	 * Walks the city's entries in list order, binds the one whose date string equals today's
	 * formatted date, then binds the tomorrow section and stops. Only the tomorrow match sets
	 * bindSucc, so a list with today but no matching next entry still ends on the empty layer.
	 */
	public void bindData(final long updateTime, CityInfo city) {
		Time time = new Time();
		time.setToNow();
		// Time.month counts from zero, so January becomes 1 here.
		int month = time.month+1;
		int day = time.monthDay;
		
		boolean bindSucc = false;
		Context ctx = getContext();
		String date = LangUtil.formatDate(new Date());
		for (WeatherData data : city.weather_list) {
			if (data.date.equals(date)) {
				// The checks below stop at the first substring match, so the thunderstorm test
				// must stay ahead of the plain rain test, whose character it contains. The chosen
				// drawable id is written under "Background" through VarStore.edit.
				final VarStore vs = VarStore.getInstance();
				// Pick the app background from today's weather description
				if (data.weather.contains("晴") ||data.weather.contains("多云")) 
		    	{
					vs.edit(new VarEdit() {
						@Override
						public void edit(VarStore vs) {
							vs.setInt("Background", R.drawable.clear_day);
						}
					});
		    	}
		    	else if (data.weather.contains("雷阵雨"))
		    	{
		    		vs.edit(new VarEdit() {
						@Override
						public void edit(VarStore vs) {
							vs.setInt("Background", R.drawable.thunder_rain);
						}
					});
		    	}
		    	else if (data.weather.contains("雨")) 
		    	{
		    		vs.edit(new VarEdit() {
						@Override
						public void edit(VarStore vs) {
							vs.setInt("Background", R.drawable.rain);
						}
					});
		    	}
		    	else if (data.weather.contains("雪"))
		    	{
		    		vs.edit(new VarEdit() {
						@Override
						public void edit(VarStore vs) {
							vs.setInt("Background", R.drawable.snow);
						}
					});
		    	}
		    	else if (data.weather.contains("霾")) 
		    	{
		    		vs.edit(new VarEdit() {
						@Override
						public void edit(VarStore vs) {
							vs.setInt("Background", R.drawable.wumai);
						}
					});
		    	}
		    	else
		    	{
		    		vs.edit(new VarEdit() {
						@Override
						public void edit(VarStore vs) {
							vs.setInt("Background", R.drawable.cloud);
						}
					});
		    	}
				img.setImageResource(WeatherIconMgr.getWeahterIconResId(data.icon));
				desc.setText(data.weather);
				descToday.setText(data.weather);
				// Shows high before low with one unit sign, for example "30/20℃".
				tempRange.setText(data.temperature_high + "/" + data.temperature_low + "℃");
				// A space rather than an empty string is set when the current temperature is
				// missing.
				if(data.temperature !=null){
					temp.setText(data.temperature);
				}else{
					temp.setText(" ");
				}
				// The bar shows only with a non-empty label and a pm2_5 other than "0". pm2_5 is
				// dereferenced whenever a label exists, so it must be non-null then.
				if(data.air_quality!=null && !data.air_quality.equals("")&&!data.pm2_5.equals("0")){
					// Labels are compared against localized string resources. The first two levels
					// keep value and label on one line, separated by two spaces, and the rest
					// break the line.
					if(data.air_quality.equals(ctx.getString(R.string.air_quality_you))){
						airimg.setBackgroundResource(R.drawable.air_00);
						airQuality.setText(data.pm2_5 +"  "+data.air_quality);
					}else if(data.air_quality .equals(ctx.getString(R.string.air_quality_liang))){
						airimg.setBackgroundResource(R.drawable.air_01);
						airQuality.setText(data.pm2_5 +"  "+data.air_quality);
					}else if(data.air_quality .equals(ctx.getString(R.string.air_quality_qingdu))){
						airimg.setBackgroundResource(R.drawable.air_02);
						airQuality.setText(data.pm2_5 +"\n"+data.air_quality);
					}else if(data.air_quality .equals(ctx.getString(R.string.air_quality_zhong))){
						airimg.setBackgroundResource(R.drawable.air_03);
						airQuality.setText(data.pm2_5 +"\n"+data.air_quality);
					}else{
						airimg.setBackgroundResource(R.drawable.air_04);
						airQuality.setText(data.pm2_5+"\n"+data.air_quality);
					}	
					airBar.setVisibility(VISIBLE);
				}else{
					airBar.setVisibility(INVISIBLE);
				}
				// Produces wind type, wind level, a blank line, then month and day with the
				// weekday, where "星期" is shortened to "周".
				wind.setText(data.wind_type+"\n"+data.wind_level+"\n"+"\n"+month+"月"+day+"日  "+data.week.replaceAll("星期", "周"));
			}
			// The entry right after today fills the tomorrow section
			if (data.date.compareTo(date) == 1) {
				tomdesc.setText(data.weather);
				tomtempRange.setText(data.temperature_high + "/" + data.temperature_low + "℃");
				tomimg.setImageResource(WeatherIconMgr.getWeahterIconResId(data.icon));
				bindSucc = true;
				break;
			}
		}
		// Switches between the data layer and the empty layer, and the card itself is made visible
		// either way.
		if (bindSucc) {
			this.updateTime.setText(ctx.getString(R.string.card_update_time, LangUtil.formatTime(new Date(updateTime))));
			dataLayer.setVisibility(View.VISIBLE);
			emptyDataLayer.setVisibility(View.GONE);
		} else {
			dataLayer.setVisibility(View.GONE);
			emptyDataLayer.setVisibility(View.VISIBLE);
		}
		setVisibility(View.VISIBLE);
	}

	/**
	 * Runs once the views are bound. The registration means later "LocaleGps" edits refill the
	 * card.
	 */
	@AfterViews
	public void afterViews() {
		fillData();
		VarStore.getInstance().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Other keys are ignored, including changes to "LocaleList".
		if (key.equals("LocaleGps")) {
			fillData(true);
		}
	}

	/**
	 * Runs off the UI thread. It calls fillData(false) so that if the load still leaves no cached
	 * data, no further load is started.
	 */
	@Background
	protected void loadWeatherData() {
		DataMgr.instance.loadCalendarData(getContext(), DataMgr.Module_Weather);
		fillData(false);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void fillData() {
		fillData(true);
	}

	/**
	 * Needs at least a GPS city or a non-empty locale list. && binds tighter than ||, so a null
	 * list is never indexed. If no CityInfo name matches, nothing is rebound and the views keep
	 * their earlier content.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void fillData(boolean load) {
		VarStore vs = VarStore.getInstance();
		String city = vs.getString("LocaleGps", null);
		String[] localeList = vs.getStringArray("LocaleList");
		if (city != null || localeList != null && localeList.length != 0) {
	    	WeatherInfo weather = DataMgr.instance.getWeatherInfo();
	    	if (weather != null) {
	    		if (city == null) {
	    			city = localeList[0];
	    		}
				long time = weather.update_time;
	    		for (CityInfo cityWeather : weather.city_list) {
	    			if (cityWeather.city.equals(city)) {
	    				bindData(time, cityWeather);
	    				break;
	    			}
	    		}
	    	} else if (load) {
	    		loadWeatherData();
	    	}
		}
	}

	@Override
	public void updateData() {
		fillData();
	}

	public WeatherCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WeatherCard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WeatherCard(Context context) {
		this(context, null);
	}
}
