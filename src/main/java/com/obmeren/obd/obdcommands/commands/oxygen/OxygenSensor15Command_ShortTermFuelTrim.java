/*
 * Reports only the short term fuel trim of an OxygenSensor15Command reading. The display name adds
 * a fuel trim suffix to the sensor name, the numeric result is the percentage from the parent's
 * performCalculations (-40.625 for B = 76), and the unit is a literal percent sign.
 */
package com.obmeren.obd.obdcommands.commands.oxygen;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.enums.OxygenSensor15_1B;

/**
 * Short term fuel trim part of an oxygen sensor reading.
 */

public class OxygenSensor15Command_ShortTermFuelTrim extends OxygenSensor15Command {

    public OxygenSensor15Command_ShortTermFuelTrim(OxygenSensor15_1B commandConfig) {
        super(commandConfig);
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(commandConfig.getCommandName()) + " - " +
                context.getString(R.string.oxygen_sensor_extra_short_term_fuel_trim);
    }

    @Override
    public float getNumericResult() {
        return getPercentage();
    }

    @Override
    public String getResultUnit(Context context) {
        return "%";
    }

}
