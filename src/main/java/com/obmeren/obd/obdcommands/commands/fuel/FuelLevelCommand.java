/*
 * Reports fuel tank level from mode 01 PID 2F. It replaces the base decoding with its own A/255
 * scaling, and getFuelLevel returns the same percentage field.
 */
package com.obmeren.obd.obdcommands.commands.fuel;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.PercentageObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

public class FuelLevelCommand extends PercentageObdCommand  {

    public FuelLevelCommand() {
        super("01 2F");
    }

    @Override
    protected void performCalculations() {
        // A/255*100%
        percentage = (buffer.get(2) * 100f / 255f);
    }

    @Override
    public String getName() {
        return AvailableCommandNames.FUEL_LEVEL.getValue();
    }

    public float getFuelLevel() {
        return percentage;
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(AvailableCommandNames.FUEL_LEVEL.getName());
    }

}
