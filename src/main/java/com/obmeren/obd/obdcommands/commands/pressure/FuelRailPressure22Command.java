/*
 * Reports fuel rail pressure in kPa from a two-byte reading. It follows the PressureCommand flow
 * but supplies its own formula, resource name and demo responses.
 */
package com.obmeren.obd.obdcommands.commands.pressure;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;

/**
 * Calculation of the fuel rail pressure
 */
public class FuelRailPressure22Command extends PressureCommand {

    public FuelRailPressure22Command() {
        super("01 22");
    }

    @Override
    protected final int preparePressureValue() {
        // The third and fourth buffered bytes form a 16-bit value, which is scaled by 0.079 and
        // truncated. For example, 0F 4C gives 3916 × 0.079 = 309.36, so the result is 309.
        return (int) ((256 * buffer.get(2) + buffer.get(3)) * 0.079);
    }

    @Override
    public String getCommandName(Context ctx) {
        return ctx.getString(R.string.fuel_rail_pressure_01_22);
    }

    @Override
    protected String[] getDemoCoreCommands() {
        String prefix = "4" + cmd.substring(1);
        return new String[]{prefix + " 0F 4C",
                prefix + " 1F 2D",
                prefix + " 2F 14",
                prefix + " 3F 76",
                prefix + " 4F 5A"};
    }

    @Override
    public String getName() {
        return "FuelRailPressure22Command";
    }

}
