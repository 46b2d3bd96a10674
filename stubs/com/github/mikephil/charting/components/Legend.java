// Stand-in for MPAndroidChart 3.0.x's Legend (MPAndroidChart is not served here), with the
// obfuscated member names its caller uses; each sets a field.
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
    public void a(float size) {
        formSize = size;
    }

    /** Text colour. */
    public void e(int color) {
        textColor = color;
    }
}
