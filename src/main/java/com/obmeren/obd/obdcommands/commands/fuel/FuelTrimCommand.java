package com.obmeren.obd.obdcommands.commands.fuel;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.PercentageObdCommand;
import com.obmeren.obd.obdcommands.enums.FuelTrim;

/**
 * Fuel trim of one bank, short or long term, as a signed percentage.
 */
public class FuelTrimCommand extends PercentageObdCommand {

    private final FuelTrim bank;

    public FuelTrimCommand(FuelTrim bank) {
        super(bank.buildObdCommand());
        this.bank = bank;
    }

    @Override
    protected void performCalculations() {
        checkBufferSize(3);
        // A maps 0 to 255 onto -100 to +99.2 %, with 128 as 0 %.
        percentage = (buffer.get(2) - 128) * 100.0f / 128;
    }

    @Override
    public String getName() {
        return "FuelTrimCommand_" + bank.name();
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(bank.getCommandName());
    }
}
