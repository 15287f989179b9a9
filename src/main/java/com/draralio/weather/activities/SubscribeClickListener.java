package com.draralio.weather.activities;

import android.view.View;

import com.draralio.weather.R;
import com.draralio.weather.net.CalendarResponse.Category;

/**
 * The subscribe button of a SubscriberList row: subscribes or unsubscribes the row's category. In
 * "my" mode an unsubscribed row leaves the list three seconds later.
 */
class SubscribeClickListener implements View.OnClickListener {

	private final SubscriberList activity;

	SubscribeClickListener(SubscriberList activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		Category category = activity.categories.get(position);
		if (activity.subscribedIds.contains(category.id)) {
			activity.unsubscribe(category.id);
			activity.showToast(R.string.subscriber_del_toast);
			if (activity.isMyCategory) {
				activity.removeCategory(position);
			}
		} else {
			activity.subscribe(category.id);
			activity.showToast(R.string.subscriber_add_toast);
		}
		activity.adapter.notifyDataSetChanged();
	}
}
