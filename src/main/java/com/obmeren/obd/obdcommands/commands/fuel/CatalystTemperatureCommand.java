/*
 * Decodes a catalyst temperature reply and reports it in the temperature unit picked by
 * UnitSettings. performCalculations stores the decoded value in temperature. The formatted, unit
 * and numeric getters convert it through temperatureSettings, so they show the last decoded reply.
 * getTemperature returns the value without conversion.
 */
package com.obmeren.obd.obdcommands.commands.fuel;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.CatalystTemperature;
import com.obmeren.obd.obdcommands.utils.units.Temperature;
import com.obmeren.obd.obdcommands.utils.units.UnitSettings;

import java.util.Locale;

public class CatalystTemperatureCommand extends ObdCommand {

    private float temperature;
    /**
     * Read once when the command is constructed, so a later unit change does not reach an existing
     * instance.
     */
    Temperature temperatureSettings = UnitSettings.getTemperatureUnit();
    private final CatalystTemperature commandConfig;

    public CatalystTemperatureCommand(ObdCommand obdCommand) {
        super(obdCommand);
        // Copies always use BANK_1_SENSOR_1, whatever configuration the source command had.
        commandConfig = CatalystTemperature.BANK_1_SENSOR_1;
    }

    public CatalystTemperatureCommand(CatalystTemperature commandConfig) {
        super(commandConfig.buildObdCommand());
        this.commandConfig = commandConfig;
    }

    @Override
    protected void performCalculations() {
        checkBufferSize(4);

        // Bytes 2 and 3 are A and B, so 0F 4C gives 3916 / 10 - 40 = 351.6.
        temperature = ((buffer.get(2) * 256.0f + buffer.get(3)) / 10.0f) - 40.0f;
    }

    @Override
    public String getFormattedResult(Context context) {
        return String.format(Locale.US, "%.1f%s", temperatureSettings.getValue(temperature), temperatureSettings.getSymbol(context));
    }

    @Override
    public String getResultUnit(Context context) {
        return temperatureSettings.getSymbol(context);
    }

    @Override
    public float getNumericResult() {
        return temperatureSettings.getValue(temperature);
    }

    public String getName() {
        // Adds one to the ordinal, so the first constant gives suffix 1.
        return "CatalystTemperatureCommand_" + (commandConfig.ordinal() + 1);
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(commandConfig.getCommandName());
    }

    @Override
    protected String[] getDemoCoreCommands() {
        String prefix = "4" + cmd.substring(1);
        return new String[]{
                prefix + " 0F 4C",
                prefix + " 1F 2D",
                prefix + " 2F 14",
        };
    }

    public float getTemperature() {
        return temperature;
    }

}
