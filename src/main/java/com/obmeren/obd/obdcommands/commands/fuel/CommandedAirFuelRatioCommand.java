/*
 * Reads the commanded equivalence ratio (mode 01 PID 44) and turns it into an air-fuel ratio by
 * multiplying lambda by 14.7. performCalculations sets afr, and both the formatted and numeric
 * results read it. It stays 0 until a reply is decoded.
 */
package com.obmeren.obd.obdcommands.commands.fuel;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

import java.util.Locale;

public class CommandedAirFuelRatioCommand extends ObdCommand {

    private float afr = 0.0f;

    public CommandedAirFuelRatioCommand() {
        super("01 44");
    }

    @Override
    protected void performCalculations() {
        checkBufferSize(4);

        // ratio (lambda) = ( A * 256 + B ) / 32768
        float lambda = (buffer.get(2) * 256.0f + buffer.get(3)) / 32768.0f;
        // For example, 13 0F is 4879 / 32768 ≈ 0.149 lambda, and times 14.7 that is ≈ 2.19.
        afr = lambda * 14.7f;
    }

    @Override
    public String getFormattedResult(Context context) {
        return String.format(Locale.US, "%.2f", getAirFuelRatio());
    }

    @Override
    public float getNumericResult() {
        return((float)getAirFuelRatio());
    }
    @Override
    public String getName() {
        return AvailableCommandNames.COMMANDED_AIR_FUEL_RATIO.getValue();
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(AvailableCommandNames.COMMANDED_AIR_FUEL_RATIO.getName());
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // Swaps the leading 0 of the request for 4 to build reply lines such as 41 44 13 0F.
        String prefix = "4" + cmd.substring(1);
        return new String[]{
                prefix + " 13 0F",
                prefix + " 08 FF",
                prefix + " 17 1F",
                prefix + " 12 5F",
                prefix + " 15 7F",
        };
    }

    public double getAirFuelRatio() {
        return afr;
    }

}
