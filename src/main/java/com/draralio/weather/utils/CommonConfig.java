/*
 * Holds app-wide static settings: fixed relative directory names, request identifiers mostly empty
 * until assigned elsewhere, and content lists shared by the whole app. getWebLinkRow derives a
 * grid row count from weblink, so that list must be assigned before it is called.
 */
package com.draralio.weather.utils;

import java.io.File;
import java.util.List;

/**
 * 通用配置
 * 
 * 
 */
public class CommonConfig {
	
	/**
	 * Relative to a storage root and ending in a separator, so file names can be appended
	 * directly.
	 */
	public static final String cacheDir = "com.draralio.weather" + File.separator + "cache" + File.separator;
	public static final String downloadDir = "com.draralio.weather" + File.separator + "download" + File.separator;

	/* 首页笑话url */
	public static String jokeUrl = "";
	/* 首页彩票url */
	public static String lotteryUrl = "";
	/* 渠道ID */
	public static String coop = "17";
	/* 产品ID */
	public static String product = "7";
	/* 版本号 */
	public static String version = "";
	/* 平台 */
	public static String platform = "android";
	/* IMEI号 */
	public static String imei = "";
	/* IMSI号 */
	public static String imsi = "";
	/* 物理地址号 */
	public static String mac = "";
	/* 手机联网状态 */
	public static String network = "";
	/* 手机号号码 */
	public static String mobilenum = "";
	/* 手机型号号码 */
	public static String device = "";
	/* android id */
	public static String androidid="";
	/* 序列号(serial number) */
	public static String serialNo="";
	
	public static List<InfoStream> infostream;
	public static List<GraphicLink> graphiclink;
	public static List<WebLinkClass> weblink;
	public static List<Joke> joke;
	public static List<Lottery> lotteryssq;
	public static List<Lottery> lottery3d;
	public static List<Lottery> lotterydlt;
	/**
	 * Computes ceil(size / 4) for a four-column grid. For example, 9 links give 2 full rows plus 1
	 * for the remainder, so 3 rows; 8 links give exactly 2.
	 */
	public static int getWebLinkRow(){
		// 获取行数，一行四列
		int link_row = weblink.size() / 4;
		// 获取是否有小于四列的剩余链接
		final int link_more = weblink.size() % 4;
		// 有剩余链接则行数加一，单独置于一行
		if (link_more > 0) {
			++link_row;
		}
		return link_row;
	}
}
