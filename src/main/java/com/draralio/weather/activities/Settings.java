/*
 * Shows the app's edition on the settings screen and, from the my-order row, opens
 * CardSubscription; the layout binding and click wiring that call these two methods live in
 * Settings_.
 */
package com.draralio.weather.activities;

import android.content.Intent;
import android.widget.TextView;

import com.draralio.weather.Env;
import com.draralio.weather.R;
import com.draralio.weather.utils.AndroidAnnotationsUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 设置: shows the version and opens the card subscription screen.
 */
@EActivity(R.layout.settings)
public class Settings extends WithTitleActivity {

	@ViewById(R.id.settings_version_value)
	TextView version;

	@AfterViews
	protected void afterViews() {
		setTitle(R.string.settings_title);
		// Env.editionId is shown as is here, while the start screen shows it with a V in front.
		version.setText(Env.editionId);
	}

	@Click(R.id.settings_item_my_order)
	public void openMyOrder() {
		Intent it = new Intent();
		// The target is named by the class name AndroidAnnotationsUtil builds from
		// CardSubscription, not by the class object itself.
		it.setClassName(this, AndroidAnnotationsUtil.buildRealClassName(CardSubscription.class));
		startActivity(it);
	}
}
