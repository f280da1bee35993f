// Stand-in for the MPAndroidChart PieData (not served here): the slice labels (x values) and the one data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieData {
	private final List<String> mXVals;
	private final PieDataSet mDataSet;
	private boolean mDrawValues = true;
	private float mValueTextSize = 13f;
	private int mValueTextColor = 0xFF000000;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		mXVals = xVals != null ? xVals : new ArrayList<String>();
		mDataSet = dataSet;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public PieDataSet getDataSet() {
		return mDataSet;
	}
}
