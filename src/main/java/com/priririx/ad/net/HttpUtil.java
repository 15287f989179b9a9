/*
 * Builds JSON requests for one POST endpoint and exchanges them in encrypted form. Every request
 * nests a commoninfo block of device identifiers and the SDK version, plus a command value, under
 * a top-level "request" key: "2" for banner lists, "3" for CP lists, "4" for app-wall lists and
 * "5" for status pingbacks. openHttpConnection DES-encrypts the JSON with KEY and sends it
 * Base64-encoded; on a 200 reply it strips line breaks, Base64-decodes and decrypts the text.
 * Failures yield an empty string, and the jsonGet helpers return 0 or null instead of throwing.
 */
package com.priririx.ad.net;

import android.content.Context;

import com.priririx.ad.util.Base64;
import com.priririx.ad.util.CommonUtil;
import com.priririx.ad.util.DesPlus;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil 
{
	/**
	 * The single endpoint that all four request builders post to.
	 */
	private static final String url = "http://api.example:8080/pipe/command/interface.jsp";
	/**
	 * Sent as sdkversion in every commoninfo block.
	 */
	private static final String hmadsdkversion = "1.0";
	
    /**
     * DesPlus uses this one key both to encrypt request bodies and to decrypt replies, so it must
     * match the server's key.
     */
    private static final String KEY = "CHANGEME";  //用于DES加密
	
	/**
	 * Sends a status pingback; DownloadMgr sends 2 after a finished download and 3 after a
	 * confirmed install. A JSONException is only printed, so the request still goes out with
	 * whatever fields were already set.
	 */
	public static String postStatusToServer(Context context, String taskid, String packagename, int status, String adtype)
	{
		JSONObject reqjson = new JSONObject();
		JSONObject requestjson = new JSONObject();
		JSONObject commoninfojson = new JSONObject();
		JSONObject pingbackjson = new JSONObject();
		
		try 
		{
			commoninfojson.put("imei", CommonUtil.getIMEI(context));
			commoninfojson.put("imsi", CommonUtil.getIMSI(context));
			
			commoninfojson.put("packagename", CommonUtil.getPackageName(context));
			commoninfojson.put("sdkversion", hmadsdkversion);
			commoninfojson.put("mac", CommonUtil.getMacAddress(context));
			commoninfojson.put("model", CommonUtil.getModel());
			commoninfojson.put("mobilenum", CommonUtil.getPhoneNumber(context));			
  
			pingbackjson.put("taskid", taskid);
			pingbackjson.put("packagename", packagename);
			pingbackjson.put("status", status);
			pingbackjson.put("adtype", adtype);

			requestjson.put("protocol", "1.0");
			requestjson.put("command", "5");
			requestjson.put("commoninfo", commoninfojson);
			requestjson.put("pingback", pingbackjson); 
			
			reqjson.put("request", requestjson);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return openHttpConnection(url, reqjson.toString());
	}
	
	/**
	 * Same commoninfo block as postStatusToServer, but with command "4" and no pingback; returns
	 * the decrypted reply or an empty string.
	 */
	public static String getAppWallAdList(Context context)
	{
		JSONObject reqjson = new JSONObject();
		JSONObject requestjson = new JSONObject();
		JSONObject commoninfojson = new JSONObject();
		
		try 
		{
			commoninfojson.put("imei", CommonUtil.getIMEI(context));
			commoninfojson.put("imsi", CommonUtil.getIMSI(context));
			
			commoninfojson.put("packagename", CommonUtil.getPackageName(context));
			commoninfojson.put("sdkversion", hmadsdkversion);
			commoninfojson.put("mac", CommonUtil.getMacAddress(context));
			commoninfojson.put("model", CommonUtil.getModel());
			commoninfojson.put("mobilenum", CommonUtil.getPhoneNumber(context));
  
			requestjson.put("protocol", "1.0");
			requestjson.put("command", "4");
			requestjson.put("commoninfo", commoninfojson);
			
			reqjson.put("request", requestjson);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return openHttpConnection(url, reqjson.toString());
	}
	
	/**
	 * Identical to getAppWallAdList except that the command is "3".
	 */
	public static String getCPAdList(Context context)
	{
		JSONObject reqjson = new JSONObject();
		JSONObject requestjson = new JSONObject();
		JSONObject commoninfojson = new JSONObject();
		
		try 
		{
			commoninfojson.put("imei", CommonUtil.getIMEI(context));
			commoninfojson.put("imsi", CommonUtil.getIMSI(context));
			
			commoninfojson.put("packagename", CommonUtil.getPackageName(context));
			commoninfojson.put("sdkversion", hmadsdkversion);
			commoninfojson.put("mac", CommonUtil.getMacAddress(context));
			commoninfojson.put("model", CommonUtil.getModel());
			commoninfojson.put("mobilenum", CommonUtil.getPhoneNumber(context));
  
			requestjson.put("protocol", "1.0");
			requestjson.put("command", "3");
			requestjson.put("commoninfo", commoninfojson);
			
			reqjson.put("request", requestjson);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return openHttpConnection(url, reqjson.toString());
	}
	
	/**
	 * Identical to getAppWallAdList except that the command is "2".
	 */
	public static String getBannerAdList(Context context)
	{
		JSONObject reqjson = new JSONObject();
		JSONObject requestjson = new JSONObject();
		JSONObject commoninfojson = new JSONObject();
		
		try 
		{
			commoninfojson.put("imei", CommonUtil.getIMEI(context));
			commoninfojson.put("imsi", CommonUtil.getIMSI(context));
			
			commoninfojson.put("packagename", CommonUtil.getPackageName(context));
			commoninfojson.put("sdkversion", hmadsdkversion);
			commoninfojson.put("mac", CommonUtil.getMacAddress(context));
			commoninfojson.put("model", CommonUtil.getModel());
			commoninfojson.put("mobilenum", CommonUtil.getPhoneNumber(context));
  
			requestjson.put("protocol", "1.0");
			requestjson.put("command", "2");
			requestjson.put("commoninfo", commoninfojson);
			
			reqjson.put("request", requestjson);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return openHttpConnection(url, reqjson.toString());
	}
	
	/*
	 * 当返回的HTTP不为””时表示传递协议是正确的，否则就是传递协议错误或联网错误
	 */
	public static String openHttpConnection(String strurl, String postParam) 
	{
		// Stays empty unless a 200 reply is read and decrypted; any exception, including the one
		// thrown below for other response codes, is printed and leaves it empty.
		String resultString = "";
		HttpURLConnection httpCon = null; 
		try
		{
			URL url = new URL(strurl);
			httpCon = (HttpURLConnection)url.openConnection();
			httpCon.setDoInput(true);
			httpCon.setDoOutput(true); //POST有请求体
			httpCon.setInstanceFollowRedirects(true); 
			httpCon.setRequestProperty("Accept", "*/*"); 
			httpCon.setConnectTimeout(5000); //5秒超时设置
			httpCon.setReadTimeout(5000); //5秒超时设置			
			httpCon.setRequestMethod("POST");
			OutputStream os =  httpCon.getOutputStream();
			// The body is the Base64 text of the DES ciphertext, sent as UTF-8 in 4096-byte
			// chunks.
			String desencodestring = desEncryptThenBase64Encode(postParam, KEY);
            ByteArrayInputStream is = new ByteArrayInputStream(desencodestring.getBytes("UTF-8"));//inputStream 置换outputstream   
            
            int readLen = 0;   
            byte b[] = new byte[4096];
            while((readLen = is.read(b,0, 4096)) != -1)
            {   
                os.write(b, 0, readLen); 
                os.flush();
            }   			
			os.close();
			is.close(); 			
			// Asking for the response code completes the exchange after the request body has been
			// closed.
			int responseCode = httpCon.getResponseCode();
			if (responseCode == 200)
			{               
                ByteArrayOutputStream baos = new ByteArrayOutputStream();  
                //获得网络输入流   
                InputStream inputStream = new BufferedInputStream(httpCon.getInputStream());  
                byte[] buffer = new byte[4096];  
                //n，读取网络输入流数据的一部分。   
                int n = 0; 
                //判断有没有读完   
                while ((n = inputStream.read(buffer, 0, 4096)) != -1)   
                {  
                    //从buffer中写入baos   
                    baos.write(buffer, 0, n);  
                }  
  
                //得到baos的字节数组   
                byte[] data = baos.toByteArray();  
                String tempResultString = new String(data, "utf-8");//原来应答的报文
                // Carriage returns and newlines are removed so that line-wrapped Base64 decodes as
                // one string.
                tempResultString = tempResultString.replaceAll("\r", "");
                tempResultString = tempResultString.replaceAll("\n", "");
                resultString = base64DecodeThenDesDecrypt(tempResultString, KEY);
                baos.close(); 
                inputStream.close(); 
			}
			else
			{				
				throw new Exception("responseCode: " + String.valueOf(responseCode));
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (httpCon != null)
			{
				// Runs after success and failure alike.
				httpCon.disconnect();
			}
		}
		return resultString;

	}
	

	/**
	 * Returns 0 when the key is missing or not numeric, so a real 0 cannot be told apart from a
	 * failure.
	 */
	static public long jsonGetLong(JSONObject obj, String name)
	{
		long longObj = 0; 

		try
		{
			longObj = obj.getLong(name);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return longObj; 
	}

	/**
	 * Same rule as jsonGetLong: a missing or non-numeric key gives 0.
	 */
	static public int jsonGetInt(JSONObject obj, String name)
	{
		int intObj = 0; 

		try
		{
			intObj = obj.getInt(name);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return intObj; 
	}

	/**
	 * Returns null when the key is missing.
	 */
	static public String jsonGetString(JSONObject obj, String name)
	{
		String str = null; 

		try
		{
			str = obj.getString(name);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return str; 
	}

	/**
	 * Returns null when the key is missing or is not an array, so callers must check before
	 * iterating.
	 */
	static public JSONArray jsonGetArray(JSONObject obj, String name)
	{
		JSONArray arr =  null;

		try
		{
			arr = obj.getJSONArray(name);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return arr; 
	}
	
	//DES加密并BASE64加密编码
    private static String desEncryptThenBase64Encode(String srcString, String key)
    {
        // If encryption fails this stays null and an empty string is returned, which
        // openHttpConnection still posts as the body.
        byte[] encryptData = null;
        try 
        {
            encryptData = DesPlus.encrypt(srcString.getBytes("utf-8"), key);          
        } 
        catch (UnsupportedEncodingException e1) 
        {
            e1.printStackTrace();
        } 
        catch (Exception e) 
        {                  
            e.printStackTrace();
        }
        String encodeString = "";
        if (encryptData != null) 
        {           
        	encodeString = Base64.encodebyte(encryptData);
        }       
        return encodeString;
    }
    
 // 解码并解密
    private static String base64DecodeThenDesDecrypt(String srcString, String key)
    {
        // Removes the Base64 layer to get the raw ciphertext, then decrypts it with the same key
        // used for requests.
        byte[] data = Base64.decode(srcString.toCharArray());
        return DesPlus.decryptToString(data, key);
    }
}
