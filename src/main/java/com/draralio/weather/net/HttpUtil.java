/*
 * Sends simple HTTP GET requests to the app's statistics and ad server and returns reply bodies as
 * strings. The request data travels as a JSON string in a request header (bheader or adinfo), not
 * in the URL or body. The senders return an empty string on failure instead of throwing. The two
 * JSON helpers return null for a null object or a missing key.
 */
package com.draralio.weather.net;

import android.util.Log;

import com.draralio.weather.utils.CommonConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求工具
 * 
 */
public class HttpUtil {
	/**
	 * All page URLs below are built from this base once, when the class loads.
	 */
	private static String baseurl = "http://app01.appserver.example:8080/beastat/wnl/";
	public static final String shownewsurl = "http://app01.appserver.example:8080/pipe/interface/getrule.jsp?rulekey=WEATHER_NEWS_SWITCH";
    public static final String navigatorurl = baseurl + "navigator.jsp";
    public static final String lotteryurl = baseurl + "lottery.jsp";
    public static final String jokeurl = baseurl + "joke.jsp";
    public static final String posturl = baseurl + "hmad.jsp";
    public static final String splashurl = baseurl + "splash.jsp";
    public static final String tailRestrictionsUrl = baseurl + "carban.jsp";
    
    public HttpUtil() {
    }
    /**
     * Shared by every postClickEventToServer call and written from the thread it starts.
     */
    private static String result = null;
    
    /**
     * Reports the device fields from CommonConfig in one JSON object to the updateweather page and
     * returns the reply text.
     */
    public static String activeUser(){

    	String url = baseurl + "updateweather.jsp";
    	JSONObject obj = new JSONObject();
		try {
			obj.put("coop",CommonConfig.coop);
			obj.put("product",CommonConfig.product);
			obj.put("version", CommonConfig.version);
			obj.put("platform", CommonConfig.platform);
	    	obj.put("imei", CommonConfig.imei);
	    	obj.put("imsi", CommonConfig.imsi);
	    	obj.put("mobilenum", CommonConfig.mobilenum);
	    	obj.put("mac", CommonConfig.mac);
	    	obj.put("network", CommonConfig.network);
	    	obj.put("device", CommonConfig.device);
	    	obj.put("serialno", CommonConfig.serialNo);
	    	obj.put("androidid", CommonConfig.androidid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return openUpdateHttpConnection(url, obj.toString());
    }
    /**
     * Sends the message in the bheader header, decodes the body as UTF-8 and always shuts the
     * client down; any network error gives an empty string.
     */
    public static String openUpdateHttpConnection(String url , String message) {
        
    	HttpGet getMethod = new HttpGet(url);
    	getMethod.addHeader("bheader", message);
    	HttpClient httpClient = new DefaultHttpClient();
    	try {
			HttpResponse response = httpClient.execute(getMethod);
			System.out.println(response.getStatusLine().getStatusCode());
			
			return EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
    	
		return "";
    }
    
    /**
     * Uses HttpURLConnection with redirects followed and 5-second connect and read timeouts. A
     * non-200 code is only logged before the body is read; for error codes getInputStream throws,
     * which lands in the catch and yields an empty string.
     */
    public static String openHttpConnection(String url) {
        int responseCode = -1;
        String jsonString = "";
        
        HttpURLConnection httpCon = null;
        try {
            URL target = new URL(url);
            httpCon = (HttpURLConnection) target.openConnection();
            
            httpCon.setInstanceFollowRedirects(true);
            
            httpCon.setDoInput(true);
            //set timeout for connection and reading
            httpCon.setConnectTimeout(5000);
            httpCon.setReadTimeout(5000);
            httpCon.setRequestMethod("GET");
            httpCon.connect();
            
            responseCode = httpCon.getResponseCode();
    /**
     * 获得http请求的响应码，这个方法包含了整个连接的过程:
     * 1. 初始化一个TCP的连接，如果这个请求已经在这个连接中发送了，则复用这个连接
     * 2. 发送请求并且解析 response 的 header
     * 3. 获取响应码
     * */
            
            if(responseCode!=HttpURLConnection.HTTP_OK){
                Log.e("responseCode:","responseCode:"+responseCode);
            }
            // The body is decoded with the platform default charset.
            BufferedReader reader=new BufferedReader(
                    new InputStreamReader(httpCon.getInputStream()));
            StringBuffer buffer=new StringBuffer();
            String line="";
            // Lines are joined without separators, so a body with lines "a" and "b" comes back as
            // "ab".
            while ((line=reader.readLine())!=null) {
                buffer.append(line);
            }
            jsonString=buffer.toString();
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpCon!=null) httpCon.disconnect();
        }
        return jsonString;

	}

	/**
	 * Builds the click report from the ad id, type, both package names and device ids, and sends
	 * it on a new thread through the header-based openHttpConnection.
	 */
	public static String postClickEventToServer(String adid,String type, String mypackagename,String topackagename ) {
		
		final JSONObject obj = new JSONObject();
		try {
			obj.put("adid", adid);
			obj.put("type", type);
			obj.put("frompackagename", mypackagename);
			obj.put("topackagename", topackagename);
			obj.put("imei", CommonConfig.imei);
			obj.put("imsi", CommonConfig.imsi);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			
					@Override
					public void run() {
						result = openHttpConnection(posturl, obj.toString());
					}
				}).start();
        return result;
	}
	
	/**
	 * Same pattern as openUpdateHttpConnection, but with the adinfo header and no status output.
	 */
	public static String  openHttpConnection(String url , String message) {
        
	    String jsonString = "";
	    HttpGet getMethod = new HttpGet(url);
	    getMethod.addHeader("adinfo", message);
	    HttpClient httpClient = new DefaultHttpClient();
	    try {
			HttpResponse response = httpClient.execute(getMethod);
			jsonString = EntityUtils.toString(response.getEntity(), "utf-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
    	
		return jsonString;
	}

	/**
	 * Returns null when json is null or lable is missing, printing the JSONException in the second
	 * case.
	 */
	public static String jsonGetString(JSONObject json, String lable) {
		if(null == json) return null;
		String value = null;
		try {
			value = json.getString(lable);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Behaves like jsonGetString but reads a JSONArray.
	 */
	public static JSONArray jsonGetArray(JSONObject json, String lable) {
		if(null == json) return null;
		JSONArray array = null;
		try {
			array = json.getJSONArray(lable);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
}
