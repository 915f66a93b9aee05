/*
 * Reports only the current of an OxygenSensor34Command reading. The display name adds a current
 * suffix, the numeric result is C + D / 256 - 128 from the parent (about -96.824 for 1F 2D), and
 * the unit is a literal mA.
 */
package com.obmeren.obd.obdcommands.commands.oxygen;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.enums.OxygenSensor34_3B;

/**
 * Current part of an oxygen sensor reading.
 */

public class OxygenSensor34Command_Current extends OxygenSensor34Command {

    public OxygenSensor34Command_Current(OxygenSensor34_3B commandConfig) {
        super(commandConfig);
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(commandConfig.getCommandName()) + " - " +
                context.getString(R.string.oxygen_sensor_extra_current);
    }

    @Override
    public float getNumericResult() {
        return getCurrent();
    }

    @Override
    public String getResultUnit(Context context) {
        return "mA";
    }

}
