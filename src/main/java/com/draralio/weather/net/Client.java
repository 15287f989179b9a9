/*
 * Talks to the calendar backend over Apache HttpClient: a singleton keeps the Context set by init,
 * builds Request objects stamped with device info, sends them and turns the JSON reply into
 * Response subclasses through GsonIO. The three request helpers share one path: stop early when no
 * network is active, read the body as text, keep a copy in a static string, then parse. Failures
 * come back as the requested class with status -1 (no network), the HTTP code (non-200) or -999
 * (exception). One HttpClient is created lazily and shared until shutdownHttpClient discards it.
 */
package com.draralio.weather.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.draralio.weather.Env;
import com.draralio.weather.R;
import com.draralio.weather.utils.APICompatUtil;
import com.draralio.weather.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.EntityTemplate;

public class Client
{
	public static final String BaseUrl = "http://api.calendar.example";
	private static Logger logger = Logger.getLogger(Client.class);
	public static Client instance = new Client();
	/**
	 * Each holds the raw body of the last successful reply from its endpoint: news list, news
	 * categories and calendar data respectively.
	 */
	public static String newsContentJsonString = "";
	public static String newsCategoryJsonString = "";
	public static String restJsonString = "";
	
	/**
	 * Streams the body to target in 1 KB chunks; an empty url or a non-200 status returns before
	 * target is opened, and exceptions are logged rather than thrown.
	 */
	public static void downloadBitmap(String url, File target) {
		if(TextUtils.isEmpty(url)) return;
		try{										
			HttpClient httpClient = Client.instance.getHttpClient();
			HttpGet httpGet = new HttpGet(url);			
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int status = httpResponse.getStatusLine().getStatusCode();
			if(status != 200) return;
			
			InputStream origHttpStream = httpResponse.getEntity().getContent();
			FileOutputStream imgOutputStream = new FileOutputStream(target);
			
			byte[] imgbuf = new byte[1024];
			int len = 0;
			while(true){
				len = origHttpStream.read(imgbuf);
				if(len == -1) break;
				imgOutputStream.write(imgbuf, 0, len);
			}
	
			imgOutputStream.flush();
			imgOutputStream.close();
			origHttpStream.close();
		}
		catch(Exception e)
		{
			logger.error("下载图片异常",e);
		}
	}
	/**
	 * Private, so instance is the only Client.
	 */
	private Client()
	{
		
	}
	
	private Context context;
	/**
	 * Must run before createRequest, which reads resources and ANDROID_ID through this context.
	 */
	public void init(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Device info carries the version name from resources, Env.channel, the Settings.Secure
	 * ANDROID_ID and Env.PushUUID.
	 */
	public Request createRequest()
	{
		Request req = new Request();
		Request.DeviceInfo dev = req.device_info;
		dev.app_version = context.getString(R.string.app_versionName);
		dev.channel = Env.channel;
		dev.identifier = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		dev.uuid = Env.PushUUID;
		
		return req;
	}
	
	/**
	 * Posts to the calendar data endpoint and parses the reply as CalendarResponse.
	 */
	public CalendarResponse requestCalendar(Context context, Request req)
	{
		String path = "http://app01.calendarserver.example:8080/beastat/wnl/weather.jsp";
		return request(context, path, req, CalendarResponse.class);
	}
	public CalendarResponse requestNewsCat(Context context, Request req)
	{
		String path = "http://app01.calendarserver.example:8080/beastat/wnl/newscate.jsp";
		return requestNewsData(context, path, req, CalendarResponse.class);
	}

	/**
	 * Same flow as request, except the body is kept in newsCategoryJsonString.
	 */
	private <RES extends Response> RES requestNewsData(Context context,
			String path, Request req, Class<RES> resClass) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm!=null){
        	NetworkInfo ni = cm.getActiveNetworkInfo();
			if(ni==null||!ni.isAvailable()){    		
				return createFailResponse(-1, "联网不可用", resClass);
			}
		}
        
