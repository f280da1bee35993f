// Stand-in for the MPAndroidChart Legend (not served here): position, entry spacing and text style of the legend drawn below the pie.
package com.github.mikephil.charting.components;

public class Legend {
	public enum LegendPosition {
		BELOW_CHART_CENTER
	}

	private LegendPosition mPosition = LegendPosition.BELOW_CHART_CENTER;
	private float mXEntrySpace = 6f;
	private float mYEntrySpace = 0f;
	private int mTextColor = 0xFF000000;
	private float mTextSize = 10f;

	public void setPosition(LegendPosition position) {
		mPosition = position;
	}

	public void setXEntrySpace(float space) {
		mXEntrySpace = space;
	}

	public void setYEntrySpace(float space) {
		mYEntrySpace = space;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	public float getXEntrySpace() {
		return mXEntrySpace;
	}

	public float getYEntrySpace() {
		return mYEntrySpace;
	}

	public int getTextColor() {
		return mTextColor;
	}

	public float getTextSize() {
		return mTextSize;
	}
}
