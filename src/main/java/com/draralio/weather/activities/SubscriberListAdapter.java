/*
 * Builds list rows in code. A recycled row keeps its two children, the name at index 0 and the
 * button at index 1, and only their text and tag are refreshed on each call. Subscription state is
 * read from the activity's subscribedIds at bind time, so notifyDataSetChanged redraws the
 * buttons.
 */
package com.draralio.weather.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.net.CalendarResponse.Category;
import com.draralio.weather.widgets.ListDataAdapter;

import java.util.List;

/**
 * One row per category: its name and a subscribe button that shows the subscription state. The
 * button's tag is the row's position, for the list's SubscribeClickListener.
 */
class SubscriberListAdapter extends ListDataAdapter<Category> {

	private final SubscriberList activity;

	SubscriberListAdapter(SubscriberList activity, List<Category> categories) {
		super(categories);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Blocks focus on the children so the clickable button does not keep the row from
			// taking list clicks.
			row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			TextView name = CategoryListAdapter.newRow(activity);
			// Zero width with weight 1 lets the name take whatever space the button leaves.
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView button = CategoryListAdapter.newRow(activity);
			button.setBackgroundResource(R.drawable.subscriber_btn_bg);
			// The one shared listener is set once per new row; it finds the row through the tag
			// set below.
			button.setOnClickListener(activity.itemClickListener);
			row.addView(button);
		}
		Category category = getItem(position);
		TextView name = (TextView) row.getChildAt(0);
		TextView button = (TextView) row.getChildAt(1);
		name.setText(category == null ? "" : category.cate_name);
		boolean subscribed = category != null && activity.subscribedIds.contains(category.id);
		button.setText(subscribed ? R.string.subscriber_my_btn_subed : R.string.subscriber_my_btn_sub);
		// Reset on every bind because a recycled row may now show another position.
		button.setTag(position);
		return row;
	}
}
