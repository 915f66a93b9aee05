/*
 * Reads fuel rail pressure with mode 01 PID 23; PressureCommand does the rest, and this class only
 * combines data bytes A and B into kPa.
 */
package com.obmeren.obd.obdcommands.commands.pressure;

import android.content.Context;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

/**
 * Fuel rail gauge pressure (diesel or direct injection), (256A + B) * 10 kPa.
 */
public class FuelRailPressureCommand extends PressureCommand {

    public FuelRailPressureCommand() {
        super("01 23");
    }

    @Override
    protected int preparePressureValue() {
        // Bytes 2 and 3 follow the echoed "41 23"; the largest reply, FF FF, gives 65535 * 10 =
        // 655350 kPa, well inside an int.
        return (256 * buffer.get(2) + buffer.get(3)) * 10;
    }

    @Override
    public String getName() {
        return AvailableCommandNames.FUEL_RAIL_PRESSURE.getValue();
    }

    @Override
    public String getCommandName(Context ctx) {
        return ctx.getString(AvailableCommandNames.FUEL_RAIL_PRESSURE.getName());
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // For example, 0F 4C gives 3916 * 10 = 39160 kPa.
        String prefix = "4" + cmd.substring(1);
        // The prefix turns "01 23" into the reply header "41 23".
        return new String[]{prefix + " 0F 4C", prefix + " 1F 2D", prefix + " 08 FC"};
    }
}
