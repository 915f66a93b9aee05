/*
 * Reads vehicle speed with the request "01 0D". performCalculations keeps the third buffer byte as
 * km/h in metricSpeed. The result getters pass that value through the speed unit taken from
 * UnitSettings. getDemoCoreCommands builds five canned replies that differ only in their data
 * byte.
 */
package com.obmeren.obd.obdcommands.commands;

import android.content.Context;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;
import com.obmeren.obd.obdcommands.utils.units.Speed;
import com.obmeren.obd.obdcommands.utils.units.UnitSettings;

import java.util.Locale;

/**
 * Displays the current speed obtained from the vehicle.
 */
public class SpeedCommand extends ObdCommand {

    /**
     * Speed in km/h.
     */
    private int metricSpeed = 0;

    /**
     * Fetched once, when the object is built; every later conversion and symbol lookup on this
     * instance goes through this same object.
     */
    Speed speedUnitSettings = UnitSettings.getSpeedUnit();

    /**
     * <p>Constructor for SpeedCommand.</p>
     */
    public SpeedCommand() {
        super("01 0D");
    }

    /**
     * <p>Constructor for SpeedCommand.</p>
     *
     * @param other a {@link SpeedCommand} object.
     */
    public SpeedCommand(SpeedCommand other) {
        super(other);
    }

    /** {@inheritDoc} */
    @Override
    protected void performCalculations() {
        // The speed sits at index 2, so at least three bytes are needed before it is read.
        checkBufferSize(3);
        // For example, a buffer holding 0x41, 0x0D, 0x3C gives metricSpeed 60 km/h.
        metricSpeed = buffer.get(2);
    }

    /** {@inheritDoc} */
    @Override
    public String getResultUnit(Context context) {
        return speedUnitSettings.getSymbol(context);
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return AvailableCommandNames.SPEED.getValue();
    }

    /** {@inheritDoc} */
    @Override
    public String getCommandName(Context context) {
        return context.getString(AvailableCommandNames.SPEED.getName());
    }

    /** {@inheritDoc} */
    @Override
    public String getFormattedResult(Context context) {
        // The int cast drops any fraction of the converted value, so 37.9 is shown as 37.
        int value = (int) speedUnitSettings.getValue(metricSpeed);

        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%d%s", value, speedUnitSettings.getSymbol(context));
    }

    @Override
    public float getNumericResult() {
        return speedUnitSettings.getValue(metricSpeed);
    }

    @Override
    protected String[] getDemoCoreCommands() {
        String[] commands = new String[5];

        // For cmd "01 0D" this yields "1 0D", so each reply starts with "41 0D" followed by one
        // data byte.
        String firstSymbol = cmd.substring(1);
        String customFirstSymbol = "4" + firstSymbol;

        commands[0] = customFirstSymbol + " 4D";
        commands[1] = customFirstSymbol + " DD";
        commands[2] = customFirstSymbol + " 2D";
        commands[3] = customFirstSymbol + " 1D";
        commands[4] = customFirstSymbol + " 8D";


        return commands;
    }
}
