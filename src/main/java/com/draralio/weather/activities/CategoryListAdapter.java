/*
 * Adapts a list of Category entries for a list view: getView recycles or builds a row with newRow
 * and fills it with the category text.
 */
package com.draralio.weather.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.net.CalendarResponse.Category;
import com.draralio.weather.widgets.ListDataAdapter;

import java.util.List;

/**
 * One row per category: its name and description.
 */
class CategoryListAdapter extends ListDataAdapter<Category> {

	private final Context context;

	CategoryListAdapter(Context context, List<Category> categories) {
		super(categories);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it is a TextView; any other view type gets a fresh
		// row from newRow.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : newRow(context);
		Category category = getItem(position);
		// A null description shows the name alone. Name "Sports" with description "Scores" shows
		// "Sports\nScores". An empty description is not null, so it still adds a newline and
		// leaves a blank second line.
		tv.setText(category.description == null ? category.cate_name : category.cate_name + "\n" + category.description);
		return tv;
	}

	/**
	 * Static, so only a Context is needed. It applies the same card_padding on all four sides and
	 * gives the row full width and a height that wraps its text.
	 */
	static TextView newRow(Context context) {
		TextView tv = new TextView(context);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.card_padding);
		tv.setPadding(padding, padding, padding, padding);
		tv.setTextColor(Color.WHITE);
		tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}
}
