// Stand-in for MPAndroidChart v2's com.github.mikephil.charting.data.DataSet (with BaseDataSet's
// colour and value-text setters): holds the entries, the label and the colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {
    final List<T> yVals;
    final String label;
    List<Integer> colors;
    float valueTextSize;
    int valueTextColor;

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors == null || colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    /**
     * Stored only: onDraw draws labels in black at its own size, not with these values.
     */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }
}
