/*
 * Shows the top-level categories from DataMgr and opens SubscriberList from them. A tapped row
 * opens that screen for the row's category id, and the my-subscriber button opens it in
 * my-category mode. loadCategories sets the title, copies the categories into the list the adapter
 * was built with, and then attaches the adapter.
 */
package com.draralio.weather.activities;

import android.content.Intent;
import android.widget.ListView;

import com.draralio.weather.R;
import com.draralio.weather.net.CalendarResponse.Category;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.utils.AndroidAnnotationsUtil;
import com.draralio.weather.widgets.ListDataAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.subscriber_setup)
public class SubscriberSetup extends WithTitleActivity {

	@ViewById(R.id.subscriber_setup_list_categary)
	ListView listView;

	private List<Category> categories = new ArrayList<Category>();

	/**
	 * The adapter is built over the categories list during construction, and loadCategories fills
	 * that list before setAdapter.
	 */
	private ListDataAdapter<Category> adapter = new CategoryListAdapter(this, categories);

	@AfterViews
	protected void loadCategories() {
		setTitle(R.string.subscriber_setup_title);

		Category[] cates = DataMgr.instance.getCategory();
		if (cates != null) {
			// Clearing first makes a repeated call replace rows instead of appending. When DataMgr
			// has no categories, the list keeps its current rows.
			categories.clear();
			categories.addAll(Arrays.asList(cates));
		}

		listView.setAdapter(adapter);
	}

	@Click(R.id.subscriber_setup_my_subscriber)
	protected void openMyCategories() {
		Intent intent = new Intent();
		intent.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(SubscriberList.class));
		// In this mode SubscriberList does not read EXTRA_CATEGORY_ID and lists the stored
		// subscriptions instead.
		intent.putExtra(SubscriberList.EXTRA_MY_CATEGORY, true);
		startActivity(intent);
	}

	/**
	 * The id must be found in DataMgr.instance.getCategory() when SubscriberList loads, or
	 * that screen throws.
	 */
	@ItemClick(R.id.subscriber_setup_list_categary)
	protected void openCategory(int position) {
		Category category = categories.get(position);
		Intent intent = new Intent();
		intent.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(SubscriberList.class));
		intent.putExtra(SubscriberList.EXTRA_CATEGORY_ID, category.id);
		startActivity(intent);
	}

}
