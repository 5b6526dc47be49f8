// Stand-in for MPAndroidChart v2's com.github.mikephil.charting.data.LineData (see ChartData).
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData extends ChartData<LineDataSet> {

    public LineData(List<String> xVals, LineDataSet dataSet) {
        super(xVals, dataSet);
    }
}
