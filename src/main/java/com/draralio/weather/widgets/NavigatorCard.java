/*
 * Builds a grid of text links from CommonConfig.weblink inside the navigator_card layout, and
 * hides the whole container when there are no links. After view binding fills container and rows,
 * afterViews adds getWebLinkRow() horizontal rows of four equal-width cells. Cells past the end of
 * the list stay blank but still take their share of the width. Tapping a filled cell starts
 * OpenWebPage with that link's URL as an extra.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.AndroidAnnotationsUI;
import com.draralio.weather.R;
import com.draralio.weather.activities.OpenWebPage;
import com.draralio.weather.utils.AndroidAnnotationsUtil;
import com.draralio.weather.utils.CommonConfig;
import com.draralio.weather.utils.WebLinkClass;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 网址导航卡片: the links of CommonConfig.weblink in rows of four; a link opens its page.
 */
@EViewGroup(R.layout.navigator_card)
public class NavigatorCard extends LinearLayout implements AndroidAnnotationsUI {

	/**
	 * Bound by view id before afterViews runs; set to GONE when there is nothing to show.
	 */
	@ViewById(R.id.navigator_container)
	LinearLayout container;
	@ViewById(R.id.weblink_container)
	LinearLayout rows;

	public NavigatorCard(Context context) {
		super(context);
	}

	public NavigatorCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@AfterViews
	public void afterViews() {
		// A null list and an empty list both hide the card and add no rows.
		if (CommonConfig.weblink == null || CommonConfig.weblink.isEmpty()) {
			container.setVisibility(View.GONE);
			return;
		}
		int padding = getResources().getDimensionPixelSize(R.dimen.weblink_padding);
		for (int r = 0; r < CommonConfig.getWebLinkRow(); r++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int c = 0; c < 4; c++) {
				// Row-major index: row 1, column 2 gives 1*4+2 = 6, the seventh link.
				int i = r * 4 + c;
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(padding, padding, padding, padding);
				// Blank cells get no background or listener, so a short last row still lines up
				// with the full rows.
				if (i < CommonConfig.weblink.size()) {
					// Captured as final so each cell's listener opens its own link, not the last
					// one the loop reached.
					final WebLinkClass link = CommonConfig.weblink.get(i);
					tv.setText(link.getTitle());
					tv.setBackgroundResource(R.drawable.weblinkitem_shape);
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(getContext(), AndroidAnnotationsUtil.buildRealClass(OpenWebPage.class));
							it.putExtra(OpenWebPage.Extra_WebUrl, link.getLinkurl());
							getContext().startActivity(it);
						}
					});
				}
				// Width 0 with weight 1 splits the row into four equal cells, whatever the title
				// lengths.
				row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			rows.addView(row);
		}
	}
}
