/*
 * Shows the news for the category id passed in the intent, a page at a time, by capping the
 * adapter's count at showItemCount. The data comes from DataMgr's cache if present; otherwise a
 * background fetch adds the rows on the UI thread and then refreshes the list. Each row's layout
 * depends on its item: a banner, a thumbnail with text, or plain text. Clicking the footer reveals
 * another page, and clicking a row opens NewsDetail.
 */
package com.draralio.weather.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralio.weather.R;
import com.priririx.ad.cache.ImageLoader;
import com.draralio.weather.net.CalendarResponse;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.net.NewsResponse;
import com.draralio.weather.utils.AndroidAnnotationsUtil;
import com.draralio.weather.utils.CommonConfig;
import com.draralio.weather.widgets.ListDataAdapter;
import com.draralio.weather.widgets.MyImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Description: 新闻列表
 * */
@EActivity(R.layout.news_list)
public class NewsList extends WithTitleActivity {
	public static final String Extra_CategoryId = "CategoryId";
	/**
	 * The number of rows revealed by each click on the footer.
	 */
	private static final int PageSize = 10;
	
	@ViewById(R.id.news_list)
	ListView list;
	
	private int catid;
	private ImageLoader mImageLoader;
	
	private List<NewsResponse.NewsContent> dataList = new ArrayList<NewsResponse.NewsContent>();
	private ListDataAdapter<NewsResponse.NewsContent> adapter = new ListDataAdapter<NewsResponse.NewsContent>(dataList) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and every call inflates a new row, so the row's layout always
			// matches its item's kind.
			NewsResponse.NewsContent news = getItem(position);
			String banner = news.banner_image;
			String content = news.news_content;
			String imgurl;
			// Prefers the small thumbnail, then the medium one, then the plain one; empty strings
			// are skipped.
			if(news.thumbnail_pic_s != null && news.thumbnail_pic_s.length() > 0)
				imgurl = news.thumbnail_pic_s;
			else if(news.thumbnail_pic_m != null && news.thumbnail_pic_m.length() > 0)
				imgurl = news.thumbnail_pic_m;
			else
				imgurl = news.thumbnail_pic;
			View view;
			// A banner takes priority over any thumbnail.
			if (banner != null && banner.length() > 0) {
				view = View.inflate(NewsList.this, R.layout.news_list_item_with_img, null);
				MyImageView iv = (MyImageView) view.findViewById(R.id.news_list_item_img);
				bindImageViewWithUrl(iv, banner);
				TextView tv = (TextView) view.findViewById(R.id.news_list_item_text);
				tv.setText(news.news_title);
			} else if (imgurl != null && imgurl.length() > 0){
				view = View.inflate(NewsList.this, R.layout.news_list_item_with_img_and_content, null);
				TextView ttv = (TextView) view.findViewById(R.id.news_item_title);
				ttv.setText(news.news_title);
				TextView ctv = (TextView) view.findViewById(R.id.news_item_content);
				if(content != null && content.length() > 0)
					ctv.setText(content);
				ImageView iv = (ImageView) view.findViewById(R.id.news_item_img);
				mImageLoader.DisplayImage(imgurl, iv, false);
			}
			else {
				view = View.inflate(NewsList.this, R.layout.news_list_item_text, null);
				TextView tv = (TextView) view.findViewById(R.id.news_list_item_text);
				tv.setText(news.news_title);
			}
			return view;
		}
		
		@Override
		public int getCount() {
			// With 25 items and showItemCount 10, the list shows 10 rows; once showItemCount
			// reaches 30, it shows all 25.
			return Math.min(showItemCount, super.getCount());
		}
	};

	private NewsResponse.NewsData newData;
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@AfterViews
	protected void afterViews() {
		catid = getIntent().getIntExtra(Extra_CategoryId, -1);
		// A missing category extra defaults to -1 and stops the activity with an exception.
		if (catid == -1) {
			throw new RuntimeException();
		}
		mImageLoader = new ImageLoader(this, CommonConfig.cacheDir);

		// Expects the id to be in the category map, and uses its name as the title.
		CalendarResponse.Category cat = DataMgr.instance.getCategoryMap().get(catid);
		setTitle(cat.cate_name);
		list.setAdapter(adapter);
		View foot = View.inflate(this, R.layout.news_list_foot, null);
		foot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore((TextView) v);
			}
		});
		list.addFooterView(foot);
		
		// Cached data is shown at once; only a cache miss triggers a network fetch.
		NewsResponse.NewsData data = DataMgr.instance.getNewsData(catid);
		if (data != null) {
			dataList.addAll(Arrays.asList(data.content_list));
			adapter.notifyDataSetChanged();
		} else {
			loadNewsdata(catid);
		}
	}
	
	private int showItemCount = PageSize;
	
	private void loadMore(TextView tv) {
		// With 25 items, the first two clicks raise the count to 20 and then 30; the third finds
		// 30 ≥ 25 and shows the no-more text.
		if (showItemCount < dataList.size()) {
			showItemCount += PageSize;
			adapter.notifyDataSetChanged();
		} else {
			tv.setText(R.string.news_list_foot_not_more);
		}
	}
	
	@Background
	protected void loadNewsdata(int catid) {
		NewsResponse data = DataMgr.instance.getNewsResponse(this, String.valueOf(catid));
		if (data != null && data.data != null) {
			// Only the first NewsData in the response is used.
			newData = data.data[0];
			if (newData != null && newData.content_list != null) {
				// the list's rows change on the UI thread, where the list reads them
				final NewsResponse.NewsContent[] content = newData.content_list;
				runOnUiThread(new Runnable() {
					public void run() {
						dataList.addAll(Arrays.asList(content));
					}
				});
			}
			// Posts notifyDataSetChanged to the UI thread, after the rows.
			refreshList();
		}
	}
	
	@UiThread
	protected void refreshList() {
		adapter.notifyDataSetChanged();
	}
	
	@ItemClick(R.id.news_list)
	protected void viewNews(int position) {
		final NewsResponse.NewsContent nc = dataList.get(position);
		String url = nc.detail_url;
		
		Intent it = new Intent();
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(NewsDetail.class));
		it.putExtra(NewsDetail.Extra_NewsUrl, url);
		it.putExtra(NewsDetail.Extra_NewsTitle, nc.news_title);
		// The small thumbnail becomes the share image; NewsDetail skips the download when this is
		// null or empty.
		it.putExtra(NewsDetail.Extra_ShareBitmap, nc.thumbnail_pic_s);
		startActivity(it);
	}
}
