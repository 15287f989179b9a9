/*
 * Shared string constants for the ad code: ad type names, custom broadcast actions, a log tag, a
 * preferences name, an extra key and relative storage folders.
 */
package com.priririx.ad.util;

import java.io.File;

public class Constants {
    public static final String ADTYPE_BANNER = "banner";
    public static final String ADTYPE_APPWALL = "wall";
    public static final String ADTYPE_CP = "cp";
    /**
     * These are custom broadcast actions; HandlePackageAction sends InstallSucceedActionName with
     * the package name under DownloadResultParam.
     */
    public static final String DownloadSucceedActionName = "android.intent.action.hmdownloadsucceed";
    public static final String DownloadFailedActionName = "android.intent.action.hmdownloadfailed";
    public static final String InstallSucceedActionName = "android.intent.action.hminstallsucceed";
    public static final String LOGTAG = "PriririxDownload";

    public static final String PREFS_LOCAL_CONFIG_NAME = "HmPreferences";

    public static final String DownloadResultParam = "packagename";

    /**
     * Relative paths ending in a separator, so a file name can be appended directly, e.g.
     * PriririxAd/download/name.apk.
     */
    public static final String downloadDir = "PriririxAd"+File.separator+"download"+File.separator ;
    public static final String cacheDir = "PriririxAd"+File.separator+"cache"+File.separator ;


    /**
     * Unlike the other members, this is a mutable static field that starts at 0.
     */
    public static int SHOWAPPID=0;
	
}
