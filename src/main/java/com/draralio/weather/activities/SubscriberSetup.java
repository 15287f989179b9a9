package com.draralio.weather.activities;

import android.content.Intent;
import android.widget.ListView;

import com.draralio.weather.R;
import com.draralio.weather.data.model.Category;
import com.draralio.weather.data.repository.CategoryRepository;
import com.draralio.weather.util.ActivityClassResolver;
import com.draralio.weather.widgets.BaseListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Top-level list of categories, with entry points to one category or to the user's own
 * subscriptions.
 */
@a.a.a.l(a = R.layout.subscriber_setup)
public class SubscriberSetup extends WithTitleActivity {

	@a.a.a.bi(a = R.id.subscriber_setup_list_categary)
	ListView listView;

	private List<Category> categories = new ArrayList<Category>();

	private BaseListAdapter<Category> adapter = new CategoryListAdapter(this, categories);

	/**
	 * The list is cleared before refilling, so repeated calls don't duplicate rows. A null result
	 * keeps the current rows.
	 */
	@a.a.a.d
	protected void loadCategories() {
		setTitle(R.string.subscriber_setup_title);

		Category[] cates = CategoryRepository.getCategories();
		if (cates != null) {
			categories.clear();
			categories.addAll(Arrays.asList(cates));
		}

		listView.setAdapter(adapter);
	}

	/**
	 * Opens SubscriberList in "my" mode, which ignores EXTRA_CATEGORY_ID.
	 */
	@a.a.a.j(a = R.id.subscriber_setup_my_subscriber)
	protected void openMyCategories() {
		Intent intent = new Intent();
		intent.setClassName(this, ActivityClassResolver.resolveClassName(SubscriberList.class));
		intent.putExtra(SubscriberList.EXTRA_MY_CATEGORY, true);
		startActivity(intent);
	}

	/**
	 * The id must be found in CategoryRepository.getCategories() when SubscriberList loads, or
	 * that screen throws.
	 */
	@a.a.a.ah(a = R.id.subscriber_setup_list_categary)
	protected void openCategory(int position) {
		Category category = categories.get(position);
		Intent intent = new Intent();
		intent.setClassName(this, ActivityClassResolver.resolveClassName(SubscriberList.class));
		intent.putExtra(SubscriberList.EXTRA_CATEGORY_ID, category.id);
		startActivity(intent);
	}

}
