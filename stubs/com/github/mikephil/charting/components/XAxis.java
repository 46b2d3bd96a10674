// Stand-in for MPAndroidChart 3.0.x's XAxis (MPAndroidChart is not served here): each setter sets
// a field.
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
    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    /** Y offset of the labels. */
    public void setYOffset(float offset) {
        yOffset = offset;
    }

    /** Axis line width. */
    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    /** Draw the axis line. */
    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    /** Label text size. */
    public void setTextSize(float size) {
        textSize = size;
    }

    /** Label count. */
    public void setLabelCount(int count) {
        labelCount = count;
    }

    /** Axis line colour. */
    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }
}
