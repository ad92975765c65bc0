package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.XLabels;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Stand-in for MPAndroidChart's LineChart: a view that draws each data set of its LineData as a
 * line through its entries, in the set's colour and width, with a circle on each entry, over
 * the x labels, with the values (and unit) on the left, the sets' labels as a legend and the
 * description below. animateX draws the lines from left to right over the given time. A tap
 * reports the nearest entry within a finger's reach to the listener, or that none was hit.
 */
public class LineChart extends View {

	private final XLabels xLabels = new XLabels();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dp;
	private LineData data;
	private String unit = "";
	private String description = "";
	private float phaseX = 1f;
	private OnChartValueSelectedListener listener;
	// the area the lines are drawn in, and the values at its bottom and top
	private float left, top, right, bottom, yMin, yMax;
	private float widest;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = getResources().getDisplayMetrics().density;
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setUnit(String unit) {
		this.unit = unit;
		invalidate();
	}

	public void setDescription(String description) {
		this.description = description;
		invalidate();
	}

	public XLabels getXLabels() {
		return xLabels;
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		this.listener = listener;
	}

	public String getXValue(int index) {
		return data.getXVals().get(index);
	}

	public void animateX(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null) {
			return;
		}
		measureArea();
		float line = paint.getFontSpacing();
		float pad = 12 * dp;

		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(dp / 2);
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= 4; i++) {
			float val = yMin + (yMax - yMin) * i / 4;
			canvas.drawLine(left, yPos(val), right, yPos(val), paint);
			canvas.drawText(valueLabel(val), left - 4 * dp, yPos(val) + paint.getTextSize() / 3, paint);
		}

		// every label gets its width plus the space between labels; those that would crowd are left out
		ArrayList<String> xVals = data.getXVals();
		int n = xVals.size();
		float step = n < 2 ? right - left : (right - left) / (n - 1);
		int every = Math.max(1, (int) Math.ceil((widest + xLabels.getSpaceBetweenLabels() * paint.measureText("w")) / step));
		float labelY = xLabels.getPosition() == XLabels.XLabelPosition.BOTTOM ? bottom + line - paint.descent() : top - pad / 2;
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < n; i += every) {
			canvas.drawText(xVals.get(i), xPos(i) + (xLabels.isCenterXLabelText() ? step / 2 : 0), labelY, paint);
		}

		// the lines, up to the x the animation has reached, then the circles over them
		for (LineDataSet set : data.getDataSets()) {
			paint.setColor(set.getColor());
			paint.setStrokeWidth(set.getLineWidth() * dp);
			Entry previous = null;
			for (Entry e : set.getEntries()) {
				if (e.getXIndex() > phaseX * (n - 1)) {
					break;
				}
				if (previous != null) {
					canvas.drawLine(xPos(previous.getXIndex()), yPos(previous.getVal()), xPos(e.getXIndex()), yPos(e.getVal()), paint);
				}
				previous = e;
			}
			paint.setColor(set.getCircleColor());
			for (Entry e : set.getEntries()) {
				if (e.getXIndex() > phaseX * (n - 1)) {
					break;
				}
				canvas.drawCircle(xPos(e.getXIndex()), yPos(e.getVal()), set.getCircleSize() * dp, paint);
			}
		}

		// legend: a square in each line's colour with its label; the description on the right
		float x = left;
		float y = getHeight() - pad - paint.descent();
		float square = paint.getTextSize() * 0.8f;
		paint.setTextAlign(Paint.Align.LEFT);
		for (LineDataSet set : data.getDataSets()) {
			paint.setColor(set.getColor());
			canvas.drawRect(x, y - square, x + square, y, paint);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(set.getLabel(), x + square + 4 * dp, y, paint);
			x += square + paint.measureText(set.getLabel()) + 16 * dp;
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(description, right, y, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && data != null && listener != null) {
			measureArea();
			Entry hit = null;
			int hitSet = -1;
			float nearest = 24 * dp;
			for (int i = 0; i < data.getDataSets().size(); i++) {
				for (Entry e : data.getDataSets().get(i).getEntries()) {
					float distance = (float) Math.hypot(xPos(e.getXIndex()) - event.getX(), yPos(e.getVal()) - event.getY());
					if (distance < nearest) {
						nearest = distance;
						hit = e;
						hitSet = i;
					}
				}
			}
			if (hit != null) {
				listener.onValueSelected(hit, hitSet);
			} else {
				listener.onNothingSelected();
			}
		}
		return true;
	}

	/**
	 * The value range (from 0, or below where values are), the widest x label and the area left
	 * for the lines, with room for the value labels and half an x label at either side.
	 */
	private void measureArea() {
		yMin = 0;
		yMax = 0;
		for (LineDataSet set : data.getDataSets()) {
			for (Entry e : set.getEntries()) {
				yMin = Math.min(yMin, e.getVal());
				yMax = Math.max(yMax, e.getVal());
			}
		}
		if (yMax == yMin) {
			yMax = yMin + 1;
		}
		float line = paint.getFontSpacing();
		float pad = 12 * dp;
		boolean labelsAtBottom = xLabels.getPosition() == XLabels.XLabelPosition.BOTTOM;
		widest = 0;
		for (String x : data.getXVals()) {
			widest = Math.max(widest, paint.measureText(x));
		}
		left = Math.max(Math.max(paint.measureText(valueLabel(yMax)), paint.measureText(valueLabel(yMin))) + pad, widest / 2);
		right = getWidth() - Math.max(pad, widest / 2);
		top = pad + (labelsAtBottom ? 0 : line);
		bottom = getHeight() - pad - line - (labelsAtBottom ? line : 0);
	}

	private float xPos(int xIndex) {
		int n = data.getXVals().size();
		return n < 2 ? (left + right) / 2 : left + (right - left) * xIndex / (n - 1);
	}

	private float yPos(float val) {
		return bottom - (bottom - top) * (val - yMin) / (yMax - yMin);
	}

	private String valueLabel(float val) {
		return new DecimalFormat("#.#").format(val) + unit;
	}
}
