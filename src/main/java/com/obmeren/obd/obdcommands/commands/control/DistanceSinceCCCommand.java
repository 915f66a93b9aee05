/*
 * Reads mode 01 PID 31, turns its two data bytes into a count held in km, and converts it with the
 * distance unit from UnitSettings for display. The unit is fetched once, when the object is
 * created.
 */
package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;
import com.obmeren.obd.obdcommands.utils.units.Distance;
import com.obmeren.obd.obdcommands.utils.units.UnitSettings;

import java.util.Locale;

/**
 * Number of kilometers since the codes was cleared
 */
public class DistanceSinceCCCommand extends ObdCommand {

	private int km = 0;
    Distance distanceSettings = UnitSettings.getDistanceUnit();
	public DistanceSinceCCCommand() {
		super("01 31");
	}

	public DistanceSinceCCCommand(DistanceSinceCCCommand other) {
		super(other);
	}

	/** {@inheritDoc} */
	@Override
	protected void performCalculations() {
		// Bytes 0 and 1 echo the mode and PID. Demo reply 41 31 95 45 gives 0x95*256+0x45 =
		// 149*256+69 = 38213.
		int intA = buffer.get(2);
		int intB = buffer.get(3);

		km = intA * 256 + intB;
	}

	/** {@inheritDoc} */
    @Override
    public String getResultUnit(Context context) {
        return distanceSettings.getSymbol(context);
    }

	@Override
	public String getName() {
		return AvailableCommandNames.DISTANCE_TRAVELED_AFTER_CODES_CLEARED.getValue();
	}

	@Override
	public String getCommandName(Context context) {
		return context.getString(AvailableCommandNames.DISTANCE_TRAVELED_AFTER_CODES_CLEARED.getName());
	}

	@Override
	public String getFormattedResult(Context context) {
        // The cast drops any fraction of the converted value, and the symbol follows the number
        // with no space.
        int value = (int) distanceSettings.getValue(km);
		return String.format(Locale.US, "%d%s",
                value,distanceSettings.getSymbol(context));
	}

	@Override
	protected String[] getDemoCoreCommands() {
		return new String[]{
				"41 31 95 45"
		};
	}

	/** @return the kilometers traveled after CC */
	public int getKm() {
		return km;
	}

}
