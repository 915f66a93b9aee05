/*
 * Speed units whose getValue scales a km/h value by a fixed ratio and whose symbol comes from a
 * string resource.
 */
package com.obmeren.obd.obdcommands.utils.units;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;

public enum Speed implements Unit {
    KMH(1f, R.string.unit_speed_kmh),
    MPH(0.6213712f, R.string.unit_speed_mph);

    private float ratio;
    private int symbolRes;

    Speed(float ratio, int symbolRes) {
        this.ratio = ratio;
        this.symbolRes = symbolRes;
    }

    public String getSymbol(Context context) {
        return context.getString(symbolRes);
    }

    /**
     * For MPH, 0.6213712 × 60 gives about 37.28; KMH returns the value unchanged.
     */
    public float getValue(float value) {
        return ratio * value;
    }

}
