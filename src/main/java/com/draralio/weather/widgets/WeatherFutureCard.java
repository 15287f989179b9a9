/*
 * Shows up to five upcoming days for the selected city as a row of equal-width list items sharing
 * one temperature-trend scale. fillData selects the city the same way as the today card: the
 * "LocaleGps" setting, else the first "LocaleList" entry. It binds from the cached WeatherInfo, or
 * loads once in the background when nothing is cached. bindViews(long, CityInfo) keeps entries
 * dated after today, sets the title and update time, then the private overload works out the
 * shared temperature extremes and rebuilds the item views.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.net.CalendarResponse.CityInfo;
import com.draralio.weather.net.CalendarResponse.WeatherData;
import com.draralio.weather.net.CalendarResponse.WeatherInfo;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.utils.LangUtil;
import com.draralio.weather.utils.Logger;
import com.draralio.weather.utils.VarStore;
import com.draralio.weather.widgets.WeatherTemperatureTrend.TemperatureTrendData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.weather_future_card)
public class WeatherFutureCard extends FrameLayout implements UpdateDataListener, OnSharedPreferenceChangeListener{
	@ViewById(R.id.future_weather_card_title)TextView title; 
	@ViewById(R.id.future_weather_card_update_time)TextView updateTime; 
	@ViewById(R.id.future_weather_list)ViewGroup list;
	
	private Logger logger = Logger.getLogger(WeatherFutureCard.class);
	
	public WeatherFutureCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WeatherFutureCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeatherFutureCard(Context context) {
		super(context);
	}
	
	@AfterViews
	public void afterViews() {
		fillData();
		VarStore.getInstance().registerOnSharedPreferenceChangeListener(this);
	}

	@UiThread
	public void bindViews(long time, CityInfo city) {
		updateTime.setText(getContext().getString(R.string.card_update_time, LangUtil.formatTime(new Date(time))));
		List<WeatherData> dataList = new ArrayList<WeatherData>();

		WeatherData[] data = city.weather_list;
		String date = LangUtil.formatDate(new Date());
		if (data != null) {
			for (WeatherData dataCell : data) {
				if (dataList.size() >= 5) {
					break;
				}
				// A positive compareTo means the entry's date string sorts after today's, so past
				// days and today are skipped.
				if (dataCell.date.compareTo(date) >= 1) {
					dataList.add(dataCell);
				}
			}
		}
		int n = dataList.size();
		if (n <= 0) {
			title.setText(R.string.weather_future_empty_title);
			list.setVisibility(View.INVISIBLE);
		} else {
			title.setText(getResources().getString(R.string.future_weather_card_title, n));
			list.setVisibility(View.VISIBLE);
			bindViews(dataList);
		}
	}
	
	/**
	 * Temperatures must be numeric strings because they go through Integer.parseInt. Example:
	 * highs 30 and 28 with lows 20 and 18 give maxH 30 and maxL 18, and every item receives the
	 * same arrays and its own index.
	 */
	private void bindViews(List<WeatherData> dataList) {
		int n = dataList.size();
		TemperatureTrendData data = new TemperatureTrendData();
		data.height = new int[n];
		data.low = new int[n];
		int maxH = Integer.MIN_VALUE;
		int maxL = Integer.MAX_VALUE;
		for (int i=0; i<n; ++i) {
			WeatherData dl = dataList.get(i);
			int high = Integer.parseInt(dl.temperature_high);
			int low = Integer.parseInt(dl.temperature_low);
			// Pairs holding Integer.MAX_VALUE stay in the arrays but are left out of the extremes.
			if (high != Integer.MAX_VALUE && low != Integer.MAX_VALUE) {
				if (high > maxH) {
					maxH = high;
				}
				if (low < maxL) {
					maxL = low;
				}
			}
			data.height[i] = high;
			data.low[i] = low;
		}
		data.maxH = maxH;
		data.maxL = maxL;
		// Old items are cleared first, so repeated fills do not stack rows.
		list.removeAllViews();
		for (int i=0; i<n; ++i) {
			WeatherData dl = dataList.get(i);
			WeatherFutureCardListItem item = WeatherFutureCardListItem_.build(getContext());
			item.bindViews(dl, data, i);
			// Zero width with weight 1 gives every item an equal share of the row.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			item.setLayoutParams(llp);
			list.addView(item);
		}		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("LocaleGps")) {
			fillData(true);
		}
	}

	/**
	 * Runs off the UI thread. The follow-up fill passes false, so a load that yields no data is
	 * not retried.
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
	 * && binds tighter than ||, so the list is only indexed when it is non-null and non-empty. A
	 * city with no matching CityInfo leaves the card unchanged.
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
	    				bindViews(time, cityWeather);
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
}
