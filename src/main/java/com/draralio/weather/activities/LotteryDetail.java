/*
 * Lists lottery results using two intent extras: the lottery's string resource id, which also
 * becomes the title, and a state of 1 or 2. State 1 takes its data from the CommonConfig arrays
 * and state 2 from the LotteryCard arrays. The name id picks the 3D or SSQ data, and any other
 * non-zero id gets the DLT data. A missing name closes the screen at once.
 */
package com.draralio.weather.activities;

import android.widget.ListView;

import com.draralio.weather.R;
import com.draralio.weather.utils.CommonConfig;
import com.draralio.weather.utils.LotteryAdapter;
import com.draralio.weather.widgets.LotteryCard;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.lottery_detail)
public class LotteryDetail extends WithTitleActivity {

	@ViewById(R.id.lottery_detail)
	ListView list;

	private LotteryAdapter adapter;

	/**
	 * The value is a string resource id, not text; it is used both as the title and to choose the
	 * data.
	 */
	public static final String Extra_LotteryName = "lotteryname";
	/**
	 * 1 selects the CommonConfig data, and 2 selects the LotteryCard data.
	 */
	public static final String Extra_LotteryState = "lotterystate";
	@Override
	protected void onResume() {
		super.onResume();
	}

	@AfterViews
	protected void afterViews() {
		// Both extras default to 0 when absent.
		int name = getIntent().getIntExtra(Extra_LotteryName, 0);
		int lotterystate = getIntent().getIntExtra(Extra_LotteryState, 0);
		if (name != 0) {
			setTitle(name);
			if (name == R.string.lottery_3d) {
				if (lotterystate == 1) {
					adapter = new LotteryAdapter(this,
							CommonConfig.lottery3d, name);
				}
				if (lotterystate == 2) {
					adapter = new LotteryAdapter(this,
							LotteryCard.lotteryFc3d, name);
				}
				list.setAdapter(adapter);
			} else if (name == R.string.lottery_ssq) {
				if (lotterystate == 1) {
					adapter = new LotteryAdapter(this,
							CommonConfig.lotteryssq, name);
				}
				if (lotterystate == 2) {
					adapter = new LotteryAdapter(this,
							LotteryCard.lotterySsq, name);
				}
				list.setAdapter(adapter);
			} else {
				if (lotterystate == 1) {
					adapter = new LotteryAdapter(this,
							CommonConfig.lotterydlt, name);
				}
				if (lotterystate == 2) {
					adapter = new LotteryAdapter(this,
							LotteryCard.lotteryDlt, name);
				}
				list.setAdapter(adapter);
			}
		} else {
			// With no lottery named there is nothing to show.
			finish();
		}
	}
}
