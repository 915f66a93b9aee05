/*
 * Sends mode 01 PID 10 and turns the two data bytes of the reply into a float in grams per second,
 * shown with two decimals. Until a reply has been parsed the value is -1, which getNumericResult
 * and getFormattedResult return as they are.
 */
package com.obmeren.obd.obdcommands.commands.engine;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

import java.util.Locale;

/**
 * Mass air flow rate, (256A + B) / 100 grams per second.
 */
public class MassAirFlowCommand extends ObdCommand {

	private float maf = -1.0f;

	public MassAirFlowCommand() {
		super("01 10");
	}

	@Override
	protected void performCalculations() {
		// ignore first two bytes [41 10] of the response
		checkBufferSize(4);
		// For example, 41 10 01 F4 gives (1 * 256 + 244) / 100 = 5.00 g/s; dividing by 100.0f
		// keeps the hundredths that integer division would drop.
		maf = (buffer.get(2) * 256 + buffer.get(3)) / 100.0f;
	}

	@Override
	public String getFormattedResult(Context ctx) {
		return String.format(Locale.US, "%.2f%s", maf, getResultUnit(ctx));
	}

	@Override
	public String getResultUnit(Context ctx) {
		return "g/s";
	}

	@Override
	public float getNumericResult() {
		return maf;
	}

	@Override
	public String getName() {
		return AvailableCommandNames.MAF.getValue();
	}

	@Override
	public String getCommandName(Context ctx) {
		return ctx.getString(AvailableCommandNames.MAF.getName());
	}

	@Override
	protected String[] getDemoCoreCommands() {
		// Replacing the first character turns the request "01 10" into the reply header "41 10",
		// so each demo line reads like a real reply.
		String prefix = "4" + cmd.substring(1);
		return new String[]{
				prefix + " 01 F4",
				prefix + " 03 20",
				prefix + " 02 4D",
				prefix + " 0A 1F",
				prefix + " 01 B8",
		};
	}
}
