/*
 * Distance units whose getValue scales a kilometre value by a fixed ratio and whose symbol comes
 * from a string resource.
 */
package com.obmeren.obd.obdcommands.utils.units;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;

public enum Distance implements Unit {

    KM(1f, R.string.unit_km),
    MILES(0.6213712f, R.string.unit_miles);

    private float ratio;
    private int symbolRes;

    Distance(float ratio, int symbolRes) {
        this.ratio = ratio;
        this.symbolRes = symbolRes;
    }

    public String getSymbol(Context context) {
        return context.getString(symbolRes);
    }

    /**
     * For MILES, 0.6213712 × 100 gives about 62.14; KM returns the value unchanged.
     */
    public float getValue(float value) {
        return ratio * value;
    }

}
