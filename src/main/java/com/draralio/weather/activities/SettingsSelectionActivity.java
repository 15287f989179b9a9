/*
 * Shows a list of strings passed in the launching intent as tappable rows and returns the tapped
 * row's position and text to the caller. populateItems builds one TextView per string, tags it
 * with its index and sends its clicks to onClick. onClick puts EXTRA_INDEX and EXTRA_TEXT into a
 * RESULT_OK result and then finishes. The background and the cancel button finish without setting
 * a result, so the caller gets the default cancelled result.
 */
package com.draralio.weather.activities;

import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralio.weather.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.settings_selection)
public class SettingsSelectionActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Keys shared with callers: EXTRA_ITEMS is read on entry, and the other two are written into
	 * the result.
	 */
	public final static String EXTRA_ITEMS = "SelectionItems";
	public final static String EXTRA_INDEX = "SelectionIndex";
	public final static String EXTRA_TEXT = "SelectionText";

	@ViewById(R.id.selection_cancel)
	Button cancelButton;
	@ViewById(R.id.selection_list)
	ViewGroup listContainer;

	@AfterViews
	public void populateItems() {
		Intent intent = getIntent();
		// The caller must supply EXTRA_ITEMS, because its length is read directly on the next
		// line.
		String[] items = intent.getStringArrayExtra(EXTRA_ITEMS);
		final int length = items.length;

		final int textColor = getResources().getColor(R.color.selection_text_color);
		final int textSize = getResources().getDimensionPixelSize(R.dimen.selection_text_size);
		final int padding = getResources().getDimensionPixelSize(R.dimen.selection_btn_padding);
		final int margin = getResources().getDimensionPixelSize(R.dimen.selection_item_margin);

		for (int i = 0; i < length; i++) {
			TextView btn = new TextView(this);
			btn.setOnClickListener(this);
			// The tag holds the row's index, so onClick can report the position without searching
			// the container.
			btn.setTag(i);
			btn.setGravity(Gravity.CENTER_HORIZONTAL);
			btn.setText(items[i]);
			btn.setTextColor(textColor);
			// Pixel units are used because getDimensionPixelSize has already converted the
			// dimension to pixels.
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			btn.setPadding(0, padding, 0, padding);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Backgrounds follow position. With three items, row 0 gets the top background, row 1
			// the middle one and row 2 the bottom one, and only row 2 has no bottom margin. With a
			// single item this first branch wins.
			if (i == 0) {
				btn.setBackgroundResource(R.drawable.selection_item_top_bg);
				params.bottomMargin = margin;
			} else if (i == length - 1) {
				btn.setBackgroundResource(R.drawable.selection_item_bottom_bg);
			} else {
				btn.setBackgroundResource(R.drawable.selection_item_mid_bg);
				params.bottomMargin = margin;
			}
			btn.setLayoutParams(params);
			listContainer.addView(btn);
		}
	}

	@Click({ R.id.selection_bg, R.id.selection_cancel })
	public void dismiss() {
		finish();
	}

	@Override
	public void onClick(View v) {
		TextView txt = (TextView) v;
		// The Integer was boxed from the loop index by setTag, and it is the value put into the
		// result.
		Integer index = (Integer) v.getTag();
		Intent data = new Intent();
		data.putExtra(EXTRA_INDEX, index);
		data.putExtra(EXTRA_TEXT, txt.getText().toString());
		setResult(RESULT_OK, data);
		dismiss();
	}

}
