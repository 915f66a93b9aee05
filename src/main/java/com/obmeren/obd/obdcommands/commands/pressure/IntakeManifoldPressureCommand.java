/*
 * Reports intake manifold pressure for request "01 0B". It uses PressureCommand's single-byte
 * default and takes both of its names from the INTAKE_MANIFOLD_PRESSURE entry.
 */
package com.obmeren.obd.obdcommands.commands.pressure;

import android.content.Context;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

/**
 * Displays the pressure in the intake manifold (in kPa).
 */
public class IntakeManifoldPressureCommand extends PressureCommand {

    public IntakeManifoldPressureCommand() {
        super("01 0B");
    }

    @Override
    public String getName() {
        return AvailableCommandNames.INTAKE_MANIFOLD_PRESSURE.getValue();
    }

    @Override
    public String getCommandName(Context ctx) {
        return ctx.getString(AvailableCommandNames.INTAKE_MANIFOLD_PRESSURE.getName());
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // These are fixed demo replies; with the default third-byte reading, "41 0B 4C" yields 76
        // kPa.
        return new String[]{"41 0B 4C", "41 0B 2D", "41 0B 64", "41 0B 76", "41 0B 5A"};
    }
}
