package com.draralio.weather.widgets;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list that the caller keeps and changes; subclasses give getView.
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {

	protected List<T> list;

	public ListDataAdapter(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
