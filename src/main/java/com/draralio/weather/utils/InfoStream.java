package com.draralio.weather.utils;

/**
 * 信息流条目
 */
public class InfoStream {
}
