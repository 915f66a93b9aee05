/*
 * Base class for pressure commands. performCalculations stores whatever preparePressureValue
 * returns in pressure, and the formatted and numeric results both report that value in kPa.
 * Subclasses override preparePressureValue when the reading spans more than one byte.
 */
package com.obmeren.obd.obdcommands.commands.pressure;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;

import java.util.Locale;

/**
 * Pressure base class.
 * All pressure commands should inherit this class.
 */
public abstract class PressureCommand extends ObdCommand {

    protected int pressure = 0;

    public PressureCommand(String command) {
        super(command);
    }

    protected int preparePressureValue() {
        // By default the third buffered byte is read directly as kPa, so 0x64 gives 100.
        return buffer.get(2);
    }

    @Override
    protected void performCalculations() {
        pressure = preparePressureValue();
    }

    @Override
    public String getResultUnit(Context textContext) {
        return textContext.getString(R.string.unit_pressure_kpa);
    }

    @Override
    public String getFormattedResult(Context textContext) {
        return String.format(Locale.US, "%d%s", pressure, textContext.getString(R.string.unit_pressure_kpa));
    }

    @Override
    public float getNumericResult() {
        return pressure;
    }
}
