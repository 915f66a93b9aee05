/*
 * Queries PID 01 1E and reports the first decoded bit as an on or off string. The base class
 * decodes the response into bitEncodedRepresentation, and this class rejects an empty result and
 * maps entry 0 to a localized status.
 */
package com.obmeren.obd.obdcommands.commands.engine;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.BaseBitEncodedCommand;
import com.obmeren.obd.obdcommands.exceptions.ReadProtocolException;

public class AuxiliaryInputStatusCommand extends BaseBitEncodedCommand {
	 /**
	  * Default ctor.
	  */
	 public AuxiliaryInputStatusCommand() {
		 super("01 1E");
	 }

	 /**
	  * Helper method to perform the calculations.
	  */
	 @Override
	 protected void performCalculations() {
		super.performCalculations();

		// An empty bit list would make get(0) in getFormattedResult fail, so the exception is
		// stored in thrownException and thrown here instead.
		if (bitEncodedRepresentation.isEmpty()) {
			thrownException = new ReadProtocolException();
			throw thrownException;
		}
	 }

	 @Override
	 public String getFormattedResult(Context ctx) {
		return ctx.getString(bitEncodedRepresentation.get(0) ? R.string.status_on : R.string.status_off);
	 }

	 @Override
	 public String getCommandName(Context ctx) {

		 return ctx.getString(R.string.auxiliary_input_status_01_1E);
	 }

	 @Override
	 protected String[] getDemoCoreCommands() {
		 return new String[] {
			"4" + cmd.substring(1) + " 00",
		 };
	 }

	 @Override
	 public String getName() {
		 return "AuxiliaryInputStatusCommand";
	 }

}
