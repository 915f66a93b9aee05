/*
 * Requests PID 01 0E and converts its single data byte into a timing advance angle in degrees,
 * returned as a float and as a one-decimal string with a localized unit.
 */
package com.obmeren.obd.obdcommands.commands.engine;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

import java.util.Locale;

public class TimingAdvanceCommand extends ObdCommand {

	protected float degree;

	/**
	 * <p>Constructor for TimingAdvanceCommand.</p>
	 */
	public TimingAdvanceCommand() {
		super("01 0E");
	}

	/**
	 * <p> Constructor for TimingAdvanceCommand.
	 *
	 * @param other
	 * 			a {@link com.obmeren.obd.obdcommands.commands.engine.TimingAdvanceCommand} object.
	 */
	public TimingAdvanceCommand(TimingAdvanceCommand other) {
		super(other);
	}

	@Override
	protected void performCalculations() {
		checkBufferSize(3);
		// A / 2 - 64 spans -64 to 63.5 for A in 0..255, so A = 128 gives 0.0 and A = 200 gives
		// 36.0; float division keeps the half-degree steps.
		degree = buffer.get(2)/ 2.0f - 64;
	}

	@Override
	public String getName() {
		return AvailableCommandNames.TIMING_ADVANCE.getValue();
	}

	@Override
	public String getCommandName(Context ctx) {
		return ctx.getString(AvailableCommandNames.TIMING_ADVANCE.getName());
	}

	@Override
	public String getFormattedResult(Context ctx) {
		// Locale.US keeps the decimal separator a dot whatever the device locale.
		return String.format(Locale.US,"%.1f%s", degree, getResultUnit(ctx));
	}

	@Override
	public String getResultUnit(Context ctx) {
		return ctx.getString(R.string.unit_degree);
	}
	
	@Override
	public float getNumericResult() {
		return degree;
	}

}
