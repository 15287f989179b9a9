/*
 * Holds the app's calendar, weather, version and news-category data in one shared instance. It
 * fills that data first from private cache files or stored JSON strings, then from server replies
 * fetched through Client. Each load method builds a Request or JSON body and asks Client for a
 * reply. It then copies the non-null parts into fields, keeps the raw reply JSON in VarStore,
 * hands cache writes to MyApp.instance.execute and fires updateDatas so listeners run updateData.
 * setContext must be called before any load, because cache reads and writes use the stored
 * context.
 */
package com.draralio.weather.net;

import android.content.Context;

import com.draralio.weather.MyApp;
import com.draralio.weather.utils.LangUtil;
import com.draralio.weather.utils.Logger;
import com.draralio.weather.utils.VarStore;
import com.draralio.weather.widgets.EventDispatcher;
import com.draralio.weather.widgets.UpdateDataListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataMgr {
    public static final String Module_Vacation = "vacation";
    public static final String Module_Categories = "categories";
    public static final String Module_Weather = "weather";

    private static final String CacheFile_Category    = "category.data";
    private static final String CacheFile_Vacation    = "vacation.data";
    private static final String CacheFile_NewVersion  = "newVersion.data";
    private static final String CacheFile_Weather     = "weather.data";

    /**
     * Created eagerly when the class loads; every caller shares this one object and its cached
     * fields.
     */
    public static DataMgr instance = new DataMgr();
	/**
	 * Used only for cache file access; the Context passed to the load methods goes to Client
	 * instead.
	 */
	private Context context;

    public CalendarResponse.Category[] getCategory() {
        return category;
    }

    public Map<Integer, CalendarResponse.Category> getCategoryMap() {
        return categoryMap;
    }

    public CalendarResponse.Vacation[] getVacation() {
        return vacation;
    }

    public CalendarResponse.NewAppVersion getNewVersion() {
        return newVersion;
    }

    public CalendarResponse.WeatherInfo getWeatherInfo() {
        return weatherInfo;
    }

    /**
     * Each of these fields keeps its last non-null value, so a reply or cache entry lacking a part
     * leaves the old value in place.
     */
    private CalendarResponse.Category[] category;
    private CalendarResponse.Vacation[] vacation;
    private CalendarResponse.NewAppVersion newVersion;
    private CalendarResponse.WeatherInfo weatherInfo;
    
    /**
     * Filled by loadNewsData, or lazily from the stored NewsLastInfo JSON in getNewsData.
     */
    private NewsResponse newsData;
	private Logger logger = Logger.getLogger(DataMgr.class);

    //保存每个Catagory的数据
    private Map<Integer, CalendarResponse.Category> categoryMap = new HashMap<Integer, CalendarResponse.Category>();

    /** 数据更新事件 */
    public EventDispatcher<UpdateDataListener> updateDatas = new EventDispatcher<UpdateDataListener>();

    /**
     * 加载数据
     * @param context
     */
    public void loadCalendarData(final Context context) {
        // A null module array makes the request ask for an empty module list.
        loadCalendarData(context, (String[])null);
    }

    /**
     * 加载数据
     * @param context
     */
    public void loadCalendarData(final Context context, String... modules) {
        final GsonIO gsonIO = new GsonIO();
        final VarStore varStore = VarStore.getInstance();

        //从缓冲区读取数据
        loadCacheCalendarData(gsonIO);
        
        //读取网络数据
    	Request request = Client.instance.createRequest();
    	// With no modules the server gets an empty array; otherwise the names are copied into a
    	// mutable list so weather can be dropped from it.
    	if (modules == null || modules.length <= 0) {
            request.data.put("modules", new String[0]);
    	} else {
    		List<String> mods = new ArrayList<String>(Arrays.asList(modules));
    		
            //天气
    		if (LangUtil.contains(modules, DataMgr.Module_Weather)) {
	            // The cities sent for weather are the located city code plus one code per saved
	            // city.
	            String localGpsCode = varStore.getString("LocaleGps", null);
	            String[] localList  = varStore.getStringArray("LocaleList");
	            
	            List<String> locals = new ArrayList<String>(5);
	            if (localGpsCode != null) {
	            	locals.add(localGpsCode);
	            }
	            if (localList != null) {
	            	for (String local : localList) {
	            		// Each saved entry must hold at least one comma and its second field is
	            		// sent, so "a,b" adds "b"; an entry without a comma throws
	            		// ArrayIndexOutOfBoundsException.
	            		String[] localKV = local.split(",");
	            		locals.add(localKV[1]);
	            	}
	            }
	            
	            //没有定位和切换的城市则去掉Weather:
	            if (locals.isEmpty()) {
	            	// Weather is requested only when at least one city is known; with no located
	            	// city and no saved list it is removed from modules.
	            	mods.remove(DataMgr.Module_Weather);
	            } else {
	            	request.data.put("weather_city", locals.toArray());
	            }
    		}
    		
            request.data.put("modules", mods.toArray());
    	}
        // A null reply leaves all fields, caches and listeners untouched.
        CalendarResponse newCalData = Client.instance.requestCalendar(context, request);
        logger.info("服务器返回JSON："+gsonIO.toJson(newCalData));
        
        if (newCalData != null) {
            varStore.edit(new VarStore.VarEdit() {
                @Override
                public void edit(VarStore varStore) {
                	// Keeps the raw reply text that Client saved, so loadCacheCalendarData can
                	// rebuild vacation data from it when the vacation cache file is missing.
                	varStore.setString("WorkOrRestInfo",         Client.restJsonString);
                }
            });

            //将数据分类
            splitCalendarResponse(newCalData);
            
            // Only vacation, version and weather are written here; the category cache is written
            // by loadNewsCatData.
            MyApp.instance.execute(new Runnable() {
				@Override
				public void run() {
		            //将数据保存在缓冲区
		            writeCacheFile(gsonIO, DataMgr.this.vacation,       CacheFile_Vacation);
		            writeCacheFile(gsonIO, DataMgr.this.newVersion,     CacheFile_NewVersion);
		            writeCacheFile(gsonIO, DataMgr.this.weatherInfo,    CacheFile_Weather);
				}});
            
            // Listeners are notified once the fields hold the new reply.
            fireUpdateData();
        }
    }
    
    /**
     * Skips null data and swallows any exception, so a failed write never reaches the caller.
     */
    private void writeCacheFile(GsonIO gsonIO, Object data, String name) {
	     try {
	    	 if (data != null) {
				 gsonIO.writeToFile(data, context.openFileOutput(name, Context.MODE_PRIVATE));
	    	 }
		 } catch (Exception e) {
		 }
    }

    /**
     * A cache file that was never written, such as newVersion.data while no new version has come,
     * reads as no data.
     */
    private <T> T readCacheFile(GsonIO gsonIO, Class<T> clazz, String name) throws IOException {
        if (!context.getFileStreamPath(name).exists()) return null;
        return gsonIO.readFromFile(clazz, context.openFileInput(name));
    }

    /**
     * 加载新闻大类数据
     * @param context
     */
    public void loadNewsCatData(final Context context,String modules) {
        final GsonIO gsonIO = new GsonIO();
        final VarStore varStore = VarStore.getInstance();

        //读取网络数据
    	Request request = Client.instance.createRequest();
        // Exactly one module name is sent, wrapped in a one-element array.
        request.data.put("modules", new String[]{modules});
        
        CalendarResponse newsData = Client.instance.requestNewsCat(context, request);
        if (newsData != null) {
            varStore.edit(new VarStore.VarEdit() {
                @Override
                public void edit(VarStore varStore) {
                	// Stores the raw category reply so the category list can be rebuilt when the
                	// category cache file is missing.
                	varStore.setString("NewsCategoryLastInfo",         Client.newsCategoryJsonString);
                }
            });

            //将数据分类
            splitCalendarNewsResponse(newsData);
            
            MyApp.instance.execute(new Runnable() {
				@Override
				public void run() {
		            //将数据保存在缓冲区
		            writeCacheFile(gsonIO, DataMgr.this.category, CacheFile_Category);
				}});
            
            fireUpdateData();
        }
    }

    /**
     * 分类数据
     * @param calData
     */
    private void splitCalendarResponse(CalendarResponse calData) {
        // A reply without data is ignored; each part then replaces its field only when present,
        // e.g. a reply with only weather_data keeps the old vacation and version.
        if (calData == null || calData.data == null) return;
		logger.info("splitCalendarResponse");
        
        CalendarResponse.Vacation[] vacation = calData.data.vacation_data;
        if (vacation != null) {
            this.vacation = vacation;
        }

        CalendarResponse.NewAppVersion newVersion = calData.data.new_app_version;
        if (newVersion != null) {
            this.newVersion = newVersion;
        }

        CalendarResponse.WeatherInfo weatherInfo = calData.data.weather_data;
        if (weatherInfo != null) {
        	this.weatherInfo = weatherInfo;
        }
    }

    /**
     * 分类新闻数据
     * @param calData
     */
    private void splitCalendarNewsResponse(CalendarResponse calData) {
        if (calData == null || calData.data == null) return;

        CalendarResponse.Category[] category   = calData.data.news_categories;
        if (category != null) {
        	logger.info("CalendarResponse.Category");
	        this.category = category;
	        
	        // The map is rebuilt for each new category list and indexes top-level categories and
	        // their direct children by id. Deeper levels are not added, and on a duplicate id the
	        // later entry wins.
	        categoryMap.clear();
	        for (CalendarResponse.Category cat : category) {
	            categoryMap.put(cat.id, cat);
	            
	            CalendarResponse.Category[] children = cat.children;
	            if (children != null) {
	                for (CalendarResponse.Category child : children) {
	                    categoryMap.put(child.id, child);
	                }
	            }
	        }
        }
    }

    /**
     * 从缓存中加载数据
     * @param gsonIO
     */
    private void loadCacheCalendarData(GsonIO gsonIO) {
        // Everything runs in one try block, so the first failing read stops all later ones and the
        // exception is dropped.
        CalendarResponse newCalData = null;
	     try {
             //把新闻分类的信息读取出来
            CalendarResponse.Category[] category = readCacheFile(gsonIO, CalendarResponse.Category[].class, CacheFile_Category);
            if (category != null) {
                // This branch sets only the array; categoryMap is filled only by
                // splitCalendarNewsResponse.
                this.category  = category;
            } else {
                VarStore varStore = VarStore.getInstance();
                // Falls back to the last category reply kept in VarStore; a missing string makes
                // Gson return null, and splitCalendarNewsResponse then returns at once.
                newCalData = gsonIO.readFromString(CalendarResponse.class, varStore.getString("NewsCategoryLastInfo", null));
                splitCalendarNewsResponse(newCalData);
            }

             //把其它的信息读取出来
            CalendarResponse.Vacation[] vacation = readCacheFile(gsonIO, CalendarResponse.Vacation[].class, CacheFile_Vacation);
            if (vacation != null) {
                this.vacation = vacation;
            } else {
                VarStore varStore = VarStore.getInstance();
                newCalData = gsonIO.readFromString(CalendarResponse.class, varStore.getString("WorkOrRestInfo", null));
                // The stored reply can also carry version and weather data, so this may set them
                // too; the cache file reads below override them when those files exist.
                splitCalendarResponse(newCalData);
            }

            CalendarResponse.NewAppVersion newVersion = readCacheFile(gsonIO, CalendarResponse.NewAppVersion.class, CacheFile_NewVersion);
            if (newVersion != null) {
                this.newVersion  = newVersion;
            }

            CalendarResponse.WeatherInfo weatherInfo = readCacheFile(gsonIO, CalendarResponse.WeatherInfo.class, CacheFile_Weather);
            if (weatherInfo != null) {
                this.weatherInfo  = weatherInfo;
            }
	     } catch (Exception e) {
	     }
    }

    /**
     * Loads the stored news JSON only while newsData is null, then returns the first entry whose
     * cate_id matches, or null.
     */
    public NewsResponse.NewsData getNewsData(int catid){
    	if (newsData == null)
    	{
            GsonIO gsonIO = new GsonIO();
            VarStore varStore = VarStore.getInstance();
            newsData = gsonIO.readFromString(NewsResponse.class, varStore.getString("NewsLastInfo", null));
    	}
        if (newsData == null || newsData.data == null) {
        	return null;
        }
        for (NewsResponse.NewsData news : newsData.data) {
            if (news.cate_id == catid) {
            	return news;
            }
        }
    	return null;
    }
    
    public void loadNewsData(final Context context) {
    	final GsonIO gsonIO = new GsonIO();
    	final VarStore varStore = VarStore.getInstance();

        String cat = "";

    	String [] catAry = varStore.getStringArray("SubscribeNewsCatagories");
    	if (catAry == null || catAry.length == 0)
    	{
    		return;
    	}
    	else
    	{
    		// Joins the subscribed categories with commas, e.g. {"1","5","9"} gives "1,5,9"; with
    		// none saved, the method returns before any request.
    		for (int i = 0 ; i < catAry.length ; i++)
    		{
    			if (i != catAry.length -1)
    				cat += catAry[i] + ",";
    			else
    				cat += catAry[i];
    		}
    	}
    	
    	// The request body is a JSON object whose cat field carries the joined list, e.g.
    	// {"cat":"1,5,9"}.
    	JSONObject obj = new JSONObject();
    	try {
    		obj.put("cat", cat);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        NewsResponse newData = Client.instance.requestNews(context, obj.toString());
        logger.info("服务器返回新闻信息JSON："+gsonIO.toJson(newData)+obj.toString());
        // A reply replaces newsData as a whole, and its raw text is stored as NewsLastInfo for
        // getNewsData to read when memory is empty.
        if (newData != null) {
            //拿到了新闻数据
        	newsData = newData;
        	
            varStore.edit(new VarStore.VarEdit() {
                @Override
                public void edit(VarStore varStore) {
                	varStore.setString("NewsLastInfo",         Client.newsContentJsonString);
                }
            });
            
            fireUpdateData();
        }
    }


    
    /**
     * Fetches one category's news without storing it or notifying listeners.
     */
    public NewsResponse getNewsResponse(Context context,String catid) {
    	final GsonIO gsonIO = new GsonIO();
    	JSONObject obj = new JSONObject();
    	try {
    		obj.put("cat", catid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        NewsResponse newData = Client.instance.requestNews(context, obj.toString());
        logger.info("服务器返回JSON："+gsonIO.toJson(newData));
        return newData;
    }
    

    private void fireUpdateData() {
        // Calls updateData on each listener registered in updateDatas.
        updateDatas.fireListener(updateDatas.new ListenerTrigger() {

            @Override
            public void trigger(UpdateDataListener listener) {
                listener.updateData();
            }
            
        });
    }
    
    /**
     * Returns only what is in memory; unlike getNewsData, it does not fall back to the stored
     * JSON.
     */
    public NewsResponse getNewsResponse() {
    	return newsData;
    }

	public void setContext(Context context) {
		this.context = context;
	}
}
