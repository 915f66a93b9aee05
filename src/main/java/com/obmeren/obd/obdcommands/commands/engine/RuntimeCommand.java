/*
 * Requests PID 01 1F, reads a two-byte count of seconds and formats it as hours, minutes and
 * seconds through a localized format string.
 */
package com.obmeren.obd.obdcommands.commands.engine;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;
import com.obmeren.obd.obdcommands.exceptions.ReadProtocolException;

import java.util.Locale;

public class RuntimeCommand extends ObdCommand {
	 
	private int value = 0;

	 public RuntimeCommand() {
		 super("01 1F");
	 }
	 
	 public RuntimeCommand(RuntimeCommand other) {
		 super(other);
	 }


	 @Override
	 protected void performCalculations() {
		 // Fewer than four bytes means there is no data pair after the 41 1F header; the exception
		 // is stored in thrownException before being thrown.
		 if (buffer.size() < 4){
            thrownException = new ReadProtocolException();
            throw thrownException;
        }

	// ignore first two bytes [41 1F] of the response
		 value = buffer.get(2) * 256 + buffer.get(3);
	 }

	@Override
	public String getName() {
		return AvailableCommandNames.ENGINE_RUNTIME.getValue();
	}

	@Override
	public String getCommandName(Context ctx) {
		return ctx.getString(AvailableCommandNames.ENGINE_RUNTIME.getName());
	}

	@Override
	public String getFormattedResult(Context ctx) {
		// For demo reply 4D 47, 77 * 256 + 71 = 19783 s gives 5 hours, 1783 / 60 = 29 minutes and
		// 19783 % 60 = 43 seconds.
		int hours = value / 3600;
		int minutes = (value % 3600) / 60;
		int seconds = value % 60;

		return String.format(Locale.US, ctx.getString(R.string.engine_runtime_time_format), hours, minutes, seconds);
	}


	@Override
	protected String[] getDemoCoreCommands() {
		return new String[] {
			"4" + cmd.substring(1) + " 4D 47",
		};
	}

}
