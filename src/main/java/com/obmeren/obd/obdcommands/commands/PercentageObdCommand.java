package com.obmeren.obd.obdcommands.commands;

import android.content.Context;

import java.util.Locale;

/**
 * Abstract class for percentage commands: one data byte A scaled as A * 100 / 255.
 */
public abstract class PercentageObdCommand extends ObdCommand {

    protected float percentage = 0f;

    public PercentageObdCommand(String command) {
        super(command);
    }

    @Override
    protected void performCalculations() {
        // ignore first two bytes [hh hh] of the response
        checkBufferSize(3);
        percentage = (buffer.get(2) * 100.0f) / 255.0f;
    }

    @Override
    public String getFormattedResult(Context context) {
        return String.format(Locale.US, "%.1f%s", percentage, getResultUnit(context));
    }

    @Override
    public String getResultUnit(Context context) {
        return "%";
    }

    @Override
    public float getNumericResult() {
        return percentage;
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // Two data bytes, so the commands that read A and B work with the same replies.
        String prefix = "4" + cmd.substring(1);
        return new String[]{
                prefix + " 4D 2F",
                prefix + " 80 00",
                prefix + " 2D 14",
                prefix + " BF 76",
                prefix + " 1D 5A",
        };
    }
}
