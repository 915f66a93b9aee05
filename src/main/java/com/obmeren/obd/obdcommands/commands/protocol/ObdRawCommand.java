/*
 * Sends a command string exactly as given and keeps its reply unprocessed. readResult runs the
 * shared read, log, cleanup and error-check steps, buffer filling and calculations do nothing, and
 * the formatted result is the plain result string.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Send raw ObdCommand (as String) to OBD
 */
public class ObdRawCommand extends ObdCommand {
    public ObdRawCommand(final String cmd) {
        super(cmd);
        Logger.log("ObdRawCommand -> " +cmd);
    }

    @Override
    public void readResult(final InputStream in) throws IOException {
        readRawData(in);
        writeCmdLogs();
        cleanResponse(rawData);
        checkForErrors();
        fillBuffer();
        performCalculations();

        Logger.log("#readResult -> " + getName() + ": rawData = " + rawData);
    }

    @Override
    protected void fillBuffer() {
    }

    @Override
    protected void performCalculations() {

    }

    @Override
    public String getFormattedResult(Context context) {
        return getResult();
    }

    @Override
    public String getName() {
        // Appends the command PID so log lines from different raw commands can be told apart.
        return "ObdRawCommand_" + getCommandPID();
    }
}
