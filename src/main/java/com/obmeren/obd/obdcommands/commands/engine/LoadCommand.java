/*
 * Requests PID 01 04 and leaves the percentage calculation and formatting to PercentageObdCommand;
 * this class adds only the request string and the ENGINE_LOAD names used for lookup and display.
 */
package com.obmeren.obd.obdcommands.commands.engine;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.PercentageObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

public class LoadCommand extends PercentageObdCommand {

	 /**
	  * Default ctor.
	  */
	 public LoadCommand() {
		 super("01 04");
	 }

	@Override
	public String getName() {
		return AvailableCommandNames.ENGINE_LOAD.getValue();
	}

	@Override
	public String getCommandName(Context ctx) {
		return ctx.getString(AvailableCommandNames.ENGINE_LOAD.getName());
	}

}
