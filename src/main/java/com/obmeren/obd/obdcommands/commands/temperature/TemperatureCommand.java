/*
 * Turns a one-byte temperature reply into Celsius and shows it in the user's unit.
 * performCalculations stores Celsius, and each output method converts it through
 * temperatureSettings. Subclasses supply only the command string.
 */
package com.obmeren.obd.obdcommands.commands.temperature;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.utils.units.Temperature;
import com.obmeren.obd.obdcommands.utils.units.UnitSettings;

import java.util.Locale;

/**
 * Temperature base class: one data byte A, A - 40 degrees Celsius, shown in the unit from
 * UnitSettings.
 */
public abstract class TemperatureCommand extends ObdCommand {

    private float temperature = 0.0f;
    /**
     * Read once when the instance is created, so a unit changed later in settings applies only to
     * commands built after the change.
     */
    Temperature temperatureSettings = UnitSettings.getTemperatureUnit();

    public TemperatureCommand(String cmd) {
        super(cmd);
    }

    public TemperatureCommand(TemperatureCommand other) {
        super(other);
    }

    @Override
    protected void performCalculations() {
        // Index 2 is read next, so the reply must hold at least three bytes. A byte from 0 to 255
        // gives -40 to 215 degrees Celsius.
        checkBufferSize(3);
        // ignore first two bytes [hh hh] of the response
        temperature = buffer.get(2) - 40;
    }

    @Override
    public String getFormattedResult(Context context) {
        return String.format(Locale.US, "%.1f%s", temperatureSettings.getValue(temperature), temperatureSettings.getSymbol(context));
    }

    @Override
    public String getResultUnit(Context context) {
        return temperatureSettings.getSymbol(context);
    }

    @Override
    public float getNumericResult() {
        return temperatureSettings.getValue(temperature);
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // For example, 7A gives 122 - 40 = 82 degrees Celsius.
        String prefix = "4" + cmd.substring(1);
        // For a cmd of "01 05" the prefix is "41 05", the echo of a positive reply.
        return new String[]{
                prefix + " 7A",
                prefix + " 5F",
                prefix + " 82",
                prefix + " 46",
                prefix + " 91",
        };
    }
}
