/*
 * Sends the request 01 42 and turns the two data bytes after the echoed header into volts. The
 * result is kept as a float that backs both the numeric and the formatted result.
 */
package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

import java.util.Locale;

/**
 * Control module power supply voltage, (256A + B) / 1000 V.
 */
public class ModuleVoltageCommand extends ObdCommand {

    private float voltage = 0.0f;

    public ModuleVoltageCommand() {
        super("01 42");
    }

    @Override
    protected void performCalculations() {
        // ignore first two bytes [41 42] of the response
        checkBufferSize(4);
        // A is the high byte: A = 0x30 (48) and B = 0x00 give (48 * 256 + 0) / 1000 = 12.288 V.
        voltage = (buffer.get(2) * 256 + buffer.get(3)) / 1000.0f;
    }

    @Override
    public String getFormattedResult(Context context) {
        // Prints one decimal with a dot separator whatever the device locale, e.g. 12.288 becomes
        // "12.3" followed by the unit.
        return String.format(Locale.US, "%.1f%s", voltage, getResultUnit(context));
    }

    @Override
    public String getResultUnit(Context context) {
        return context.getString(R.string.unit_voltage);
    }

    @Override
    public float getNumericResult() {
        return voltage;
    }

    @Override
    public String getName() {
        return AvailableCommandNames.CONTROL_MODULE_VOLTAGE.getValue();
    }

    @Override
    public String getCommandName(Context context) {
        // getName returns the enum's fixed value, while this resolves the enum's string resource
        // in the given context.
        return context.getString(AvailableCommandNames.CONTROL_MODULE_VOLTAGE.getName());
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // For example, 31 24 gives 12580 / 1000 = 12.58 V.
        String prefix = "4" + cmd.substring(1);
        return new String[]{
                prefix + " 31 24",
                prefix + " 36 B0",
                prefix + " 2F 44",
        };
    }
}
