// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
// Axis styling is kept but not drawn.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    public void setGranularity(float granularity) {
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
    }
}
