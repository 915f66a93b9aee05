/*
 * Reports only the voltage of an OxygenSensor24Command reading. The display name adds a voltage
 * suffix, the numeric result is (256 * C + D) / 8192 from the parent (about 0.974 for 1F 2D), and
 * the unit comes from unit_voltage.
 */
package com.obmeren.obd.obdcommands.commands.oxygen;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.enums.OxygenSensor24_2B;

/**
 * Voltage part of an oxygen sensor reading.
 */

public class OxygenSensor24Command_Voltage extends OxygenSensor24Command {

    public OxygenSensor24Command_Voltage(OxygenSensor24_2B commandConfig) {
        super(commandConfig);
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(commandConfig.getCommandName()) + " - " +
                context.getString(R.string.oxygen_sensor_extra_voltage);
    }

    @Override
    public float getNumericResult() {
        return getVoltage();
    }

    @Override
    public String getResultUnit(Context context) {
        return context.getString(R.string.unit_voltage);
    }

}
