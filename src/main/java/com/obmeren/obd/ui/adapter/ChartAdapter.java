/*
 * Draws one OBD command as a line on a shared chart through LinearChartManager, keyed by this
 * adapter's position. createItemView adds the line with a first point. Each updateView then
 * appends a point whose x is the milliseconds since startTime and whose y is the command's numeric
 * result. Once the update count passes maxCountPoint, no more points are added and each further
 * call tells the DrawListener that drawing is finished.
 */
package com.obmeren.obd.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.data.Entry;
import com.obmeren.obd.chart.LinearChartManager;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.ui.activity.ChartsActivity;

public class ChartAdapter extends BaseItemAdapter {

    protected Context context;
    protected int itemLayout;
    protected ViewGroup layout;
    private final View view;
    private final int maxCountPoint;
    private int position;
    private final LinearChartManager linearChartManager;
    private final ChartsActivity.DrawListener drawListener;
    /**
     * Set when the adapter is constructed, so x values count from creation unless setStartTime
     * resets them.
     */
    private long startTime = getTime();
    /**
     * Starts at -1. With maxCountPoint 2, the updates at counts -1, 0, 1 and 2 add four points,
     * and the fifth call only signals onDrawFinished.
     */
    private int countPoint = -1;

    public ChartAdapter(Context context,
                        int itemLayout,
                        ViewGroup layout,
                        View view,
                        int position,
                        LinearChartManager linearChartManager,
                        int maxCountPoint,
                        ChartsActivity.DrawListener drawListener) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.layout = layout;
        this.view = view;
        this.position = position;
        this.linearChartManager = linearChartManager;
        this.maxCountPoint = maxCountPoint;
        this.drawListener = drawListener;
    }


    @Override
    public View createItemView(ObdCommand command) {
        String unit = command.getResultUnit(context);
        String title = command.getCommandName(context) + " (" + unit + ")";
        linearChartManager.createLine(position, new Entry(getPastTime(), command.getNumericResult()), title);
        // Returns the view passed to the constructor; nothing is inflated here.
        return view;
    }

    private long getPastTime() {
        return getTime() - startTime;
    }

    private long getTime() {
        return System.currentTimeMillis();
    }

    @Override
    public void updateView(ObdCommand command) {
        // Past the limit, every further call fires onDrawFinished again and adds nothing.
        if (countPoint > maxCountPoint) {
            drawListener.onDrawFinished();
            return;
        }
        // With no manager, updates are skipped without being counted.
        if (linearChartManager == null) return;
        linearChartManager.updateLine(position, new Entry(getPastTime(), command.getNumericResult()));
        countPoint++;
    }

    @Override
    public ViewGroup getLayout() {
        // Empties the container on every call before returning it, so callers always get an empty
        // layout to add the chart view to.
        layout.removeAllViews();
        return layout;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
