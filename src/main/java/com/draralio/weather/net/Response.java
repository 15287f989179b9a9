/*
 * Common status and text fields that reply classes such as NewsResponse inherit.
 */
package com.draralio.weather.net;

/**
 * 响应协议
 */
public class Response {
    public int status;
    public String text;
}
