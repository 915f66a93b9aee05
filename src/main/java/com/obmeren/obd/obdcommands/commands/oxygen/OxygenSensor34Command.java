/*
 * Decodes an oxygen sensor reply with four data bytes into a fuel-air equivalence ratio and a
 * current. An OxygenSensor34_3B config chooses the sensor, builds the request and names it.
 * performCalculations stores ratio and current for getFormattedResult and the getters, and the two
 * subclasses each expose one of those values as their numeric result.
 */
package com.obmeren.obd.obdcommands.commands.oxygen;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.OxygenSensor34_3B;

import java.util.Locale;

/**
 * Oxygen sensor fuel-air equivalence ratio and current.
 */

public class OxygenSensor34Command extends ObdCommand {

    final OxygenSensor34_3B commandConfig;

    float ratio;
    float current;

    public OxygenSensor34Command(OxygenSensor34_3B commandConfig) {
        super(commandConfig.buildObdCommand());
        this.commandConfig = commandConfig;
    }

    /**
     * Copy Constructor.
     *
     * @param other a {@link ObdCommand} object.
     */
    public OxygenSensor34Command(ObdCommand other) {
        super(other);
        // The copied command's config is not carried over: SENSOR_1 is always used here.
        this.commandConfig = OxygenSensor34_3B.SENSOR_1;
    }

    @Override
    protected void performCalculations() {
        // Six bytes are needed: the two echo bytes plus A, B, C and D at indices 2 to 5.
        checkBufferSize(6);

        // The bytes are held as floats, so every step of the two formulas below is float
        // arithmetic.
        final float A = buffer.get(2);
        final float B = buffer.get(3);
        final float C = buffer.get(4);
        final float D = buffer.get(5);

        // Same 1/32768 scale as the ratio in OxygenSensor24Command; demo 0F 4C gives 3916 / 32768,
        // about 0.1195.
        ratio = (256 * A + B) * 3.0517578e-05f;
        // C is the whole part offset by 128 and D adds 1/256 steps, giving a range of -128 to
        // about 127.996; demo 1F 2D gives 31 + 45 / 256 - 128, about -96.824.
        current = C + D / 256f - 128;
    }

    @Override
    public String getFormattedResult(Context context) {
        StringBuilder resultBuilder = new StringBuilder();

        // The ratio line comes first and the current line second, and Locale.US fixes the decimal
        // separator.
        resultBuilder.append(String.format(
                Locale.US,
                context.getString(R.string.oxygen_sensor_fuel_air_equivalence_ratio),
                getFuelAirRatio()
        ));

        resultBuilder.append("\n");

        resultBuilder.append(String.format(
                Locale.US,
                context.getString(R.string.oxygen_sensor_current),
                getCurrent()
        ));

        return resultBuilder.toString();
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(commandConfig.getCommandName());
    }

    @Override
    public String getName() {
        // The suffix is the config's ordinal plus one, so ordinal 0 gives OxygenSensor34Command_1.
        return "OxygenSensor34Command_"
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

    public float getCurrent() {
        return current;
    }

    public float getFuelAirRatio() {
        return ratio;
    }

}
