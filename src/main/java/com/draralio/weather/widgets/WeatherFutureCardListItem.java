/*
 * One column of the future-weather row: weekday, description, small icon, a slice of the shared
 * temperature trend and wind text. The parent card calls bindViews with the day's data, the shared
 * trend data and the item's index. setDrawableBottom is a separate UI-thread entry point that puts
 * a bitmap under the description.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.net.CalendarResponse.WeatherData;
import com.draralio.weather.utils.Logger;
import com.draralio.weather.utils.WeatherIconMgr;
import com.draralio.weather.widgets.WeatherTemperatureTrend.TemperatureTrendData;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.weather_future_card_list_item)
public class WeatherFutureCardListItem extends FrameLayout {
	@ViewById(R.id.future_weather_card_list_item_day)TextView day; 
	@ViewById(R.id.future_weather_card_list_item_desc)TextView desc; 
	@ViewById(R.id.future_weather_card_list_item_wind)TextView wind;
	@ViewById(R.id.future_weather_card_list_item_ico)ImageView ico; 
	@ViewById(R.id.future_weather_card_list_item_temperature_trend)WeatherTemperatureTrend trend; 
	
	private Logger logger = Logger.getLogger(WeatherFutureCardListItem.class);
	
	public WeatherFutureCardListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WeatherFutureCardListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeatherFutureCardListItem(Context context) {
		super(context);
	}
	
	public void bindViews(WeatherData data, TemperatureTrendData td, int index) {
		// "星期" is shortened to "周" in the weekday label.
		day.setText(data.week.replaceAll("星期", "周"));
		desc.setText(data.weather);
		ico.setImageResource(WeatherIconMgr.getWeahterSmallIconResId(data.icon));
		// The index tells the trend view which slot of the shared arrays this day uses.
		trend.bindData(td, index);
		String str = data.wind_level;
		// Splits after the first "风", so "北风3级" shows "北风" above "3级". If "风" is absent, indexOf
		// gives -1, pos becomes 0, and the wind view is left untouched.
		int pos = str.indexOf("风") + 1;
		if (pos > 0) {
			String windScale = str.substring(0, pos);
			String windLevel = str.substring(pos);
			wind.setText(windScale + "\n" + windLevel);
		}
	}

	/**
	 * Runs on the UI thread, and the bitmap is wrapped with this view's resources so it scales for
	 * the screen density.
	 */
	@UiThread
	public void setDrawableBottom(Bitmap bmp) {
		desc.setCompoundDrawablesWithIntrinsicBounds(null, null, null, new BitmapDrawable(getResources(), bmp));
	}
}
