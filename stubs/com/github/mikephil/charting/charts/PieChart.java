// Stand-in for the MPAndroidChart PieChart (not served here): draws the slices in the data set's colours with their labels,
// the hole, the centre text and a legend below; a tap on a slice calls onValueSelected with that slice's Entry.
// Geometry: m = min(w, h), radius r = 0.38 * m, centre (w / 2, h / 2 - 0.08 * m), hole radius r * holeRadius / 100.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {
	private PieData mData;
	private final Legend mLegend = new Legend();
	private OnChartValueSelectedListener mListener;
	private Highlight[] mHighlights;
	private boolean mDrawHole = true;
	private float mHoleRadius = 50f;
	private int mHoleColor = 0xFFFFFFFF;
	private float mTransparentCircleRadius = 55f;
	private String mCenterText;
	private float mCenterTextSize = 12f;
	private float mRotationAngle = 270f;
	private boolean mRotationEnabled = true;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public PieChart(Context context) {
		super(context);
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setHoleRadius(float percent) {
		mHoleRadius = percent;
	}

	public void setHoleColor(int color) {
		mHoleColor = color;
	}

	public void setTransparentCircleRadius(float percent) {
		mTransparentCircleRadius = percent;
	}

	public void setCenterText(String text) {
		mCenterText = text;
	}

	public String getCenterText() {
		return mCenterText;
	}

	public void setCenterTextSize(float size) {
		mCenterTextSize = size;
	}

	public void setRotationAngle(float degrees) {
		mRotationAngle = degrees;
	}

	/**
	 * This stub only stores the flag and nothing reads it, whereas in MPAndroidChart it decides
	 * whether touch can turn the chart.
	 */
	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		mListener = listener;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setData(PieData data) {
		mData = data;
		mHighlights = null;
		invalidate();
	}

	public PieData getData() {
		return mData;
	}

	public void highlightValues(Highlight[] highlights) {
		mHighlights = highlights;
		invalidate();
	}

	private float density() {
		return getResources().getDisplayMetrics().density;
	}

	private List<Entry> entries() {
		if (mData == null || mData.getDataSet() == null)
			return null;
		return mData.getDataSet().getEntries();
	}

	private float total(List<Entry> entries) {
		float sum = 0f;
		for (int i = 0; i < entries.size(); i++)
			sum += Math.max(0f, entries.get(i).getVal());
		return sum;
	}

	private boolean isHighlighted(Entry e) {
		if (mHighlights == null)
			return false;
		for (int i = 0; i < mHighlights.length; i++)
			if (mHighlights[i] != null && mHighlights[i].getXIndex() == e.getXIndex())
				return true;
		return false;
	}

	/** Draws the lines of text centred (as a block) on (x, y). */
	private void drawLines(Canvas canvas, String text, float x, float y) {
		String[] lines = text.split("\n");
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float lineH = fm.descent - fm.ascent;
		float top = y - lineH * lines.length / 2f;
		for (int i = 0; i < lines.length; i++)
			canvas.drawText(lines[i].trim(), x, top + lineH * i - fm.ascent, mPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float d = density();
		float w = getWidth(), h = getHeight();
		List<Entry> entries = entries();
		float sum = entries == null ? 0f : total(entries);
		mPaint.setTextAlign(Paint.Align.CENTER);
		if (sum <= 0f) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xFF333333);
			mPaint.setTextSize(12f * d);
			canvas.drawText("No chart data", w / 2f, h / 2f, mPaint);
			return;
		}
		PieDataSet set = mData.getDataSet();
		List<String> xVals = mData.getXVals();
		float m = Math.min(w, h);
		float r = 0.38f * m;
		float cx = w / 2f, cy = h / 2f - 0.08f * m;
		float holeR = mDrawHole ? r * mHoleRadius / 100f : 0f;

		// slices
		mPaint.setStyle(Paint.Style.FILL);
		float angle = mRotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = 360f * Math.max(0f, e.getVal()) / sum;
			float rr = isHighlighted(e) ? r + set.getSelectionShift() * d : r;
			mRect.set(cx - rr, cy - rr, cx + rr, cy + rr);
			mPaint.setColor(set.getColor(i));
			canvas.drawArc(mRect, angle, sweep, true, mPaint);
			angle += sweep;
		}

		// hole and transparent circle
		if (mDrawHole) {
			float tr = r * mTransparentCircleRadius / 100f;
			if (tr > holeR) {
				mPaint.setColor(0x64FFFFFF);
				canvas.drawCircle(cx, cy, tr, mPaint);
			}
			mPaint.setColor(mHoleColor);
			canvas.drawCircle(cx, cy, holeR, mPaint);
		}

		// slice labels at mid-angle
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setTextSize(12f * d);
		float labelR = mDrawHole ? (r + holeR) / 2f : r * 0.6f;
		angle = mRotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = 360f * Math.max(0f, e.getVal()) / sum;
			int xi = e.getXIndex();
			if (sweep > 0f && xi >= 0 && xi < xVals.size() && xVals.get(xi) != null) {
				double mid = Math.toRadians(angle + sweep / 2f);
				drawLines(canvas, xVals.get(xi), cx + labelR * (float) Math.cos(mid),
						cy + labelR * (float) Math.sin(mid));
			}
			angle += sweep;
		}

		// centre text
		if (mCenterText != null && mCenterText.length() > 0) {
			mPaint.setColor(0xFF333333);
			mPaint.setTextSize(mCenterTextSize * d);
			drawLines(canvas, mCenterText, cx, cy);
		}

		drawLegend(canvas, entries, xVals, set, cy + r + 0.04f * m, w, d);
	}

	private void drawLegend(Canvas canvas, List<Entry> entries, List<String> xVals, PieDataSet set,
			float top, float w, float d) {
		float ts = mLegend.getTextSize() * d;
		float xSpace = mLegend.getXEntrySpace() * d;
		float rowH = ts + mLegend.getYEntrySpace() * d;
		mPaint.setTextSize(ts);
		mPaint.setTextAlign(Paint.Align.LEFT);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		int n = entries.size();
		String[] labels = new String[n];
		float[] widths = new float[n];
		for (int i = 0; i < n; i++) {
			int xi = entries.get(i).getXIndex();
			String s = xi >= 0 && xi < xVals.size() && xVals.get(xi) != null ? xVals.get(xi) : "";
			labels[i] = s.replace('\n', ' ');
			widths[i] = ts * 1.5f + mPaint.measureText(labels[i]);
		}
		int start = 0;
		float y = top;
		while (start < n) {
			// fit as many entries as the width allows in this row (at least one)
			int end = start + 1;
			float rowW = widths[start];
			while (end < n && rowW + xSpace + widths[end] <= w) {
				rowW += xSpace + widths[end];
				end++;
			}
			float x = (w - rowW) / 2f;
			for (int i = start; i < end; i++) {
				mPaint.setColor(set.getColor(i));
				canvas.drawRect(x, y + ts * 0.15f, x + ts * 0.85f, y + ts, mPaint);
				mPaint.setColor(mLegend.getTextColor());
				canvas.drawText(labels[i], x + ts * 1.5f, y + (ts - (fm.ascent + fm.descent)) / 2f, mPaint);
				x += widths[i] + xSpace;
			}
			y += rowH;
			start = end;
		}
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Only the point where the finger lifts decides the slice, and dragging never turns the chart,
	 * unlike MPAndroidChart, which rotates the pie on drag while rotation is enabled, as it is by
	 * default.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			return true;
		if (action != MotionEvent.ACTION_UP)
			return super.onTouchEvent(event);
		performClick();
		Entry hit = entryAt(event.getX(), event.getY());
		if (hit == null) {
			highlightValues(null);
			if (mListener != null)
				mListener.onNothingSelected();
		} else {
			Highlight h = new Highlight(hit.getXIndex(), 0);
			highlightValues(new Highlight[] { h });
			if (mListener != null)
				mListener.onValueSelected(hit, 0, h);
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/** The entry whose slice contains (x, y), or null if outside the ring. */
	private Entry entryAt(float x, float y) {
		List<Entry> entries = entries();
		float sum = entries == null ? 0f : total(entries);
		if (sum <= 0f)
			return null;
		float w = getWidth(), h = getHeight();
		float m = Math.min(w, h);
		float r = 0.38f * m;
		float dx = x - w / 2f, dy = y - (h / 2f - 0.08f * m);
		double dist = Math.sqrt(dx * dx + dy * dy);
		float holeR = mDrawHole ? r * mHoleRadius / 100f : 0f;
		if (dist > r || dist < holeR)
			return null;
		double a = Math.toDegrees(Math.atan2(dy, dx));
		double rel = ((a - mRotationAngle) % 360.0 + 360.0) % 360.0;
		float acc = 0f;
		Entry last = null;
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = 360f * Math.max(0f, e.getVal()) / sum;
			if (sweep <= 0f)
				continue;
			last = e;
			acc += sweep;
			if (rel < acc)
				return e;
		}
		return last;
	}
}
