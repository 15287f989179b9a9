/*
 * Mutable holder for a joke's content, id, title and URL, with plain getters and setters and no
 * validation; CommonConfig.joke keeps a list of these.
 */
package com.draralio.weather.utils;

/**
 * 
 * 笑话相关字段
 * 
 */
public class Joke {
	private String content;// 内容
	private String jokeid;
	private String title;// 笑话标题
	private String jokeurl;// 笑话url

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getJokeid() {
		return jokeid;
	}

	public void setJokeid(String jokeid) {
		this.jokeid = jokeid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getJokeurl() {
		return jokeurl;
	}

	public void setJokeurl(String jokeurl) {
		this.jokeurl = jokeurl;
	}

}
