/*
 * Plain data holder for one home-page image-and-text link, with a getter and setter per field: an
 * id and type, the image and target URLs, text content, and a file name and package name.
 */
package com.draralio.weather.utils;

/**
 * 首页图文链接: a web page or an APK to download.
 */
public class GraphicLink {
	private String id;
	private String type;
	private String imgurl;
	private String linkurl;
	private String content;
	private String filename;
	private String packagename;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
}
