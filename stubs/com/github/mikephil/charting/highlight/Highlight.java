// Stand-in for the MPAndroidChart Highlight (not served here): which x-index of which data set is selected.
package com.github.mikephil.charting.highlight;

public class Highlight {
	private final int mXIndex;
	private final int mDataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		mXIndex = xIndex;
		mDataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return mXIndex;
	}
}
