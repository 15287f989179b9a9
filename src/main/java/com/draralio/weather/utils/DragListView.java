/*
 * Lets the user reorder rows by dragging: a press over a row claims the gesture, and each move
 * onto another row shifts the pressed row there through DragListAdapter.move. dragPosition holds
 * the dragged row between events and goes back to INVALID_POSITION when the gesture ends.
 */
package com.draralio.weather.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows the user drags to reorder: a row pressed and moved over another takes its
 * place, through the DragListAdapter.
 */
public class DragListView extends ListView {

	private int dragPosition = INVALID_POSITION;

	public DragListView(Context context) {
		super(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			dragPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Claiming a press on a row routes the rest of the gesture to onTouchEvent; a press
			// between rows is left to the list.
			return dragPosition != INVALID_POSITION;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION || !(getAdapter() instanceof DragListAdapter)) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dragPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
				return true;
			case MotionEvent.ACTION_MOVE:
				int over = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (over != INVALID_POSITION && over != dragPosition) {
					((DragListAdapter) getAdapter()).move(dragPosition, over);
					// Following the row to its new place chains the moves: dragging row 1 down
					// over rows 2 and 3 calls move(1, 2) then move(2, 3).
					dragPosition = over;
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragPosition = INVALID_POSITION;
				return true;
			default:
				return true;
		}
	}
}
