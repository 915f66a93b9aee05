package com.obmeren.obd.obdcommands.commands.protocol;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.utils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Send an ELM327-specific command to the OBD,
 * that the OBD uses to query the adapter voltage.
 */
public class ObdVoltageCommand extends ObdProtocolCommand {
    public ObdVoltageCommand() {
        super("AT RV");
    }

    public ObdVoltageCommand(final ObdVoltageCommand other) {
        super(other);
    }

    @Override
    public String getCommandName(final Context context) {
        return context.getString(R.string.obd_adapter_voltage);
    }

    @Override
    public String getName() {
        return "ObdVoltageCommand";
    }

    /**
     * Empty on purpose. Neither base cleaning nor the parent's whitespace stripping runs, so text
     * such as "12,03V" stays intact.
     */
    @Override
    public void cleanResponse(String response) {
    }

    /**
     * @return the adapter voltage as a floating-point number.
     */
    @Override
    public float getNumericResult() {
        if (this.getResult() == null)
            return 0;
        // Turns a decimal comma into a dot, e.g. "12,03V" becomes "12.03V", which parses to 12.03.
        String voltageText = this.getResult().replaceAll(",", ".");
        Pattern decimal = Pattern.compile("[0-9]+\\.[0-9]*|[0-9]*\\.[0-9]+|[0-9]+"); //Checking number with regexp
        Matcher m = decimal.matcher(voltageText);
        if (m.find()) {
            try {
                // Only the first match is parsed. 0 means either no result or unparseable text.
                return Float.parseFloat(m.group()); //Parse the string if it represents a number
            } catch (final NumberFormatException e) {
                Logger.log("NumberFormatException! Can't parse " + m.group());
            }
        }
        return 0;
    }

    @Override
    public String getResultUnit(final Context context) {
        return "V";
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // Demo replies use a decimal comma and a trailing V, the same form that getNumericResult
        // handles.
        return new String[]{"11,89V",
                "12,03V",
                "12,15V",
                "12,22V",
                "12,05V"};
    }
}
