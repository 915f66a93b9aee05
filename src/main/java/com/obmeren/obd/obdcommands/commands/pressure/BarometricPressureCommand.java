package com.obmeren.obd.obdcommands.commands.pressure;

import android.content.Context;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

/**
 * Displays the pressure of the atmosphere surrounding the car.
 * This command reads the barometric pressure of the ambient air
 * from the OBDII sensor.
 */
public class BarometricPressureCommand extends PressureCommand {

    public BarometricPressureCommand() {
        super("01 33");
    }

    @Override
    public String getName() {
        return AvailableCommandNames.BAROMETRIC_PRESSURE.getValue();
    }

    @Override
    public String getCommandName(Context ctx) {
        return ctx.getString(AvailableCommandNames.BAROMETRIC_PRESSURE.getName());
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // Each demo reply is mode 41, PID 33, then one byte read directly as kPa. For example, 4C
        // gives 76 kPa.
        return new String[]{"41 33 4C", "41 33 2D", "41 33 64", "41 33 76", "41 33 5A"};
    }
}
