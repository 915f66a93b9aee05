/*
 * Builds and feeds a multi-line chart. setStyleParamsToChart must run first to load the line
 * colors and style the axes; createLine then adds a new colored series for an id, and updateLine
 * appends points to that series. Each series is kept both by id in a map and in the list shared
 * with the chart's LineData, so a point added through the map shows on the chart after the
 * refresh. The view follows the newest x value.
 */
package com.obmeren.obd.chart;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.obmeren.obd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinearChartManager {

    private final float TEXT_SIZE = 10f;
    private final float LINE_WIDTH = 2;
    private final LineChart lineChart;
    private Map<Integer, LineDataSet> mapLineDataSets;
    private List<ILineDataSet> dataSets;
    private XAxis xAxis;
    private YAxis yAxis;
    private boolean isZoom = false;
    private LineData dataLine;
    /**
     * Loaded in setStyleParamsToChart; createLine reads it, so it is null before that call.
     */
    private String[] allColors;

    public LinearChartManager(LineChart lineChart) {
        mapLineDataSets = new HashMap<>();
        this.lineChart = lineChart;
        xAxis = lineChart.getXAxis();
        yAxis = lineChart.getAxisLeft();
        dataSets = new ArrayList<>();
    }

    public void setStyleParamsToChart(Context context) {
        allColors = context.getResources().getStringArray(R.array.line_colors);
        Legend l = lineChart.getLegend();
        l.setTextColor(Color.WHITE);
        l.setWordWrapEnabled(true);
        xAxis.setGranularity(1f);
        xAxis.setTextSize(TEXT_SIZE);
        xAxis.setTextColor(Color.WHITE);

        yAxis.setTextSize(TEXT_SIZE);
        yAxis.setTextColor(Color.WHITE);

        xAxis.setGranularity(1f);

        lineChart.getAxisRight().setEnabled(false);

        lineChart.setDescription(null);
        xAxis.setValueFormatter(getAxisValueFormatter(context));
    }

    /**
     * The color is picked by how many lines already exist: the first line gets color 0 and the
     * second color 1, so line_colors needs at least as many entries as there are lines.
     */
    public void createLine(int id, Entry entry, String name) {
        lineChart.moveViewToX(entry.getX());
        zoomOnce(entry);
        List<Entry> list = new ArrayList<>();
        list.add(entry);
        LineDataSet lineDataSet = new LineDataSet(list, name);
        lineDataSet.setColors(Color.parseColor(allColors[mapLineDataSets.size()]));
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setLineWidth(LINE_WIDTH);
        mapLineDataSets.put(id, lineDataSet);
        dataSets.add(mapLineDataSets.get(id));
        // A new LineData is built over the whole list each time, so the chart holds every series;
        // updateLine later notifies this instance.
        dataLine = new LineData(dataSets);
        lineChart.setData(dataLine);
        lineChart.invalidate(); //refresh

    }

    /**
     * The id must have been passed to createLine earlier, otherwise the map lookup returns null.
     */
    public void updateLine(int id, Entry entry) {
        lineChart.moveViewToX(entry.getX());
        mapLineDataSets.get(id).addEntry(entry);
        dataLine.notifyDataChanged(); // let the data know a dataSet changed
        lineChart.notifyDataSetChanged(); // let the chart know it's data changed
        lineChart.invalidate(); // refresh
    }

    /**
     * Only the first created line zooms the chart, 1.6 times along x and not at all along y,
     * centered on its first point.
     */
    private void zoomOnce(Entry value) {
        if (isZoom) return;

        isZoom = true;
        lineChart.zoom(1.6f, 1.0f, value.getX(), value.getY());

    }

    private IAxisValueFormatter getAxisValueFormatter(Context c) {
        return new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float val, AxisBase axis) {
                try {
                    // X values are divided by 1000 and truncated before formatting, so 2500 and
                    // 2999 both show as 2.
                    int value = (int) (val / 1000);
                    return c.getResources().getString(R.string.ox_chart_value, value);
                } catch (Exception e) {

                    return "";
                }

            }
        };
    }
}
