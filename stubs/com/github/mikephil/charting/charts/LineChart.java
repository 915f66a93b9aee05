// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
// A small View that keeps the lines it is given and draws each as a polyline scaled to the view;
// viewport moves and zoom are ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
    }

    public void setData(LineData data) {
        this.data = data;
    }

    /**
     * Does nothing in this stub, where the library recomputes ranges and offsets; onDraw here
     * finds the bounds again on every pass.
     */
    public void notifyDataSetChanged() {
    }

    public void moveViewToX(float xValue) {
    }

    public void zoom(float scaleX, float scaleY, float x, float y) {
    }

    /**
     * Draws only the lines, with no axes, labels, legend, grid, circles or padding, so the extreme
     * points touch the view's edges; a flat series gets a span of 1.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float w = getWidth(), h = getHeight();
        float spanX = maxX > minX ? maxX - minX : 1f, spanY = maxY > minY ? maxY - minY : 1f;
        paint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry a = set.getEntryForIndex(i - 1), b = set.getEntryForIndex(i);
                canvas.drawLine((a.getX() - minX) / spanX * w, h - (a.getY() - minY) / spanY * h,
                        (b.getX() - minX) / spanX * w, h - (b.getY() - minY) / spanY * h, paint);
            }
        }
    }
}