		GsonIO gio = new GsonIO();
		try
		{
			HttpClient httpClient = getHttpClient();
			logger.info("URL:%s", path);
			HttpPost postMethod = new HttpPost(path);
			postMethod.setEntity(new EntityTemplate(gio.createContentProducer(req)));
			HttpResponse httpResponse = httpClient.execute(postMethod);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200)
			{
				InputStream is =  httpResponse.getEntity().getContent();
			   	BufferedReader reader = new BufferedReader(new InputStreamReader(is));   
		    	StringBuffer  buffer = new StringBuffer();
		        String line = null;
		        
		        while(true){
		        	line = reader.readLine(); 
		        	if(line==null)
		        		break;

		            buffer.append(line);
		        }
		        
		        newsCategoryJsonString = buffer.toString();
		        reader.close();
				return gio.readFromString(resClass, newsCategoryJsonString);
			}
			else
			{
				logger.info("HTTP Status Code:" + code);
				return createFailResponse(code, "服务器返回错误信息", resClass);
			}
		}
		catch(Exception e)
		{
			logger.error("联网异常",e);
			
			return createFailResponse(-999, "联网异常", resClass);
		}
	}

	/**
	 * POSTs req serialized as JSON by GsonIO's content producer and parses a 200 reply as
	 * resClass; the raw body is also kept in restJsonString.
	 */
	private <RES extends Response> RES request(Context context, String path, Request req, Class<RES> resClass)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm!=null){
        	NetworkInfo ni = cm.getActiveNetworkInfo();
			// With no active available network it returns status -1 without opening a connection;
			// when ConnectivityManager is null the check is skipped.
			if(ni==null||!ni.isAvailable()){    		
				return createFailResponse(-1, "联网不可用", resClass);
			}
		}
        
		GsonIO gio = new GsonIO();
		try
		{
			HttpClient httpClient = getHttpClient();
			logger.error("URL:%s", path);
			HttpPost postMethod = new HttpPost(path);
			postMethod.setEntity(new EntityTemplate(gio.createContentProducer(req)));
			HttpResponse httpResponse = httpClient.execute(postMethod);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200)
			{
				InputStream is =  httpResponse.getEntity().getContent();
			   	BufferedReader reader = new BufferedReader(new InputStreamReader(is));   
		    	StringBuffer  buffer = new StringBuffer();
		        String line = null;
		        
		        // Lines are joined without separators, which JSON parsing tolerates because line
		        // breaks may appear only as whitespace between tokens.
		        while(true){
		        	line = reader.readLine(); 
		        	if(line==null)
		        		break;

		            buffer.append(line);
		        }
		        
		        restJsonString = buffer.toString();
		        reader.close();
				return gio.readFromString(resClass, restJsonString);
			}
			else
			{
				logger.info("HTTP Status Code:" + code);
				return createFailResponse(code, "服务器返回错误信息", resClass);
			}
		}
		catch(Exception e)
		{
			logger.error("联网异常",e);
			
			// Any exception inside the try, parsing included, ends as status -999.
			return createFailResponse(-999, "联网异常", resClass);
		}
	}
	public NewsResponse requestNews(Context context, String cateids)
	{
		String path = "http://app01.calendarserver.example:8080/beastat/wnl/newslist.jsp";
		return requestNewsContent(context, path, cateids, NewsResponse.class);
	}

	/**
	 * Unlike the POST helpers, sends a GET that carries cateids as an HTTP header, and keeps the
	 * body in newsContentJsonString.
	 */
	private <RES extends Response> RES requestNewsContent(Context context,
			String path, String cateids, Class<RES> resClass) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm!=null){
        	NetworkInfo ni = cm.getActiveNetworkInfo();
			if(ni==null||!ni.isAvailable()){    		
				return createFailResponse(-1, "联网不可用", resClass);
			}
		}
        
		GsonIO gio = new GsonIO();
		try
		{
			HttpClient httpClient = getHttpClient();
			logger.info("URL:%s", path);
			HttpGet getMethod = new HttpGet(path);
			getMethod.addHeader("cateids", cateids);
			HttpResponse httpResponse = httpClient.execute(getMethod);
			int code = httpResponse.getStatusLine().getStatusCode();
			if (code == 200)
			{
				InputStream is =  httpResponse.getEntity().getContent();
			   	BufferedReader reader = new BufferedReader(new InputStreamReader(is));   
		    	StringBuffer  buffer = new StringBuffer();
		        String line = null;
		        
		        while(true){
		        	line = reader.readLine(); 
		        	if(line==null)
		        		break;

		            buffer.append(line);
		        }
		        
		        newsContentJsonString = buffer.toString();
		        reader.close();
				return gio.readFromString(resClass, newsContentJsonString);
			}
			else
			{
				logger.info("HTTP Status Code:" + code);
				return createFailResponse(code, "服务器返回错误信息", resClass);
			}
		}
		catch(Exception e)
		{
			logger.error("联网异常",e);
			
			return createFailResponse(-999, "联网异常", resClass);
		}
	}
	
	
	
	/**
	 * Builds the failure reply reflectively, so resClass needs an accessible no-arg constructor;
	 * if that fails it returns null, so callers may receive null.
	 */
	private <RES extends Response> RES createFailResponse(int code, String msg, Class<RES> resClass){
		RES res;
		try
		{
			res = resClass.newInstance();
			res.status = code;
			res.text = msg;
		} catch (Exception ee)
		{
			logger.error("异常之后的异常",ee);
			res = null;
		}
		
		return res;
	}
	
	/**
	 * Static, so one client serves every call, downloadBitmap included.
	 */
	private static HttpClient httpClientCache = null;
	/**
	 * The second check inside the lock keeps two threads that both pass the first check from
	 * building two clients.
	 */
	public HttpClient getHttpClient()
	{
		if(httpClientCache != null) return httpClientCache;
		
		synchronized(this)
		{
			if (httpClientCache != null) return httpClientCache;
			
			httpClientCache = APICompatUtil.createHttpClient();
		}
		
		return httpClientCache;
	}
	
	/**
	 * Shuts the connection manager, closes the client through APICompatUtil and clears the cache
	 * so the next getHttpClient builds a new one.
	 */
	public void shutdownHttpClient()
	{
		if (httpClientCache != null)
		{
			if (httpClientCache.getConnectionManager() != null) httpClientCache.getConnectionManager().shutdown();
			
			APICompatUtil.closeHttpClient(httpClientCache);
			httpClientCache = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		shutdownHttpClient();
		super.finalize();
	}

	
}
