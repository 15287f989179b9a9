/*
 * Title bar with a title, a back button and an image container. After inflation, afterViews moves
 * the extra children into the container. A back click is passed to a GoBackHandler when one is
 * set.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.titlebar)
public class TitleBar extends FrameLayout {

	private GoBackHandler backHandler;

	private Logger logger = Logger.getLogger(TitleBar.class);

	@ViewById(R.id.titlebar_title)
	TextView title;

	@ViewById(R.id.titlebar_imgs)
	LinearLayout imgContainer;

	public TitleBar(Context context) {
		super(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@AfterViews
	public void afterViews(){
		// Move every child declared in XML, except the inflated root, into the image container
		int n = getChildCount();
		// Children are collected first and removed afterwards, because removing inside the index
		// loop would shift the later children and skip some.
		List<View> views = new ArrayList<View>(5);
		for(int i = 0; i < n; i++){
			View v = getChildAt(i);
			logger.info("View:%s", v);
			if(v.getId() != R.id.titlebar_root) {
				views.add(v);
			}
		}

		for(View v : views){
			removeView(v);
		}

		// They are added back in the order collected, so their XML order is kept inside
		// imgContainer.
		for (View v : views){
			imgContainer.addView(v);
		}
	}

	@Click(R.id.titlebar_back)
	public void goBack(){
		// With no handler set, the click is ignored.
		if(backHandler != null){
			backHandler.goBack();
		}
	}


	public interface GoBackHandler {
		void goBack();
	}

}
