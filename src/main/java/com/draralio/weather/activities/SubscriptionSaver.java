/*
 * Writes the activity's subscribedIds, in list order, as strings under the key Startup seeds on
 * first run; an empty list writes an empty array.
 */
package com.draralio.weather.activities;

import com.draralio.weather.utils.VarStore;

/**
 * Saves a SubscriberList's subscribed ids under "SubscribeNewsCatagories", in their order.
 */
class SubscriptionSaver implements VarStore.VarEdit {

	private final SubscriberList activity;

	SubscriptionSaver(SubscriberList activity) {
		this.activity = activity;
	}

	@Override
	public void edit(VarStore vs) {
		String[] ids = new String[activity.subscribedIds.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = String.valueOf(activity.subscribedIds.get(i));
		}
		vs.setStringArray("SubscribeNewsCatagories", ids);
	}
}
