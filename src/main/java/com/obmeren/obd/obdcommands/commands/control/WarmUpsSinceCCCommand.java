package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;

/**
 * Reports the value of request "01 30" as a plain count, with no unit.
 */
public class WarmUpsSinceCCCommand extends ObdCommand {
	 /**
	  * Default ctor.
	  */
	 public WarmUpsSinceCCCommand() {
		 super("01 30");
	 }


	 protected int count;

	 /**
	  * Helper method to perform the calculations.
	  */
	 @Override
	 protected void performCalculations() {
		 // make sure we got enough bytes to calculate the result
		 checkBufferSize(3);
		 // calculate the return value in [0,255]
		 count = buffer.get(2);
	 }

	 @Override
	 public String getFormattedResult(Context ctx) {
		return String.valueOf(count);
	 }

	 @Override
	 public String getCommandName(Context ctx) {

		 return ctx.getString(R.string.warm_ups_since_cc_01_30);
	 }

	 @Override
	 protected String[] getDemoCoreCommands() {
		 // The demo reply is "41 30 0F": the first character of cmd is replaced by "4", followed
		 // by one data byte.
		 return new String[] {
			"4" + cmd.substring(1) + " 0F",
		 };
	 }

	 @Override
	 public String getName() {
		 return "WarmUpsSinceCCCommand";
	 }

}
