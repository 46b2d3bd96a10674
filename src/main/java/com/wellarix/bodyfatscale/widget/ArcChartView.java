/*
 * Gauge view drawn entirely from its fields on each onDraw. It draws a background arc stroke, then
 * each ArcSegment stroked on the same circle, then labels at segment ends inside the arc and at
 * segment midpoints outside it, a dot placed by realTimeValue over maxValue, and the value as text
 * in the center. Every setter stores its value and calls invalidate. Labels pair with segments by
 * index, and one Paint is restyled step by step, so the order of the drawing steps matters.
 */
package com.wellarix.bodyfatscale.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 弧形刻度图：背景圆弧条、各段高亮颜色、分段边界处的刻度数值、各段外侧的文字，
 * 以及按 maxValue 映射到圆弧上的实时值标记（中心显示实时值）。
 * 角度为画布坐标（0 度在右侧，顺时针）；尺寸单位为 dp，字号为 sp。
 */
public class ArcChartView extends View {

    /**
     * Shared by all drawing steps; each step sets the style, color and size it needs, and the
     * CENTER text align set for the labels also applies to the center value.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused bounding box, so onDraw does not allocate a RectF on each frame.
     */
    private final RectF oval = new RectF();

    private int bgColor;
    private int arcColor;
    private int textColor;
    /**
     * With the default start and sweep, the arc is the upper half circle: it starts at the left
     * (180), passes through the top (270) and ends at the right (360).
     */
    private float startAngle = 180;
    private float sweepAngle = 180;
    private float circleRadius = 8;
    private float measureTextSize = 14;
    private float headerTextSize = 16;
    private float stripeWidth = 10;
    private float maxValue = 100;
    private float realTimeValue;
    /**
     * Empty by default, so no labels are drawn until they are set; the setters keep the arrays and
     * list as given, so later changes by the caller show on the next draw.
     */
    private String[] measureNumbers = new String[0];
    private String[] outTexts = new String[0];
    private List<ArcSegment> segments = new ArrayList<>();

    public ArcChartView(Context context) {
        super(context);
    }

    /** 背景圆弧条颜色 */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    /** 实时值标记颜色 */
    public void setArcColor(int arcColor) {
        this.arcColor = arcColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    /** 实时值标记圆点半径 */
    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
        invalidate();
    }

    /** 刻度数值和外侧文字的字号 */
    public void setMeasureTextSize(float measureTextSize) {
        this.measureTextSize = measureTextSize;
        invalidate();
    }

    /** 中心实时值的字号 */
    public void setHeaderTextSize(float headerTextSize) {
        this.headerTextSize = headerTextSize;
        invalidate();
    }

    public void setStripeWidth(float stripeWidth) {
        this.stripeWidth = stripeWidth;
        invalidate();
    }

    /** 圆弧终点对应的数值 */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /** 第 i 个数值画在第 i 段的结束边界处 */
    public void setMeasureNumbers(String[] measureNumbers) {
        this.measureNumbers = measureNumbers;
        invalidate();
    }

    /** 第 i 个文字画在第 i 段中间的圆弧外侧 */
    public void setOutTextNumber(String[] outTexts) {
        this.outTexts = outTexts;
        invalidate();
    }

    public void setStripeHighlightColorAndRange(List<ArcSegment> segments) {
        this.segments = segments;
        invalidate();
    }

    public void setRealTimeValue(float realTimeValue) {
        this.realTimeValue = realTimeValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // dp sizes are scaled by density, and sp text sizes by scaledDensity.
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        float stripe = stripeWidth * density;
        float measureSize = measureTextSize * scaledDensity;
        // 圆弧外侧留出外侧文字的位置
        float radius = Math.min(getWidth(), getHeight()) / 2f - stripe / 2 - measureSize * 2;
        // If the view is too small for a positive radius, nothing is drawn, including the center
        // value.
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The oval is a square centered on the view, so drawArc traces a circle even when the view
        // is not square.
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stripe);
        paint.setColor(bgColor);
        // useCenter false strokes only along the arc, not a pie wedge. Segments then paint over
        // the background in list order, so later segments cover earlier ones where they overlap;
        // their angles are absolute, not relative to startAngle.
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
        for (ArcSegment segment : segments) {
            paint.setColor(segment.getColor());
            canvas.drawArc(oval, segment.getStartAngle(), segment.getSweepAngle(), false, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(measureSize);
        paint.setColor(textColor);
        // The number of end labels is the smaller of the array length and the segment count. They
        // sit inward at radius - stripe - measureSize, which is 84 - 20 - 28 = 36 px from the
        // center in the example above.
        for (int i = 0; i < measureNumbers.length && i < segments.size(); i++) {
            ArcSegment segment = segments.get(i);
            drawTextAt(canvas, measureNumbers[i], cx, cy, radius - stripe - measureSize,
                    segment.getStartAngle() + segment.getSweepAngle());
        }
        // Outer labels sit at radius + stripe / 2 + measureSize, which is 84 + 10 + 28 = 122 px,
        // inside the 150 px half-width that the radius formula left free.
        for (int i = 0; i < outTexts.length && i < segments.size(); i++) {
            ArcSegment segment = segments.get(i);
            drawTextAt(canvas, outTexts[i], cx, cy, radius + stripe / 2 + measureSize,
                    segment.getStartAngle() + segment.getSweepAngle() / 2);
        }

        // 实时值按 maxValue 映射到圆弧上，超出范围的值停在两端
        float fraction = maxValue > 0 ? Math.max(0f, Math.min(1f, realTimeValue / maxValue)) : 0f;
        // Example with maxValue 100 and the default angles: a value of 25 gives a fraction of 0.25
        // and an angle of 180 + 45 = 225 degrees, at the upper left; 150 clamps to 1, the right
        // end; a maxValue of 0 or less pins the dot at the start.
        double angle = Math.toRadians(startAngle + sweepAngle * fraction);
        paint.setColor(arcColor);
        // The dot is centered on the arc's middle line with a radius of circleRadius dp; y uses
        // sin directly because canvas y grows downward.
        canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle),
                circleRadius * density, paint);

        paint.setColor(textColor);
        paint.setTextSize(headerTextSize * scaledDensity);
        // A radius of 0 places the text at the center point; String.valueOf prints a float such as
        // 70.5 or 70.0.
        drawTextAt(canvas, String.valueOf(realTimeValue), cx, cy, 0, 0);
    }

    /** 以 (cx, cy) 为圆心、radius 为半径，在 angle 度处居中画文字 */
    private void drawTextAt(Canvas canvas, String text, float cx, float cy, float radius, float angle) {
        double radians = Math.toRadians(angle);
        float x = cx + radius * (float) Math.cos(radians);
        // ascent is negative, so subtracting half of ascent + descent moves the baseline down
        // until the glyphs' vertical middle sits on the point; for example, ascent -26 and descent
        // 7 move y down by 9.5.
        float y = cy + radius * (float) Math.sin(radians) - (paint.ascent() + paint.descent()) / 2;
        canvas.drawText(text, x, y, paint);
    }
}
