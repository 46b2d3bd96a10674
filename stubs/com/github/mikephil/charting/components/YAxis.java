// Stand-in for MPAndroidChart 3.0.x's YAxis (MPAndroidChart is not served here).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean enabled = true;

    /** Enables or disables the axis. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
