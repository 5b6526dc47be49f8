// Stand-in for MPAndroidChart v2's com.github.mikephil.charting.data.PieDataSet (see DataSet).
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    float sliceSpace;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * Stored only; no slices are drawn.
     */
    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }
}
