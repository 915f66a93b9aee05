/*
 * Feeds OBD command readings into one line of a LinearChartManager chart, keyed by this adapter's
 * position. createItemView starts the line with a first point labelled with the command name and
 * unit. Each updateView call appends a point whose x value is the milliseconds elapsed since
 * startTime. After enough points it stops plotting and reports through the draw listener instead.
 */
package com.obmeren.obd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.data.Entry;
import com.obmeren.obd.activity.ChartsActivity;
import com.obmeren.obd.chart.LinearChartManager;
import com.obmeren.obd.obdcommands.commands.ObdCommand;

public class ChartAdapter extends BaseItemAdapter {

    protected Context context;
    protected int itemLayout;
    protected ViewGroup layout;

    private final ChartsActivity.DrawListener drawListener;
    private final LinearChartManager linearChartManager;
    private final View view;

    private int position;
    /**
     * Starts at -1 and rises after each plotted update; it is compared against maxCountPoint to
     * end drawing.
     */
    private int countPoint;
    private final int maxCountPoint;

    private long startTime = getTime();

    public ChartAdapter(Context context, int itemLayout, ViewGroup layout, View view, int position,
                        LinearChartManager linearChartManager, int maxCountPoint, ChartsActivity.DrawListener drawListener) {
        countPoint = -1;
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
        String label = command.getCommandName(context) + " (" + command.getResultUnit(context) + ")";
        Entry entry = new Entry(getPastTime(), command.getNumericResult());
        linearChartManager.createLine(position, entry, label);

        return view;
    }

    public void setStartTime(long time) {
        this.startTime = time;
    }

    public long getStartTime() {
        return startTime;
    }

    private long getPastTime() {
        return getTime() - startTime;
    }

    private long getTime() {
        return System.currentTimeMillis();
    }

    @Override
    public void updateView(ObdCommand command) {
        // Trace with maxCountPoint 3: countPoint goes -1, 0, 1, 2, 3, 4 over five plotted updates,
        // and from the sixth call on every call only fires onDrawFinished, so it may fire more
        // than once.
        if (countPoint > maxCountPoint) {
            drawListener.onDrawFinished();
            return;
        }

        if (linearChartManager != null) {
            linearChartManager.updateLine(position, new Entry(getPastTime(), command.getNumericResult()));
        } else {
            return;
        }
        countPoint++;
    }

    @Override
    public ViewGroup getLayout() {
        // Each call empties the container before returning it.
        layout.removeAllViews();
        return layout;
    }
}
