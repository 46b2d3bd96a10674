// Stand-in for MPAndroidChart 3.0.x's YAxis (MPAndroidChart is not served here), with the
// obfuscated member name its caller uses.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean enabled = true;

    /** Enables or disables the axis. */
    public void g(boolean enabled) {
        this.enabled = enabled;
    }
}
