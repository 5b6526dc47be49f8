// Stand-in for MPAndroidChart v2's com.github.mikephil.charting.data.LineDataSet (see DataSet).
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    float circleSize, lineWidth;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * Stored only, like width; no lines drawn.
     */
    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
