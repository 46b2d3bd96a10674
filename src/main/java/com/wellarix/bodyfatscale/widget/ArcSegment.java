/*
 * Immutable value for one highlighted piece of ArcChartView's arc, holding absolute start and
 * sweep angles and an ARGB color; onDraw reads these to stroke the piece and to place the labels
 * paired with it.
 */
package com.wellarix.bodyfatscale.widget;

/**
 * 弧形图上的一段高亮：起始角度、扫过角度（度，画布坐标：0 度在右侧，顺时针）和颜色
 */
public class ArcSegment {

    private final float startAngle;
    private final float sweepAngle;
    private final int color;

    public ArcSegment(float startAngle, float sweepAngle, int color) {
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.color = color;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public int getColor() {
        return color;
    }
}
