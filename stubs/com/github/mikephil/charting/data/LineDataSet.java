// Stand-in for MPAndroidChart 3.0.x's LineDataSet (MPAndroidChart is not served here): each
// setter sets a field.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private final String label;
    private float lineWidth = 1f;
    private int color = Color.rgb(140, 234, 255);
    private boolean drawCircles = true;
    private float cubicIntensity = 0.2f;
    private boolean drawFilled;
    private int fillColor = Color.rgb(140, 234, 255);

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Line width in dp. */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** Line colour. */
    public void setColor(int color) {
        this.color = color;
    }

    /** Draw a circle at each point. */
    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    /** Cubic intensity. */
    public void setCubicIntensity(float intensity) {
        cubicIntensity = intensity;
    }

    /** Fill the area under the line. */
    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    /** Fill colour. */
    public void setFillColor(int color) {
        fillColor = color;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }
}
