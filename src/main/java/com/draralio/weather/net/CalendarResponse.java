/*
 * Data holders for the calendar endpoint's JSON reply, filled by Client through GsonIO: data
 * carries weather per city, holiday schedules per year, an app update notice and a tree of news
 * categories.
 */
package com.draralio.weather.net;

public class CalendarResponse extends Response {
	public static class WeatherData implements Comparable<WeatherData>
	{
		public String air_quality;
		public String date;
		public String weather;
		public String temperature;
		public String icon;
		public String wind_type;
		public String wind_level;
		public String week;
		public String temperature_high;
		public String temperature_low;
		public String pm2_5;
		
		/**
		 * Compares the date strings lexicographically, which follows calendar order only when all
		 * dates share one zero-padded layout.
		 */
		@Override
		public int compareTo(WeatherData another) {
			return date.compareTo(another.date);
		}
	}
	
	public static class CityInfo
	{
		public String city;
		public WeatherData[] weather_list;
	}
	
	public static class WeatherInfo
	{
		public CityInfo[] city_list;
		public long update_time;
	}
	
	public static class Vacation_Data
	{
		public String title;
		public String[] work_date;
		public String[] rest_date;
		public int rest_days;
	}
	
	public static class Vacation
	{
		public String year;
		public Vacation_Data[] vacation_list;
	}
	
	public static class NewAppVersion
	{
		public String tips;
		public String version;
		public String update_url;
	}
	
	public static class CalendarData
	{
		public WeatherInfo weather_data;
		public Vacation[] vacation_data;
		public NewAppVersion new_app_version;
		public Category[] news_categories;
	}
	
	/**
	 * Categories nest through children; toString joins only its own four fields with commas and
	 * leaves children out.
	 */
	public static class Category{
		public int id;
		public String cate_name;
		public String description;
		public String icon;
		public Category[] children;
		@Override
		public String toString() {
			return ""+id+","+cate_name+","+description+","+icon;
		}
		
	}
	
	public CalendarData data;
}
