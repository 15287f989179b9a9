/*
 * Plain holder for one app wall entry: the app's name, package, APK size and URL, image URL,
 * message, type and task id. Each is kept as a String with a getter and a setter and no checks.
 */
package com.priririx.ad.appwall;

/**
 * 应用墙条目
 */
public class AppAd {
	private String appname;
	private String packagename;
	/**
	 * Held as a String, so it is shown or parsed exactly as it was given.
	 */
	private String apksize;
	private String apkurl;
	private String imageurl;
	private String message;
	private String type;
	private String taskId;

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getApksize() {
		return apksize;
	}

	public void setApksize(String apksize) {
		this.apksize = apksize;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
