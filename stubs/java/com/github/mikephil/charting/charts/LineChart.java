/* Stand-in for MPAndroidChart's LineChart: a View that keeps its LineData, draws the first data
   set as a plain polyline scaled to the view, and reports the Entry nearest a tap's x to its
   OnChartValueSelectedListener. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private OnChartValueSelectedListener listener;
    /**
     * These four flags are only stored and never read, so setting them changes nothing here. In
     * MPAndroidChart they switch panning, pinch zoom, the grid background fill and drag
     * highlighting.
     */
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground = true;
    private boolean highlightPerDragEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    private List<Entry> entries() {
        LineDataSet set = data == null ? null : data.getDataSetByIndex(0);
        return set == null || set.getValues().isEmpty() ? null : set.getValues();
    }

    /** {xMin, xMax, yMin, yMax} of the entries; the left axis minimum lowers yMin when set. */
    private float[] bounds(List<Entry> entries) {
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Entry e : entries) {
            b[0] = Math.min(b[0], e.getX());
            b[1] = Math.max(b[1], e.getX());
            b[2] = Math.min(b[2], e.getY());
            b[3] = Math.max(b[3], e.getY());
        }
        if (axisLeft.getAxisMinimum() != null) b[2] = Math.min(b[2], axisLeft.getAxisMinimum());
        return b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Entry> entries = entries();
        if (entries == null) return;
        LineDataSet set = data.getDataSetByIndex(0);
        float[] b = bounds(entries);
        float w = getWidth();
        float h = getHeight();
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = b[1] > b[0] ? (e.getX() - b[0]) / (b[1] - b[0]) * w : w / 2;
            float y = b[3] > b[2] ? h - (e.getY() - b[2]) / (b[3] - b[2]) * h : h / 2;
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(Math.max(1f, set.getLineWidth() * getResources().getDisplayMetrics().density));
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Entry> entries = entries();
        if (entries == null) return super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null && getWidth() > 0) {
            float[] b = bounds(entries);
            float touchX = b[0] + event.getX() / getWidth() * (b[1] - b[0]);
            Entry nearest = entries.get(0);
            for (Entry e : entries) {
                if (Math.abs(e.getX() - touchX) < Math.abs(nearest.getX() - touchX)) nearest = e;
            }
            listener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), 0));
        }
        return true;
    }
}
