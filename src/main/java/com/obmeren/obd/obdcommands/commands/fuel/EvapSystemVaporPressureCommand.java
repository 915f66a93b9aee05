package com.obmeren.obd.obdcommands.commands.fuel;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;

import java.util.Locale;

public class EvapSystemVaporPressureCommand extends ObdCommand {

    protected float pressure;

    public EvapSystemVaporPressureCommand() {
        super("01 32");
    }

    @Override
    protected void performCalculations() {
        // Needs the header plus two data bytes; A and B form a signed 16-bit value in quarter-pascal
        // steps, e.g. 0F 4C gives 3916 / 4 = 979.0 Pa and FF 38 gives -200 / 4 = -50.0 Pa, from
        // -8192.00 to 8191.75.
        checkBufferSize(4);

        // (signed 16-bit A * 256 + B) / 4 Pa
        pressure = (short) (buffer.get(2) * 256 + buffer.get(3)) / 4.0f;
    }

    @Override
    public String getFormattedResult(Context context) {
        // Two decimals show the 0.25 Pa steps exactly.
        return String.format(Locale.US, "%.2f%s", pressure, getResultUnit(context));
    }

    @Override
    public String getResultUnit(Context context) {
        return context.getString(R.string.unit_pressure_pa);
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(R.string.evap_system_vapor_pressure_01_32);
    }

    @Override
    protected String[] getDemoCoreCommands() {
        String prefix = "4" + cmd.substring(1);
        return new String[]{
                prefix + " 0F 4C",
                prefix + " 1F 2D",
                prefix + " 2F 14",
        };
    }

    @Override
    public String getName() {
        return "EvapSystemVaporPressureCommand";
    }

    @Override
    public float getNumericResult() {
        return pressure;
    }
}
