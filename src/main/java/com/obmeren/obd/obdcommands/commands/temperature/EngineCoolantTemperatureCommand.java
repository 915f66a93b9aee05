/*
 * Defines the engine coolant temperature request, command text "01 05", reusing TemperatureCommand
 * and adding a stable name plus a localized label.
 */
package com.obmeren.obd.obdcommands.commands.temperature;

import android.content.Context;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

/**
 * Engine Coolant Temperature
 */

public class EngineCoolantTemperatureCommand extends TemperatureCommand {

	public EngineCoolantTemperatureCommand() {
		super("01 05");
	}

	/**
	 * Takes any TemperatureCommand as the source, so a copy can be made from a different
	 * temperature subclass.
	 */
	public EngineCoolantTemperatureCommand(TemperatureCommand other) {
		super(other);
	}

	@Override
	public String getName() {
		return AvailableCommandNames.ENGINE_COOLANT_TEMP.getValue();
	}

	@Override
	public String getCommandName(Context context) {
		return context.getString(AvailableCommandNames.ENGINE_COOLANT_TEMP.getName());
	}
}
