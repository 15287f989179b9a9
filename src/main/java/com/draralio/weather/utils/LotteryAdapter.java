/*
 * Binds draw records to one of three row layouts, picked once in the constructor from the lottery
 * name resource. Each row shows the issue number, the draw date formatted from the
 * epoch-millisecond opentime, and the numbers of opencode spread over the ball TextViews in order.
 */
package com.draralio.weather.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draralio.weather.R;
import com.draralio.weather.widgets.ListDataAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row per draw in the lottery's row layout: the issue, the date and the balls of its opencode.
 */
public class LotteryAdapter extends ListDataAdapter<Lottery> {

	/**
	 * Ball view ids in display order: three for 3d, seven each for ssq and dlt.
	 */
	private static final int[] Balls3d = { R.id.list_item_3d_ball_1, R.id.list_item_3d_ball_2, R.id.list_item_3d_ball_3 };
	private static final int[] BallsSsq = { R.id.list_item_ssq_ball_1, R.id.list_item_ssq_ball_2, R.id.list_item_ssq_ball_3,
			R.id.list_item_ssq_ball_4, R.id.list_item_ssq_ball_5, R.id.list_item_ssq_ball_6, R.id.list_item_ssq_ball_7 };
	private static final int[] BallsDlt = { R.id.list_item_dlt_ball_1, R.id.list_item_dlt_ball_2, R.id.list_item_dlt_ball_3,
			R.id.list_item_dlt_ball_4, R.id.list_item_dlt_ball_5, R.id.list_item_dlt_ball_6, R.id.list_item_dlt_ball_7 };

	private final Context context;
	private final int layout;
	private final int expectId;
	private final int opentimeId;
	private final int[] balls;

	/** nameResId is lottery_3d, lottery_ssq or lottery_dlt (any other is dlt), as LotteryDetail passes it. */
	public LotteryAdapter(Context context, List<Lottery> list, int nameResId) {
		super(list);
		this.context = context;
		if (nameResId == R.string.lottery_3d) {
			layout = R.layout.lottery_3d_list_item;
			expectId = R.id.list_item_3d_expect;
			opentimeId = R.id.list_item_3d_opentime;
			balls = Balls3d;
		} else if (nameResId == R.string.lottery_ssq) {
			layout = R.layout.lottery_ssq_list_item;
			expectId = R.id.list_item_ssq_expect;
			opentimeId = R.id.list_item_ssq_opentime;
			balls = BallsSsq;
		} else {
			layout = R.layout.lottery_dlt_list_item;
			expectId = R.id.list_item_dlt_expect;
			opentimeId = R.id.list_item_dlt_opentime;
			balls = BallsDlt;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : View.inflate(context, layout, null);
		Lottery lottery = getItem(position);
		((TextView) v.findViewById(expectId)).setText(lottery.getExpect());
		// opentime must be a numeric millisecond string; anything else makes Long.parseLong throw
		// and the row fails to bind.
		String date = new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(new Date(Long.parseLong(lottery.getOpentime())));
		((TextView) v.findViewById(opentimeId)).setText("开奖日期：" + date);
		// Commas and plus signs both split, so a code like "01,02,03,04,05,06+07" gives seven
		// entries, the number after the plus landing in the seventh ball.
		String[] codes = lottery.getOpencode().split("\\,|\\+");
		// Stops at whichever runs out first; balls left over keep whatever text a recycled row
		// view already had.
		for (int i = 0; i < balls.length && i < codes.length; i++) {
			((TextView) v.findViewById(balls[i])).setText(codes[i]);
		}
		return v;
	}
}
