/*
 * Temperature units that convert a Celsius value with a ratio plus an offset, taking the display
 * symbol from a string resource.
 */
package com.obmeren.obd.obdcommands.utils.units;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;

public enum Temperature implements Unit {

    CELSIUS(1f, 0, R.string.unit_celsius_degree),
    F(1.8f, 32f, R.string.unit_fahrenheit_degree);

    private float ratio;
    private float offset;
    private int symbolRes;

    Temperature(float ratio, float offset, int symbolRes) {
        this.ratio = ratio;
        this.offset = offset;
        this.symbolRes = symbolRes;
    }

    public String getSymbol(Context context) {
        return context.getString(symbolRes);
    }

    /**
     * For F, 1.8 × 100 + 32 = 212; CELSIUS uses ratio 1 and offset 0, so it returns the input
     * unchanged.
     */
    public float getValue(float value) {
        return ratio * value + offset;
    }
}
