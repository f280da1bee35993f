// Stand-in for the MPAndroidChart PieDataSet (not served here): the slice entries, a label and the slice colours (cycled).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
	private final List<Entry> mEntries;
	private final String mLabel;
	private final List<Integer> mColors = new ArrayList<Integer>();
	private float mSliceSpace;
	private float mSelectionShift;

	public PieDataSet(List<Entry> entries, String label) {
		mEntries = entries != null ? entries : new ArrayList<Entry>();
		mLabel = label;
	}

	public void setSliceSpace(float space) {
		mSliceSpace = space;
	}

	public void setSelectionShift(float shift) {
		mSelectionShift = shift;
	}

	public void setColors(List<Integer> colors) {
		mColors.clear();
		if (colors != null)
			mColors.addAll(colors);
	}

	public List<Entry> getEntries() {
		return mEntries;
	}

	public float getSelectionShift() {
		return mSelectionShift;
	}

	/** Colour of slice i, cycling through the colours; a grey if none were set. */
	public int getColor(int i) {
		if (mColors.isEmpty())
			return 0xFF8C8C8C;
		return mColors.get(i % mColors.size());
	}
}
