/*
 * Shows one news category: its name, the update time and up to five headlines from DataMgr, plus a
 * link to the full list. afterViews registers the card with DataMgr's updateDatas listeners.
 * setCategoryId stores the category and binds at once, and each updateData call posts a rebind to
 * the view's thread. Tapping a headline opens NewsDetail with its URL, title and thumbnail; the
 * more view opens NewsList for the same category.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.AndroidAnnotationsUI;
import com.draralio.weather.R;
import com.draralio.weather.activities.NewsDetail;
import com.draralio.weather.activities.NewsList;
import com.draralio.weather.net.CalendarResponse;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.net.NewsResponse;
import com.draralio.weather.utils.AndroidAnnotationsUtil;
import com.draralio.weather.utils.LangUtil;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 新闻卡片: the category's name and its first news items, refreshed when DataMgr reports new data.
 */
@EViewGroup(R.layout.news_card)
public class NewsCard extends LinearLayout implements AndroidAnnotationsUI, UpdateDataListener {

	/** Items shown on the card; "more" opens the whole list. */
	private static final int ItemCount = 5;

	@ViewById(R.id.news_card_title)
	TextView title;
	@ViewById(R.id.news_card_list)
	LinearLayout list;
	@ViewById(R.id.news_card_more)
	TextView more;
	@ViewById(R.id.news_card_update_time)
	TextView updateTime;

	/**
	 * Key into DataMgr's category map and news data; it stays 0 until setCategoryId is called.
	 */
	private int categoryId;

	public NewsCard(Context context) {
		super(context);
	}

	public NewsCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@AfterViews
	public void afterViews() {
		DataMgr.instance.updateDatas.addListener(this);
	}

	public void setCategoryId(int id) {
		this.categoryId = id;
		bindData();
	}

	/**
	 * Posting runs bindData on the view's UI thread, whatever thread DataMgr notifies from.
	 */
	@Override
	public void updateData() {
		post(new Runnable() {
			@Override
			public void run() {
				bindData();
			}
		});
	}

	private void bindData() {
		CalendarResponse.Category cat = DataMgr.instance.getCategoryMap().get(categoryId);
		// Without a matching category the previous title stays.
		if (cat != null) {
			title.setText(cat.cate_name);
		}
		// Cleared before the null check, so missing data leaves an empty list rather than stale
		// headlines, while the update time keeps its old text.
		list.removeAllViews();
		NewsResponse.NewsData data = DataMgr.instance.getNewsData(categoryId);
		if (data == null || data.content_list == null) {
			return;
		}
		// update_time is passed to Date as milliseconds since the epoch.
		updateTime.setText(getContext().getString(R.string.card_update_time, LangUtil.formatTime(new Date(data.update_time))));
		// Stops at whichever limit comes first: 3 items give 3 rows, 12 items give the first 5.
		for (int i = 0; i < data.content_list.length && i < ItemCount; i++) {
			final NewsResponse.NewsContent nc = data.content_list[i];
			TextView tv = (TextView) View.inflate(getContext(), R.layout.news_list_item_text, null);
			tv.setText(nc.news_title);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClassName(getContext(), AndroidAnnotationsUtil.buildRealClassName(NewsDetail.class));
					it.putExtra(NewsDetail.Extra_NewsUrl, nc.detail_url);
					it.putExtra(NewsDetail.Extra_NewsTitle, nc.news_title);
					it.putExtra(NewsDetail.Extra_ShareBitmap, nc.thumbnail_pic_s);
					getContext().startActivity(it);
				}
			});
			list.addView(tv);
		}
	}

	@Click(R.id.news_card_more)
	public void openMore() {
		Intent it = new Intent();
		it.setClassName(getContext(), AndroidAnnotationsUtil.buildRealClassName(NewsList.class));
		it.putExtra(NewsList.Extra_CategoryId, categoryId);
		getContext().startActivity(it);
	}
}
