// Stand-in for MPAndroidChart v2's com.github.mikephil.charting.charts.PieChart (see Chart).
package com.github.mikephil.charting.charts;

import android.content.Context;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    float holeRadius;
    boolean rotationEnabled;

    public PieChart(Context context) {
        super(context);
    }

    /**
     * Ignored, like rotation below: onDraw draws bars.
     */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }
}
