/*
 * Decodes an oxygen sensor reply with four data bytes into a fuel-air equivalence ratio and a
 * voltage, each built from a 16-bit pair with the high byte first. An OxygenSensor24_2B config
 * chooses the sensor, builds the request and names it. performCalculations stores ratio and
 * voltage for getFormattedResult and the getters, and the subclasses each pick one of the two as
 * their numeric result.
 */
package com.obmeren.obd.obdcommands.commands.oxygen;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.OxygenSensor24_2B;

import java.util.Locale;

/**
 * Oxygen sensor fuel-air equivalence ratio and voltage.
 */

public class OxygenSensor24Command extends ObdCommand {

    final OxygenSensor24_2B commandConfig;

    float voltage;
    float ratio;

    public OxygenSensor24Command(OxygenSensor24_2B commandConfig) {
        super(commandConfig.buildObdCommand());
        this.commandConfig = commandConfig;
    }

    /**
     * Copy Constructor.
     *
     * @param other a {@link ObdCommand} object.
     */
    public OxygenSensor24Command(ObdCommand other) {
        super(other);
        // The copied command's config is not carried over: SENSOR_1 is always used here.
        this.commandConfig = OxygenSensor24_2B.SENSOR_1;
    }

    @Override
    protected void performCalculations() {
        // Six bytes are needed: the two echo bytes plus A, B, C and D at indices 2 to 5.
        checkBufferSize(6);

        final int A = buffer.get(2);
        final int B = buffer.get(3);
        final int C = buffer.get(4);
        final int D = buffer.get(5);

        // The scale is 1/32768, so a pair value of 0 to 65535 maps to 0 up to just under 2; demo
        // 0F 4C gives 3916 / 32768, about 0.1195.
        ratio = (256 * A + B) * 3.0517578e-05f;
        // The scale is 1/8192, which reaches just under 8; demo 1F 2D gives 7981 / 8192, about
        // 0.974.
        voltage = (256 * C + D) * 0.00012207031f;
    }

    @Override
    public String getFormattedResult(Context context) {
        StringBuilder resultBuilder = new StringBuilder();

        // The ratio line comes first and the voltage line second, and Locale.US fixes the decimal
        // separator.
        resultBuilder.append(String.format(
                Locale.US,
                context.getString(R.string.oxygen_sensor_fuel_air_equivalence_ratio),
                getFuelAirRatio()
        ));

        resultBuilder.append("\n");

        resultBuilder.append(String.format(
                Locale.US,
                context.getString(R.string.oxygen_sensor_voltage),
                getVoltage()
        ));

        return resultBuilder.toString();
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(commandConfig.getCommandName());
    }

    @Override
    public String getName() {
        // The suffix is the config's ordinal plus one, so ordinal 0 gives OxygenSensor24Command_1.
        return "OxygenSensor24Command_"
                + (commandConfig.ordinal() + 1);
    }

    @Override
    protected String[] getDemoCoreCommands() {
        String prefix = "4" + cmd.substring(1);

        return new String[]{
                prefix + " 0F 4C 1F 2D",
                prefix + " 1F 2D 2F 14",
                prefix + " 2F 14 3F 76",
                prefix + " 3F 76 4F 5A",
                prefix + " 4F 5A 0F 4C"
        };
    }

    public float getFuelAirRatio() {
        return ratio;
    }

    public float getVoltage() {
        return voltage;
    }

}
