// Stand-in for MPAndroidChart 3.0.x's XAxis (MPAndroidChart is not served here), with the
// obfuscated member names its caller uses; each sets a field.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private float yOffset;
    private float axisLineWidth;
    private float textSize;
    private int labelCount;
    private int axisLineColor;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** Draw grid lines. */
    public void a(boolean enabled) {
        drawGridLines = enabled;
    }

    /** Y offset of the labels. */
    public void a(float offset) {
        yOffset = offset;
    }

    /** Axis line width. */
    public void h(float width) {
        axisLineWidth = width;
    }

    /** Draw the axis line. */
    public void h(boolean enabled) {
        drawAxisLine = enabled;
    }

    /** Label text size. */
    public void l(float size) {
        textSize = size;
    }

    /** Label count. */
    public void c(int count) {
        labelCount = count;
    }

    /** Axis line colour. */
    public void b(int color) {
        axisLineColor = color;
    }
}
