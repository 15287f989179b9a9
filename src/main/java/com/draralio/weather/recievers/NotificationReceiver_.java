/*
 * Final, empty subclass that inherits all of NotificationReceiver's behavior unchanged.
 */
package com.draralio.weather.recievers;

public final class NotificationReceiver_ extends NotificationReceiver {

}
