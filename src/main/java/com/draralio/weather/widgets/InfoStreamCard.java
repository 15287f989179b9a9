/*
 * Builds one clickable text row per entry of CommonConfig.infostream when its views are bound, and
 * hides the whole card when there are none. Clicking a row starts OpenWebPage with that entry's
 * link. The static getPackageDownloadStatus checks the app's download folder to tell whether a
 * file is absent, partly fetched or present.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.AndroidAnnotationsUI;
import com.draralio.weather.R;
import com.draralio.weather.activities.OpenWebPage;
import com.draralio.weather.utils.AndroidAnnotationsUtil;
import com.draralio.weather.utils.AndroidUtil;
import com.draralio.weather.utils.CommonConfig;
import com.draralio.weather.utils.InfoStream;
import com.priririx.ad.net.SiteFileFetch;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 信息流卡片: the entries of CommonConfig.infostream; an entry opens its page.
 */
@EViewGroup(R.layout.infostream_card)
public class InfoStreamCard extends LinearLayout implements AndroidAnnotationsUI {

	@ViewById(R.id.infostream_container)
	LinearLayout container;

	public InfoStreamCard(Context context) {
		super(context);
	}

	public InfoStreamCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@AfterViews
	public void afterViews() {
		// Hiding the card itself, not just the container, means an empty list takes up no space at
		// all.
		if (CommonConfig.infostream == null || CommonConfig.infostream.isEmpty()) {
			setVisibility(View.GONE);
			return;
		}
		int height = getResources().getDimensionPixelSize(R.dimen.infostream_height);
		// Rows are appended, so afterViews must run only once per card; calling it again would add
		// a second copy of every row.
		for (final InfoStream entry : CommonConfig.infostream) {
			TextView tv = (TextView) View.inflate(getContext(), R.layout.news_list_item_text, null);
			tv.setText(entry.getTitle());
			tv.setMinHeight(height);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(getContext(), AndroidAnnotationsUtil.buildRealClass(OpenWebPage.class));
					it.putExtra(OpenWebPage.Extra_WebUrl, entry.getLinkurl());
					getContext().startActivity(it);
				}
			});
			container.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * 0 not downloaded, 1 downloading (the downloader's temporary file is there), 2 downloaded.
	 */
	public static int getPackageDownloadStatus(Context context, String filename) {
		File dir = new File(AndroidUtil.getDownloadPath(context));
		// The temporary file is checked first, so a download in progress reports 1 even if a file
		// of the final name also exists.
		if (new File(dir, SiteFileFetch.tempFileName(filename)).exists()) {
			return 1;
		}
		return new File(dir, filename).exists() ? 2 : 0;
	}
}
