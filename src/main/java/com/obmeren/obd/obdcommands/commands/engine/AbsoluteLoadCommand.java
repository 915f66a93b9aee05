package com.obmeren.obd.obdcommands.commands.engine;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.PercentageObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

public class AbsoluteLoadCommand extends PercentageObdCommand {

	 /**
	  * Default ctor.
	  */
	 public AbsoluteLoadCommand() {
		 super("01 43");
	 }

	 /**
	  * Helper method to perform the calculations.
	  */
	 @Override
	 protected void performCalculations() {
		 // make sure we got enough bytes to calculate the result
		 checkBufferSize(4);

		 // two-byte value scaled to percent
		 percentage = (buffer.get(2) * 256 + buffer.get(3)) * 100 / 255;
	 }

	/**
	 * Returns the percentage value itself, not divided by 100.
	 */
	public double getRatio() {
		return percentage;
	}

	@Override
	public String getName() {
		return AvailableCommandNames.ABS_LOAD.getValue();
	}

	@Override
	public String getCommandName(Context ctx) {
		return ctx.getString(AvailableCommandNames.ABS_LOAD.getName());
	}

}
