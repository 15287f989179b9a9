package com.draralio.weather.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.draralio.weather.R;

/**
 * One day's column of the temperature trend: the high and low lines through this day's values,
 * joined halfway to the neighbouring days', scaled between maxH at the top and maxL at the bottom.
 */
public class WeatherTemperatureTrend extends View {

	/** The highs and lows of all columns, and the highest high and lowest low among them. */
	public static class TemperatureTrendData {
		public int[] height;
		public int[] low;
		public int maxH;
		public int maxL;
	}

	private static final int TextSizeSp = 12;

	private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointOut = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointIn = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float outR;
	private final float inR;
	private TemperatureTrendData data;
	private int index;

	public WeatherTemperatureTrend(Context context) {
		this(context, null);
	}

	public WeatherTemperatureTrend(Context context, AttributeSet attrs) {
		super(context, attrs);
		line.setColor(getResources().getColor(R.color.weather_trend_line_color));
		line.setStrokeWidth(getResources().getDimension(R.dimen.weather_trend_line_width));
		pointOut.setColor(getResources().getColor(R.color.weather_trend_point_out));
		pointIn.setColor(getResources().getColor(R.color.weather_trend_point_in));
		text.setColor(getResources().getColor(R.color.weather_trend_text_color));
		text.setTextSize(getResources().getDisplayMetrics().scaledDensity * TextSizeSp);
		text.setTextAlign(Paint.Align.CENTER);
		outR = getResources().getDimension(R.dimen.weather_trend_point_out_r);
		inR = getResources().getDimension(R.dimen.weather_trend_point_in_r);
	}

	public void bindData(TemperatureTrendData data, int index) {
		this.data = data;
		this.index = index;
		invalidate();
	}

	/** The y of a temperature; the text above the highs and below the lows keeps its room. */
	float yOf(int t) {
		float top = text.getTextSize() + outR * 2;
		float bottom = getHeight() - text.getTextSize() - outR * 2;
		int span = data.maxH - data.maxL;
		return span <= 0 ? (top + bottom) / 2 : top + (bottom - top) * (data.maxH - t) / span;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || index >= data.height.length) {
			return;
		}
		drawLine(canvas, data.height, -text.getTextSize() / 2 - outR);
		drawLine(canvas, data.low, text.getTextSize() + outR);
	}

	private void drawLine(Canvas canvas, int[] values, float textOffset) {
		float w = getWidth();
		float cx = w / 2;
		float cy = yOf(values[index]);
		if (index > 0) {
			canvas.drawLine(0, (yOf(values[index - 1]) + cy) / 2, cx, cy, line);
		}
		if (index < values.length - 1) {
			canvas.drawLine(cx, cy, w, (yOf(values[index + 1]) + cy) / 2, line);
		}
		canvas.drawCircle(cx, cy, outR, pointOut);
		canvas.drawCircle(cx, cy, inR, pointIn);
		canvas.drawText(values[index] + "°", cx, cy + textOffset, text);
	}
}
