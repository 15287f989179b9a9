/*
 * Plain holder for one interstitial ad's package name, task id, image and APK URLs, message and
 * type. Every field except message has both a getter and a setter, while message can only be set.
 */
package com.priririx.ad.appcp;

/**
 * 插屏广告: an APK to download (apklink) or a page (weblink).
 */
public class CPAd {
	private String packageName;
	private String taskId;
	private String imageUrl;
	private String apkUrl;
	private String message;
	private String type;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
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
}
