/*
 * Holds two custom permission names as string constants in a nested class.
 */
package com.draralio.weather;

public final class Manifest {

	public static final class permission {

		public static final String ALARM = "com.draralio.weather.permission.ALARM";
		public static final String JPUSH_MESSAGE = "com.draralio.weather.permission.JPUSH_MESSAGE";
	}

}
