/*
 * A vertical LinearLayout whose first child is the header, pushed above the top by a negative top
 * margin; the second child is treated as the scrollable content. onInterceptTouchEvent takes over
 * a gesture once it moves down beyond the touch slop while the content cannot scroll up, and
 * onTouchEvent then moves the header by changing that margin. The refreshing flag blocks all touch
 * handling until the delayed task from finishRefresh clears it.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.utils.AndroidUtil;

/**
 * Pull to refresh: the refresh_top_item header sits above the content, hidden; pulling the content
 * down from its top shows it. Released past the header's height, the view refreshes and calls its
 * RefreshListener; the hint goes pull, release, refreshing, and finishRefresh hides the header
 * again a moment after the caller has set the result text.
 */
public class RefreshableView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	/**
	 * Milliseconds the header stays open after finishRefresh before it hides.
	 */
	private static final long DoneShowTime = 1000;
	private static final int HeaderHeightDp = 60;

	/**
	 * Always child 0; content added later starts at index 1.
	 */
	private final View header;
	private final TextView hint;
	private final int headerHeight;
	private final int touchSlop;
	private RefreshListener listener;
	private float downY;
	private boolean pulling;
	private boolean refreshing;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = inflate(context, R.layout.refresh_top_item, null);
		hint = (TextView) header.findViewById(R.id.refresh_hint);
		headerHeight = AndroidUtil.dp2px(context, HeaderHeightDp);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A negative margin equal to its height puts the header fully above the visible area.
		lp.topMargin = -headerHeight;
		addView(header, 0, lp);
	}

	public void setRefreshListener(RefreshListener listener) {
		this.listener = listener;
	}

	public TextView getRefreshTextView() {
		return hint;
	}

	/**
	 * The delay keeps whatever text was put on getRefreshTextView visible for DoneShowTime before
	 * the header hides.
	 */
	public void finishRefresh() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshing = false;
				setHeaderMargin(-headerHeight);
			}
		}, DoneShowTime);
	}

	private boolean contentAtTop() {
		// With no content child, the view counts as being at the top, so a pull can still start.
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (ev.getY() - downY > touchSlop && contentAtTop()) {
					pulling = true;
				}
				break;
			default:
				break;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE: {
				// Half the drag distance moves the header: a 200px drag with a 120px header gives
				// 100-120 = -20, still partly hidden, and the margin never goes below fully
				// hidden.
				int margin = Math.max(-headerHeight, (int) (ev.getY() - downY) / 2 - headerHeight);
				setHeaderMargin(margin);
				hint.setText(margin > 0 ? R.string.refresh_release_text : R.string.refresh_down_text);
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pulling = false;
				// A refresh starts only if the header was pulled wholly into view and a listener
				// is set; otherwise the header springs back.
				if (((LayoutParams) header.getLayoutParams()).topMargin > 0 && listener != null) {
					refreshing = true;
					setHeaderMargin(0);
					hint.setText(R.string.refresh_doing);
					// Until finishRefresh's task runs, refreshing stays true and every touch is
					// ignored.
					listener.onRefresh(this);
				} else {
					setHeaderMargin(-headerHeight);
				}
				return true;
			default:
				return super.onTouchEvent(ev);
		}
	}

	private void setHeaderMargin(int margin) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = margin;
		header.setLayoutParams(lp);
	}
}
