/*
 * Fetches text over HTTP: one overload issues a GET to a fixed endpoint, and the other POSTs a
 * caller-supplied UTF-8 body to any URL. Each call opens its own HttpURLConnection with 5-second
 * connect and read timeouts and disconnects it in finally. Every exception is printed and
 * swallowed, so failure shows only as an empty string. The two JSON helpers likewise turn a
 * JSONException into a null return, so callers must null-check rather than catch.
 */
package com.draralio.weather.net;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebHttpUtil {
	/**
	 * Used only by the no-argument GET overload; the POST overload takes its target from the
	 * caller.
	 */
	private static final String url = "http://app01.weather.example:8080/beastat/wnl/navigator.jsp";

    /**
     * Line breaks are lost because readLine strips terminators and lines are appended back to
     * back, so a body "a\nb" comes back as "ab".
     */
    public static String openHttpConnection() {
        String response = "";
        URL mURL = null;
        HttpURLConnection httpCon = null;
        try {
            mURL = new URL(url);
            httpCon = (HttpURLConnection) mURL.openConnection();
            httpCon.setInstanceFollowRedirects(true);
            httpCon.setDoInput(true);
            httpCon.setConnectTimeout(5000);
            httpCon.setReadTimeout(5000);
            httpCon.setRequestMethod("GET");
            httpCon.connect();

            int responseCode = httpCon.getResponseCode();
            // A non-200 code is only logged and reading still proceeds; for error codes
            // getInputStream throws, and the catch leaves the result empty.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e("responseCode:","responseCode:"+responseCode);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
            String inputLine;
            StringBuffer responseBuffer = new StringBuffer();
            while ((inputLine = in.readLine()) != null) {
                responseBuffer.append(inputLine);
            }
            response = responseBuffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(httpCon != null) {
                httpCon.disconnect();
            }
        }
        return response;
    }

    /**
     * Returns the response decoded as UTF-8, or an empty string on any exception, including a null
     * data argument or a non-200 code.
     */
    public static String openHttpConnection(String http_url, String data) {
        String result = "";
        URL mURL = null;
        HttpURLConnection httpCon = null;
        OutputStream os = null;
        ByteArrayOutputStream bao = null;
        InputStream is = null;
        InputStream ein = null;
        try {
            mURL = new URL(http_url);
            httpCon = (HttpURLConnection) mURL.openConnection();

            httpCon.setDoInput(true);
            httpCon.setInstanceFollowRedirects(true);
            httpCon.setRequestProperty("Accept", "*/*");
            httpCon.setConnectTimeout(5000);
            httpCon.setReadTimeout(5000);
            httpCon.setRequestMethod("POST");
            // Taking the output stream makes the request carry a body, and it has to happen before
            // getResponseCode, which completes the request.
            os = httpCon.getOutputStream();
            ein = new ByteArrayInputStream(data.getBytes("UTF-8"));
            byte[] rea = new byte[4096];
            int read = 0;
            // Copies the encoded body in chunks of up to 4096 bytes, so a 10000-byte body goes out
            // as 4096, 4096 and 1808.
            while(true) {
                read = ein.read(rea, 0, 4096);
                if(read == -1){//盘读是否读过了最后
                    break;
                }

                os.write(rea, 0, read);
                os.flush();
            }
            os.close();
            ein.close();
            int responseCode = httpCon.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("responseCode: "+String.valueOf(responseCode));
            }
            bao = new ByteArrayOutputStream();
            is = new BufferedInputStream(httpCon.getInputStream());
            while(true) {
                read = is.read(rea, 0, 4096);
                if(read == -1){//盘读是否读过了最后
                    break;
                }
                bao.write(rea, 0, read);
            }

            // Decoding once over all collected bytes keeps a multi-byte UTF-8 character intact
            // when it is split across two 4096-byte reads.
            byte[] array = bao.toByteArray();
            result = new String(array, "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(bao != null)
                    bao.close();
                if(is != null)
                    is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(httpCon != null) {
                httpCon.disconnect();
            }
        }
        return result;
    }


    /**
     * Returns null when name is absent, because the JSONException is printed rather than rethrown.
     */
    public static String jsonGetString(JSONObject json, String name) {
        String value = null;
        try {
            value = json.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns null when name is absent or its value is not an array.
     */
    public static JSONArray jsonGetArray(JSONObject json, String name) {
        JSONArray array = null;
        try {
            array = json.getJSONArray(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }
}
