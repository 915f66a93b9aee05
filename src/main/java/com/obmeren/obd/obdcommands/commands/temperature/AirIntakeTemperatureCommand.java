/*
 * Defines the mode 01 request for intake air temperature on top of TemperatureCommand, supplying
 * its fixed command text, a stable name and a localized display name.
 */
package com.obmeren.obd.obdcommands.commands.temperature;

import android.content.Context;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

/**
 * 010F Intake Air Temperature
 */

public class AirIntakeTemperatureCommand extends TemperatureCommand {

	public AirIntakeTemperatureCommand() {
		super("01 0F");
	}

	public AirIntakeTemperatureCommand(AirIntakeTemperatureCommand other) {
		super(other);
	}

	@Override
	public String getName() {
		return AvailableCommandNames.AIR_INTAKE_TEMP.getValue();
	}

	@Override
	public String getCommandName(Context context) {
		// Needs a live Context because the label comes from Android string resources, while
		// getName returns the enum's plain value.
		return context.getString(AvailableCommandNames.AIR_INTAKE_TEMP.getName());
	}
}
