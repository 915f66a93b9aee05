// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;
    private int color = Color.CYAN;
    private float lineWidth = 1f;

    /**
     * The label is dropped, while the library keeps it for the legend.
     */
    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
    }

    public boolean addEntry(Entry entry) {
        return entries.add(entry);
    }

    public void setColors(int... colors) {
        if (colors.length > 0) {
            color = colors[0];
        }
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }
}
