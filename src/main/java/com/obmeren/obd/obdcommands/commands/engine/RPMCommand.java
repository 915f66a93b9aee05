/*
 * Requests PID 01 0C and turns the two data bytes into an integer RPM, exposed as a formatted
 * string with a localized unit, as a float and as an int.
 */
package com.obmeren.obd.obdcommands.commands.engine;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

import java.util.Locale;

public class RPMCommand extends ObdCommand {
	
	 /**
	  * Holds -1 until performCalculations succeeds, so the getters return -1 before any response
	  * has been parsed.
	  */
	 private int rpm = -1;

	 public RPMCommand() {
		 super("01 0C");
	 }
	 
	/**
	 * <p> Constructor for RPMCommand.</p>
	 *
	 * @param other
	 * 			a {@link com.obmeren.obd.obdcommands.commands.engine.RPMCommand} object.
	 */
	public RPMCommand(RPMCommand other) {
		super(other);
	}	 

	 /** {@inheritDoc} */
	 @Override
	 protected void performCalculations() {
		 // ignore first two bytes [41 0C] of the response
		 checkBufferSize(4);
		 // Quarter-RPM units: for the demo reply 41 0C 4D FF, (77 * 256 + 255) / 4 = 19967 / 4 =
		 // 4991 after integer division.
		 rpm = (buffer.get(2) * 256 + buffer.get(3)) / 4;
	 }

	 @Override
	 public String getFormattedResult(Context ctx) {
		  return String.format(Locale.US, "%d%s", rpm, getResultUnit(ctx));		 
	 }

	@Override
	public String getResultUnit(Context ctx) {
		return ctx.getString(R.string.unit_rpm);
	}

	@Override
	public String getName() {
		return AvailableCommandNames.ENGINE_RPM.getValue();
	}

	@Override
	public String getCommandName(Context ctx) {
		return ctx.getString(AvailableCommandNames.ENGINE_RPM.getName());
	}

	@Override
	protected String[] getDemoCoreCommands() {
		// Each entry becomes 41 0C followed by two data bytes, since cmd.substring(1) drops the
		// leading 0 of 01 0C.
		return new String[] {
			"4" + cmd.substring(1) + " 4D FF",
			"4" + cmd.substring(1) + " DD FF",
			"4" + cmd.substring(1) + " 2D FF",
			"4" + cmd.substring(1) + " 1D FF",
			"4" + cmd.substring(1) + " 8D FF",
		};
	}

	@Override
	public float getNumericResult() {
		return rpm;
	}

	/**
	 * @return RPM, unitless
	 */
	public int getRPM() {
		return rpm;
	}

}
