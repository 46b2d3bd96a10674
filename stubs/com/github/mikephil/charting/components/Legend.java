// Stand-in for MPAndroidChart 3.0.x's Legend (MPAndroidChart is not served here): each setter
// sets a field.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        CIRCLE
    }

    private LegendForm form;
    private float formSize;
    private int textColor;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    /** Form size. */
    public void setFormSize(float size) {
        formSize = size;
    }

    /** Text colour. */
    public void setTextColor(int color) {
        textColor = color;
    }
}
