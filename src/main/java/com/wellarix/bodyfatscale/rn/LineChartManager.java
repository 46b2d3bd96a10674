/*
 * Exposes an MPAndroidChart LineChart to React Native as "RTCLineChart". The "data" prop is a JSON
 * string with comma-separated "xValue" labels and "yValue" numbers. setData parses it, getLineData
 * makes one entry per label at its index, and showChart applies fixed styling, the data and a
 * formatter that maps indexes back to labels. Invalid JSON is printed and ignored, leaving the
 * chart as it was.
 */
package com.wellarix.bodyfatscale.rn;

import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LineChartManager extends SimpleViewManager<LineChart>{
    @Override
    public String getName() {
        return "RTCLineChart";
    }

    @Override
    protected LineChart createViewInstance(ThemedReactContext reactContext) {
        LineChart mLineChart = new LineChart(reactContext);
        // The chart starts with 500 by 500 pixel layout params.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(500, 500);
        mLineChart.setLayoutParams(layoutParams);
        // The chart is seeded with fixed placeholder data of five labels and five values of
        // -1 until JS passes its data.
        setData(mLineChart, "{\"xValue\":\"三,四,五,六,日\",\"yValue\":\"-1,-1,-1,-1,-1\"}");
        return mLineChart;
    }

    @ReactProp(name = "data")
    public void setData(LineChart lineChart, String data) {
        try {
            // Each incoming data string is logged before parsing.
            Log.e("okjh=========", data);
            JSONObject jObject = new JSONObject(data);
            // Labels and values pair by position: "a,b" with "3,4" gives points (0,3) and (1,4),
            // labeled a and b.
            String[] xValues = jObject.getString("xValue").split(",");
            String[] yValues = jObject.getString("yValue").split(",");
                    // yValue must hold at least as many numbers as xValue has labels. A
                    // non-numeric value throws NumberFormatException, which the JSONException
                    // catch does not cover.
                    LineData mLineData = getLineData(xValues, yValues);
            showChart(lineChart, mLineData, Color.parseColor("#50d8ac"), yValues.length, xValues);
            lineChart.invalidate();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showChart(LineChart lineChart, LineData lineData, int color, int labelCount, final String[] labels) {
        lineChart.setDrawBorders(false);  //是否在折线图上添加边框

        lineChart.setDescription(new Description());
        lineChart.setNoDataText("没有数据");
        lineChart.setDrawGridBackground(false); // 是否显示表格颜色
        lineChart.setGridBackgroundColor(Color.WHITE & 0x70FFFFFF); // 表格的的颜色，在这里是是给颜色设置一个透明度

        lineChart.setTouchEnabled(false); // 设置是否可以触摸
        lineChart.setDragEnabled(false);// 是否可以拖拽
        lineChart.setScaleEnabled(false);// 是否可以缩放 x和y轴
        lineChart.getXAxis().setYOffset(0);
        lineChart.setPinchZoom(false);

        // The background uses the color passed in, while the line and legend text are white.
        lineChart.setBackgroundColor(color);// 设置背景
        // add data
        lineChart.setData(lineData); // 设置数据
        Legend legend = lineChart.getLegend(); // 设置比例图标示
        legend.setForm(Legend.LegendForm.CIRCLE);// 设置图标的形状
        legend.setFormSize(6f);
        legend.setTextColor(Color.WHITE);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setYOffset(4f);
        xAxis.setAxisLineWidth(2f);
        xAxis.setTextSize(8f);
        // One label per value, e.g. five for the seed data.
        xAxis.setLabelCount(labelCount);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setDrawAxisLine(false);
        // Each x value is an entry's index and is shown as that entry's label from xValues.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axis) {
                // The cast truncates the axis value to an index. An out-of-range index gives an
                // empty label.
                int i = (int) v;
                return i >= 0 && i < labels.length ? labels[i] : "";
            }
        });

        // Only the left y axis is shown.
        lineChart.getAxisRight().setEnabled(false);
    }


    private LineData getLineData(String[] xValues, String[] yValues) {
        int count = xValues.length;
        ArrayList<Entry> weightValues = new ArrayList<Entry>();
        for (int i = 0; i < count; i++) {
            weightValues.add(new Entry(i,
                    Float.valueOf(yValues[i])));
        }
        // One data set with an empty label, so its legend entry has no text.
        LineDataSet lWeightDataSet = new LineDataSet(
                weightValues, "");
        lWeightDataSet.setLineWidth(1.75f);
        lWeightDataSet.setColor(Color.WHITE);
        List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(lWeightDataSet);

        LineData lineData = new LineData(dataSets); // 组装数据源
        // Points are drawn without circles, and the area under the line is filled with
        // Color.rgb(0, 255, 255).
        lWeightDataSet.setDrawCircles(false);
        lWeightDataSet.setCubicIntensity(0.6f);
        lWeightDataSet.setDrawFilled(true);
        lWeightDataSet.setFillColor(Color.rgb(0, 0xFF, 0xFF));
        return lineData;
    }
}
