package com.obmeren.obd.obdcommands.commands.fuel;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

/**
 * Fuel type (PID 51): byte A is an index into the fuel type list.
 */
public class FindFuelTypeCommand extends ObdCommand {

    private int fuelType = 0;

    public FindFuelTypeCommand() {
        super("01 51");
    }

    @Override
    protected void performCalculations() {
        // ignore first two bytes [41 51] of the response
        checkBufferSize(3);
        fuelType = buffer.get(2);
    }

    @Override
    public String getFormattedResult(Context context) {
        // Codes past the end of the list are shown as their number.
        String[] fuelTypes = context.getResources().getStringArray(R.array.fuel_types);
        return fuelType < fuelTypes.length ? fuelTypes[fuelType] : String.valueOf(fuelType);
    }

    @Override
    public String getName() {
        return AvailableCommandNames.FUEL_TYPE.getValue();
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(AvailableCommandNames.FUEL_TYPE.getName());
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // 01 is gasoline, 04 diesel.
        String prefix = "4" + cmd.substring(1);
        return new String[]{prefix + " 01", prefix + " 04"};
    }
}
