/*
 * Decodes engine fuel rate (mode 01 PID 5E) as A*256+B in steps of 0.05 and reports it with an L/h
 * suffix.
 */
package com.obmeren.obd.obdcommands.commands.fuel;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

import java.util.Locale;

public class ConsumptionRateCommand extends ObdCommand {

    /**
     * Stays -1 until a reply is decoded.
     */
    private float fuelRate = -1;

    public ConsumptionRateCommand() {
        super("01 5E");
    }

    public ConsumptionRateCommand(ConsumptionRateCommand other) {
        // fuelRate starts again at -1 here and is not taken from the source command.
        super(other);
    }

    @Override
    protected void performCalculations() {
        // For example, 01 F4 is 500 * 0.05 = 25.0 L/h.
        fuelRate = ((buffer.get(2) * 256) + buffer.get(3)) * 0.05f;
    }

    @Override
    public String getFormattedResult(Context context) {
        return String.format(Locale.US, "%.1f%s", fuelRate, getResultUnit(context));
    }

    @Override
    public String getName() {
        return AvailableCommandNames.FUEL_CONSUMPTION_RATE.getValue();
    }


    public float getLitersPerHour() {
        return fuelRate;
    }

    @Override
    public String getResultUnit(Context context) {
        return "L/h";
    }

}
