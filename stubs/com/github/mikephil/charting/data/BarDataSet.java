// Stand-in for MPAndroidChart v2's com.github.mikephil.charting.data.BarDataSet (see DataSet).
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
