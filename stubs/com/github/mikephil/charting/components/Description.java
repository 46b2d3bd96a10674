// Stand-in for MPAndroidChart 3.0.x's Description (MPAndroidChart is not served here): the chart's
// description label; a plain one is all the project sets.
package com.github.mikephil.charting.components;

public class Description {
}
