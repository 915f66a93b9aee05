/*
 * Reads fuel pressure with mode 01 PID 0A; PressureCommand does the rest, and this class only
 * supplies the scaling of data byte A.
 */
package com.obmeren.obd.obdcommands.commands.pressure;

import android.content.Context;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

/**
 * Fuel pressure (gauge), 3 kPa per count.
 */
public class FuelPressureCommand extends PressureCommand {

    public FuelPressureCommand() {
        super("01 0A");
    }

    @Override
    protected int preparePressureValue() {
        // Index 2 skips the echoed "41 0A"; the result runs from 0 up to 255 * 3 = 765 kPa.
        return buffer.get(2) * 3;
    }

    @Override
    public String getName() {
        return AvailableCommandNames.FUEL_PRESSURE.getValue();
    }

    @Override
    public String getCommandName(Context ctx) {
        return ctx.getString(AvailableCommandNames.FUEL_PRESSURE.getName());
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // For example, 64 gives 100 * 3 = 300 kPa.
        return new String[]{"41 0A 64", "41 0A 5A", "41 0A 71"};
    }
}
