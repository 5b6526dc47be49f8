// Stand-in for MPAndroidChart v2's com.github.mikephil.charting.data.ChartData: the x labels and
// the one data set the app gives.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData<T extends DataSet<?>> {
    final List<String> xVals;
    final List<T> dataSets;

    public ChartData(List<String> xVals, T dataSet) {
        this.xVals = xVals;
        this.dataSets = java.util.Collections.singletonList(dataSet);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public T getDataSetByIndex(int index) {
        // An out-of-range index throws here; MPAndroidChart returns null.
        return dataSets.get(index);
    }
}
