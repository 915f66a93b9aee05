/*
 * Requests mode 01 PID 2C and leaves decoding and formatting to PercentageObdCommand. It supplies
 * only the localized display name and the fixed key CommandedEgrCommand.
 */
package com.obmeren.obd.obdcommands.commands.fuel;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.PercentageObdCommand;

public class CommandedEgrCommand extends PercentageObdCommand {

    public CommandedEgrCommand() {
        super("01 2C");
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(R.string.commanded_egr_01_2C);
    }

    @Override
    public String getName() {
        return "CommandedEgrCommand";
    }

}
