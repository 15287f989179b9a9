package com.draralio.weather.utils;

/**
 * 一期开奖: opencode as the server sends it, opentime in epoch milliseconds.
 */
public class Lottery {
	private String expect;
	private String opencode;
	private String opentime;

	public String getExpect() {
		return expect;
	}

	public void setExpect(String expect) {
		this.expect = expect;
	}

	public String getOpencode() {
		return opencode;
	}

	public void setOpencode(String opencode) {
		this.opencode = opencode;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}
}
