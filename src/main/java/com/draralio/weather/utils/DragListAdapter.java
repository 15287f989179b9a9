package com.draralio.weather.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.activities.CardSubscription;
import com.draralio.weather.widgets.ListDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscribed card ids as drag_list_item rows, in an order of its own that DragListView changes
 * while the user drags; getStringList gives that order.
 */
public class DragListAdapter extends ListDataAdapter<String> {

	private final Context context;

	public DragListAdapter(Context context, List<String> cardIds) {
		super(new ArrayList<String>(cardIds));
		this.context = context;
	}

	public List<String> getStringList() {
		return list;
	}

	/** Moves the row at from to to, the rows between shifting by one. */
	public void move(int from, int to) {
		list.add(to, list.remove(from));
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : View.inflate(context, R.layout.drag_list_item, null);
		CardSubscription.bindView(Integer.parseInt(getItem(position)), (ImageView) v.findViewById(R.id.drag_list_item_icon),
				(TextView) v.findViewById(R.id.drag_list_item_text));
		return v;
	}
}
