/*
 * Shows one joke of CommonConfig.joke at a time, with index marking which; next steps through the
 * list and wraps to the start, and more opens CommonConfig.jokeUrl in OpenWebPage. When the list
 * is null or empty the container is hidden and next does nothing.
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
import com.draralio.weather.activities.OpenWebPage;
import com.draralio.weather.utils.AndroidAnnotationsUtil;
import com.draralio.weather.utils.CommonConfig;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 笑话卡片: one joke of CommonConfig.joke at a time; "next" shows the next, "more" the jokes page.
 */
@EViewGroup(R.layout.joke_card)
public class JokeCard extends LinearLayout implements AndroidAnnotationsUI {

	@ViewById(R.id.joke_container)
	LinearLayout container;
	@ViewById(R.id.joke_card_content)
	TextView content;

	/**
	 * Starts at 0, so afterViews shows the first joke.
	 */
	private int index;

	public JokeCard(Context context) {
		super(context);
	}

	public JokeCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@AfterViews
	public void afterViews() {
		if (CommonConfig.joke == null || CommonConfig.joke.isEmpty()) {
			container.setVisibility(View.GONE);
			return;
		}
		content.setText(CommonConfig.joke.get(index).getContent());
	}

	@Click(R.id.joke_card_next)
	public void next() {
		if (CommonConfig.joke != null && !CommonConfig.joke.isEmpty()) {
			// Modulo wraps past the end; with three jokes index goes 0, 1, 2, 0. Taking the
			// current size each time keeps index in range even if the list has changed size.
			index = (index + 1) % CommonConfig.joke.size();
			content.setText(CommonConfig.joke.get(index).getContent());
		}
	}

	@Click(R.id.joke_card_more)
	public void more() {
		Intent it = new Intent(getContext(), AndroidAnnotationsUtil.buildRealClass(OpenWebPage.class));
		it.putExtra(OpenWebPage.Extra_WebUrl, CommonConfig.jokeUrl);
		getContext().startActivity(it);
	}
}
