/*
 * Requests PID 01 11; the percentage parsing and output come from PercentageObdCommand, while this
 * class adds only the request string and the THROTTLE_POS names used for lookup and display.
 */
package com.obmeren.obd.obdcommands.commands.engine;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.PercentageObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

public class ThrottlePositionCommand extends PercentageObdCommand {

	 /**
	  * Default ctor.
	  */
	 public ThrottlePositionCommand() {
		 super("01 11");
	 }

	@Override
	public String getName() {
		return AvailableCommandNames.THROTTLE_POS.getValue();
	}

	@Override
	public String getCommandName(Context ctx) {
		return ctx.getString(AvailableCommandNames.THROTTLE_POS.getName());
	}

}
