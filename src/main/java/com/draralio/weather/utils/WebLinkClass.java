/*
 * Plain holder for one navigation link: a title and the URL it points to, with getters and
 * setters.
 */
package com.draralio.weather.utils;

/**
 * 网址导航链接
 */
public class WebLinkClass {
	private String title;
	private String linkurl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}
}
