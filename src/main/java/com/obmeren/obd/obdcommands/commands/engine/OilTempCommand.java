package com.obmeren.obd.obdcommands.commands.engine;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.temperature.TemperatureCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

/**
 * Current Engine Oil Temperature
 */
public class OilTempCommand extends TemperatureCommand {

	/**
	 * <p>Constructor for OilTempCommand.</p>
	 */
	public OilTempCommand(){
		// The reply is converted by TemperatureCommand. This class only supplies request "01 5C"
		// and its names.
		super("01 5C");
	}

	/**
	 * <p>Constructor for OilTempCommand.</p>
	 *
	 * @param other a {@link com.obmeren.obd.obdcommands.commands.engine.OilTempCommand} object.
	 */
	public OilTempCommand(OilTempCommand other){
		// Copies through TemperatureCommand.
		super(other);
	}

	@Override
	public String getName() {
		return AvailableCommandNames.ENGINE_OIL_TEMP.getValue();
	}

	@Override
	public String getCommandName(Context ctx) {
		return ctx.getString(AvailableCommandNames.ENGINE_OIL_TEMP.getName());
	}
}
