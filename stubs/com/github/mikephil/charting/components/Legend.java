// Stand-in for MPAndroidChart v2's com.github.mikephil.charting.components.Legend: only its switch.
package com.github.mikephil.charting.components;

public class Legend {
    boolean enabled = true;

    public void setEnabled(boolean enabled) {
        // Stored only; no legend is ever drawn.
        this.enabled = enabled;
    }
}
