/*
 * Shows a list of news categories and keeps the user's subscribed category ids. loadCategories
 * reads the stored id list into subscribedIds. It then fills categories with the stored
 * subscriptions in my-category mode, or otherwise with the children of the category named by
 * EXTRA_CATEGORY_ID, and finally attaches adapter. subscribe and unsubscribe change subscribedIds
 * and save the list at once. removeCategory drops a row later, and tapping a row opens NewsList
 * for that category's id.
 */
package com.draralio.weather.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.net.CalendarResponse.Category;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.utils.AndroidAnnotationsUtil;
import com.draralio.weather.utils.VarStore;
import com.draralio.weather.widgets.ListDataAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.subscriber_list)
public class SubscriberList extends WithTitleActivity {

	public static final String EXTRA_CATEGORY_ID = "CategoryId";
	public static final String EXTRA_MY_CATEGORY = "MyCategory";

	@ViewById(R.id.subscriber_list)
	ListView listView;

	@ViewById(R.id.subscriber_list_empty_prompt)
	TextView emptyPrompt;

	List<Category> categories = new ArrayList<Category>();

	/**
	 * The adapter is created with the categories list during construction, and loadCategories
	 * fills that list before calling setAdapter.
	 */
	ListDataAdapter<Category> adapter = new SubscriberListAdapter(this, categories);

	private VarStore varStore = VarStore.getInstance();

	/**
	 * Holds ids parsed from the stored strings. subscribe may add an id that is already present.
	 */
	List<Integer> subscribedIds = new ArrayList<Integer>(20);

	boolean isMyCategory = false;

	View.OnClickListener itemClickListener = new SubscribeClickListener(this);

	@AfterViews
	protected void loadCategories() {
		Intent intent = getIntent();
		isMyCategory = intent.getBooleanExtra(EXTRA_MY_CATEGORY, false);
		// Stored entries are parsed with Integer.parseInt. Null and empty entries are skipped, and
		// a non-numeric entry throws NumberFormatException.
		String[] idArray = varStore.getStringArray("SubscribeNewsCatagories");
		if (idArray != null) {
			for (String id : idArray) {
				if (id == null || id.length() == 0) continue;
				subscribedIds.add(Integer.parseInt(id));
			}
		}
		// In this mode, rows follow the stored order. An id with no entry in the category map adds
		// no row.
		if (isMyCategory) {
			listView.setEmptyView(emptyPrompt);
			setTitle(R.string.subscriber_my_title);
			Map<Integer, Category> map = DataMgr.instance.getCategoryMap();
			if (idArray != null && idArray.length > 0) {
				Category category;
				for (String id : idArray) {
					if (id == null || id.length() == 0) continue;
					category = map.get(Integer.parseInt(id));
					if (category != null) categories.add(category);
				}
			}
		} else {
			// This mode needs EXTRA_CATEGORY_ID. A missing id (-1) or an id not found among the
			// categories throws. If DataMgr has no categories, the list stays empty and no title
			// is set.
			int categoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, -1);
			if (categoryId == -1) throw new RuntimeException();
			Category[] cates = DataMgr.instance.getCategory();
			if (cates != null) {
				Category cate = null;
				for (Category category : cates) {
					if (category.id == categoryId) {
						cate = category;
						break;
					}
				}
				if (cate == null) throw new RuntimeException();
				setTitle(cate.cate_name);
				if (cate.children != null) categories.addAll(Arrays.asList(cate.children));
			}
		}
		// Set after the list is filled in either mode, so the adapter starts with the final rows.
		listView.setAdapter(adapter);
	}

	final void unsubscribe(int categoryId) {
		// Boxing picks remove(Object), which removes the first entry equal to the id. remove(int)
		// would treat an id of 5 as position 5 instead.
		subscribedIds.remove(Integer.valueOf(categoryId));
		// Both subscribe and unsubscribe save the whole list right after changing it, so the
		// stored ids follow every change.
		saveSubscriptions();
	}

	final void subscribe(int categoryId) {
		subscribedIds.add(categoryId);
		saveSubscriptions();
	}

	private void saveSubscriptions() {
		varStore.edit(new SubscriptionSaver(this));
	}

	// Removes the entry at the given position after a delay of three seconds
	@UiThread(delay = 3000L)
	protected void removeCategory(int position) {
		categories.remove(position);
		adapter.notifyDataSetChanged();
	}

	@ItemClick(R.id.subscriber_list)
	protected void openNewsList(int position) {
		// The position from the item click indexes the same list the adapter shows.
		Category category = categories.get(position);
		Intent intent = new Intent();
		intent.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(NewsList.class));
		// Reuses this class's EXTRA_CATEGORY_ID key to pass the tapped category's id to NewsList.
		intent.putExtra(EXTRA_CATEGORY_ID, category.id);
		startActivity(intent);
	}

}
