/*
 * Plain holder for one info-stream entry: the title InfoStreamCard shows and the link it opens on
 * click.
 */
package com.draralio.weather.utils;

/**
 * 信息流条目: a page to open.
 */
public class InfoStream {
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
