// Stand-in for MPAndroidChart v2's com.github.mikephil.charting.charts.LineChart (see Chart).
package com.github.mikephil.charting.charts;

import android.content.Context;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends Chart<LineData> {
    boolean pinchZoom;

    public LineChart(Context context) {
        super(context);
    }

    /**
     * Stored only; no zoom gesture is handled.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }
}
