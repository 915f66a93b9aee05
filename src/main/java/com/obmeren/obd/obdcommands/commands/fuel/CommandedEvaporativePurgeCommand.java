/*
 * Requests mode 01 PID 2E and relies on PercentageObdCommand for decoding and formatting. It adds
 * only the localized display name and the fixed key that getName returns.
 */
package com.obmeren.obd.obdcommands.commands.fuel;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.PercentageObdCommand;

public class CommandedEvaporativePurgeCommand extends PercentageObdCommand {

    public CommandedEvaporativePurgeCommand() {
        super("01 2E");
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(R.string.commanded_evaporative_purge_01_2E);
    }

    @Override
    public String getName() {
        return "CommandedEvaporativePurgeCommand";
    }

}
