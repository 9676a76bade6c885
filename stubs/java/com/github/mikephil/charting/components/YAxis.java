/* Stand-in for MPAndroidChart's YAxis: holds its minimum (null until set). */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    private Float axisMinimum;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public Float getAxisMinimum() {
        return axisMinimum;
    }
}
