package com.draralio.weather.utils;

/**
 * 网址导航链接
 */
public class WebLinkClass {
}
