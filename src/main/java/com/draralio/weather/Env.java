/*
 * Holds process-wide settings as static fields: fixed identifiers plus values that init fills from
 * the app's string resources and a bundled asset.
 */
package com.draralio.weather;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Env {
	public static boolean PrintNetLog=true;

	public static String editionId="1.0";
	public static String PlatformId="103";
	public static String channel="0";
	public static String PushUUID ="";
	public static String BuildInfo="";
	public static final String PackageName="com.draralio.weather";
    public static final String PermissionAlert = "com.draralio.weather.permission.ALERT";
	public static final String Action_Alarm="com.draralio.weather.action.ALARM";
	public static void init(Context context) {
	    editionId=context.getString(R.string.app_versionName);
        try{
            // Reads the whole channel.txt asset in 64-byte chunks and trims surrounding whitespace
            // before storing it as channel.
            InputStream is=context.getResources().getAssets().open("channel.txt");
            ByteArrayOutputStream baos=new ByteArrayOutputStream(64);
            byte[] buf=new byte[64];
            int len=0;
            while((len=is.read(buf))>-1){
                baos.write(buf, 0, len);
            }
            is.close();
            String s=baos.toString();
            channel=s.trim();
        }catch(Exception ex){
            channel="0";
        }
	}
}
