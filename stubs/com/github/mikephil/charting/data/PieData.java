// Stand-in for MPAndroidChart v2's com.github.mikephil.charting.data.PieData (see ChartData).
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, dataSet);
    }
}
