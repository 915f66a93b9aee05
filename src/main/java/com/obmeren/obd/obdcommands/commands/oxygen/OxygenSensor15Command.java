/*
 * Decodes an oxygen sensor reply with two data bytes into a voltage and a short term fuel trim
 * percentage. An OxygenSensor15_1B config chooses the sensor, builds the request string and
 * supplies the display name resource. performCalculations fills voltage and percentage, and
 * getFormattedResult and the getters read those values afterwards. Subclasses reuse this decoding
 * and expose one of the two values as the numeric result.
 */
package com.obmeren.obd.obdcommands.commands.oxygen;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.OxygenSensor15_1B;
import com.obmeren.obd.obdcommands.exceptions.ReadProtocolException;
import com.obmeren.obd.obdcommands.utils.Logger;

import java.util.Locale;

/**
 * Oxygen sensor voltage and short term fuel trim.
 */

public class OxygenSensor15Command extends ObdCommand {

    /**
     * Set by either constructor; the copy constructor always uses SENSOR_1 whatever command it
     * copies, so names then report that sensor.
     */
    final OxygenSensor15_1B commandConfig;

    float voltage;
    float percentage;

    public OxygenSensor15Command(OxygenSensor15_1B commandConfig) {
        super(commandConfig.buildObdCommand());
        this.commandConfig = commandConfig;
    }

    /**
     * Copy Constructor.
     *
     * @param other a {@link ObdCommand} object.
     */
    public OxygenSensor15Command(ObdCommand other) {
        super(other);
        this.commandConfig = OxygenSensor15_1B.SENSOR_1;
    }

    @Override
    protected void performCalculations() {
        // At least four bytes are required: the two echo bytes plus A and B. A shorter reply is
        // logged with its contents, and then the exception is stored and thrown.
        if (buffer.size() <= 3) {
            Logger.log("#performCalculations -> " + getName() + ": " + buffer.toString());

            thrownException = new ReadProtocolException();
            throw thrownException;
        }

        final int A = buffer.get(2);
        final int B = buffer.get(3);

        // voltage
        voltage = A * 0.005f;
        // Voltage above is 0.005 per count, and here a B of 128 maps to 0 %; demo 0F 4C gives 15 *
        // 0.005 = 0.075 and 100 * 76 / 128 - 100 = -40.625, and B from 0 to 255 spans -100 to
        // about 99.2.
        percentage = 100 * B / 128f - 100;
    }

    @Override
    public String getFormattedResult(Context context) {
        StringBuilder resultBuilder = new StringBuilder();

        // Each resource string is a format pattern that takes one float, and Locale.US keeps a dot
        // as the decimal separator whatever the device locale; the two lines are joined by a
        // newline.
        resultBuilder.append(String.format(
                Locale.US,
                context.getString(R.string.oxygen_sensor_voltage),
                getVoltage()
        ));

        resultBuilder.append("\n");

        resultBuilder.append(String.format(
                Locale.US,
                context.getString(R.string.oxygen_sensor_short_term_fuel_trim),
                getPercentage()
        ));

        return resultBuilder.toString();
    }

    @Override
    public String getName() {
        // The suffix is the config's ordinal plus one, so ordinal 0 yields
        // OxygenSensor15Command_1.
        return "OxygenSensor15Command_"
                + (commandConfig.ordinal() + 1);
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(commandConfig.getCommandName());
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // Swaps the leading 0 of the request for 4 to form the reply header, then appends an A and
        // B byte pair for each demo reply.
        String prefix = "4" + cmd.substring(1);

        return new String[]{
                prefix + " 0F 4C",
                prefix + " 1F 2D",
                prefix + " 2F 14",
                prefix + " 3F 76",
                prefix + " 4F 5A"
        };
    }

    public float getPercentage() {
        return percentage;
    }

    public float getVoltage() {
        return voltage;
    }

}
