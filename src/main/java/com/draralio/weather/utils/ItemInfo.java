/*
 * Pairs an arbitrary Object with an ImageView; both public fields stay null until assigned.
 */
package com.draralio.weather.utils;

import android.widget.ImageView;

public class ItemInfo {
	public Object obj;
	public ImageView dragImgView;
}
