/*
 * Reports only the fuel-air equivalence ratio of an OxygenSensor24Command reading. The display
 * name adds a ratio suffix to the sensor name, and the numeric result is the parent's ratio, (256
 * * A + B) / 32768. No unit override is given here.
 */
package com.obmeren.obd.obdcommands.commands.oxygen;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.enums.OxygenSensor24_2B;

/**
 * Fuel-air equivalence ratio part of an oxygen sensor reading.
 */

public class OxygenSensor24Command_FuelAirRatio extends OxygenSensor24Command {

    public OxygenSensor24Command_FuelAirRatio(OxygenSensor24_2B commandConfig) {
        super(commandConfig);
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(commandConfig.getCommandName()) + " - " +
                context.getString(R.string.oxygen_sensor_extra_fuel_air_equivalence_ratio);
    }

    @Override
    public float getNumericResult() {
        return getFuelAirRatio();
    }

}
