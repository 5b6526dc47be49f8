// Stand-in for MPAndroidChart v2's com.github.mikephil.charting.charts.Chart (not served here):
// holds what it is given and draws each value as a plain bar with its label, no animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    T data;
    String description;
    final Legend legend = new Legend();

    public Chart(Context context) {
        super(context);
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /**
     * Stored only: onDraw never draws it, whereas MPAndroidChart draws the description text on the
     * chart.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
    }

    public void highlightValues(Highlight[] highs) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data the view stays blank, while MPAndroidChart draws its no-data message
        // instead.
        if (data == null) return;
        DataSet<?> set = data.getDataSetByIndex(0);
        List<? extends Entry> vals = set.getYVals();
        float max = 1, h = getHeight() / Math.max(vals.size(), 1f);
        for (Entry e : vals) max = Math.max(max, e.getVal());
        Paint paint = new Paint();
        paint.setTextSize(Math.min(h / 2, 40));
        for (int i = 0; i < vals.size(); i++) {
            paint.setColor(set.getColor(i));
            canvas.drawRect(0, i * h, getWidth() * vals.get(i).getVal() / max, (i + 1) * h - 4, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(data.getXVals().get(vals.get(i).getXIndex()) + ": " + (long) vals.get(i).getVal(), 8, i * h + h / 2, paint);
        }
    }
}
