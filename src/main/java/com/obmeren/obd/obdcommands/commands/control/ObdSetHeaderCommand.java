/*
 * Sends an "ATSH" AT command with the given header appended. The reply is not parsed: fillBuffer
 * and performCalculations do nothing, and the raw result serves as the formatted text. Errors from
 * the base check are stored in thrownException instead of being thrown, so a failed header gives a
 * neutral status.
 */
package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.exceptions.ReadProtocolException;
import com.obmeren.obd.obdcommands.exceptions.ResponseException;
import com.obmeren.obd.obdcommands.utils.Logger;

public class ObdSetHeaderCommand extends ObdCommand {

    private static final String COMMAND = "ATSH";

    public ObdSetHeaderCommand(String defaultHeaderCommand) {
        // Joined with no separator, so a header "7E0" becomes "ATSH7E0".
        super(getCommand(defaultHeaderCommand));
        Logger.log("ObdSetHeaderCommand -> " + getCommand(defaultHeaderCommand));
    }

    private static String getCommand(String defaultHeaderCommand) {
        return COMMAND.concat(defaultHeaderCommand);
    }

    @Override
    public String getFormattedResult(Context ctx) {
        return getResult();
    }

    @Override
    public String getName() {
        return "ObdSetHeaderCommand_" + super.getName() ;
    }


    @Override
    public int getResultStatus() {
        // Positive when nothing was recorded, otherwise neutral, never negative.
        return thrownException == null ? RESULT_STATUS_POSITIVE : RESULT_STATUS_NEUTRAL;
    }

    @Override
    public void fillBuffer() {

    }

    @Override
    public void performCalculations() {

    }

    @Override
    public void checkForErrors() {
        // Only ReadProtocolException and ResponseException are stored; any other exception is
        // caught without changing thrownException.
        try {
            super.checkForErrors();
        } catch (Exception e) {
            if (e instanceof ReadProtocolException) {
                thrownException = (ReadProtocolException) e;
            }
            if (e instanceof ResponseException) {
                thrownException = (ResponseException) e;
            }
        }
    }
}
