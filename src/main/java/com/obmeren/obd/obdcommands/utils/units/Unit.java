/*
 * Shared contract of the unit enums: a localized display symbol and a conversion from the base
 * value.
 */
package com.obmeren.obd.obdcommands.utils.units;

import android.content.Context;

public interface Unit {
    String getSymbol(Context context);
    float getValue(float value);
}
