// Stand-in for MPAndroidChart v2's com.github.mikephil.charting.highlight.Highlight: the type of
// Chart.highlightValues(Highlight[]); nothing is highlighted.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
