/*
 * Exposes ArcChartView to React Native under the name "ArcChartView", building each instance with
 * fixed colors, sizes and a 180-degree arc whose maximum value is 43. createViewInstance turns the
 * four value bounds in segmentBounds into angle sweeps, pairs each with a color, and hands them to
 * the view with the boundary and band labels.
 */
package com.wellarix.bodyfatscale.rn;

import android.graphics.Color;
import android.util.Log;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.wellarix.bodyfatscale.widget.ArcChartView;
import com.wellarix.bodyfatscale.widget.ArcSegment;

import java.util.ArrayList;
import java.util.List;

public class ArcChartViewManager extends SimpleViewManager<ArcChartView> {
    /**
     * Upper bound of each of the four bands in value units; the last equals the view's max value,
     * so the bands cover the whole arc.
     */
    private float[] segmentBounds = {18.5f, 25f, 30f, 43};
    private int[] colors = {
            Color.parseColor("#4CAF50"),
            Color.parseColor("#FFEB3B"),
            Color.parseColor("#F44336"),
            Color.parseColor("#4CAF50")
    };
    /**
     * One label per band, in the same order as segmentBounds and colors.
     */
    private String[] outTexts = {"偏低", "标准", "偏高", "肥胖"};


    @Override
    public String getName() {
        return "ArcChartView";
    }

    /**
     * Labels for the three inner boundaries, matching the first three entries of segmentBounds.
     */
    private String[] measureNumbers = {"18.5", "25.0", "30.0"};

    @Override
    protected ArcChartView createViewInstance(ThemedReactContext reactContext) {
        ArcChartView arcChartView = new ArcChartView(reactContext);
        arcChartView.setBgColor(Color.parseColor("#dddddd"));
        arcChartView.setArcColor(Color.parseColor("#616164"));
        arcChartView.setTextColor(Color.parseColor("#212121"));
        arcChartView.setStartAngle(180);
        arcChartView.setCircleRadius(8);
        arcChartView.setSweepAngle(180);
        arcChartView.setMeasureTextSize(14);
        arcChartView.setHeaderTextSize(16);
        arcChartView.setStripeWidth(10);
        // Must match the 43 used as divisor in the loop below, or the bands and the value would
        // use different scales.
        arcChartView.setMaxValue(43);
        // angle holds the previous bound in degrees, so end - angle is this band's sweep; e.g.
        // bounds 18.5 and 25 map to about 77.44 and 104.65 degrees, giving a second sweep of about
        // 27.21.
        float angle = 0f;
        List<ArcSegment> list = new ArrayList<>();
        float start = 180f;
        for (int i = 0; i < 4; i++) {
            // 将数值边界映射到180度的圆弧上
            float end = segmentBounds[i] * (180f / 43f);
            list.add(new ArcSegment(start, end - angle, colors[i]));
            // Start advances by the sweep just added, so segments stay contiguous from 180
            // degrees; since segmentBounds[3] equals the max value 43, the four sweeps sum to
            // exactly 180.
            start = start + end - angle;
            angle = end;
        }
        arcChartView.setMeasureNumbers(measureNumbers);
        arcChartView.setOutTextNumber(outTexts);
        arcChartView.setStripeHighlightColorAndRange(list);
        // The initial value 20 lies between 18.5 and 25, inside the second band.
        arcChartView.setRealTimeValue(20f);
        return arcChartView;
    }

    @ReactProp(name = "mode")
    public void setMode(ArcChartView arcChartView, String mode) {
        Log.e("tag", "js传递数据:" + mode);
    }
}
