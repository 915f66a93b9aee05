/*
 * Reports only the voltage of an OxygenSensor15Command reading. The display name gets a voltage
 * suffix, the numeric result is the parent's voltage (A * 0.005, so 0.075 for A = 15), and the
 * unit text comes from the unit_voltage string resource.
 */
package com.obmeren.obd.obdcommands.commands.oxygen;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.enums.OxygenSensor15_1B;

/**
 * Voltage part of an oxygen sensor reading.
 */

public class OxygenSensor15Command_Voltage extends OxygenSensor15Command {

    public OxygenSensor15Command_Voltage(OxygenSensor15_1B commandConfig) {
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
