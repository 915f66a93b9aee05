/*
 * Base for adapter configuration commands. readResult reads the raw reply, logs it, strips
 * whitespace before the parent cleanup, checks for errors and logs the outcome. Buffer filling and
 * calculations do nothing here. Demo replies are taken in rotation from the subclass's demo list.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;

/**
 * Base ObdCommand for ELM327 configuration.
 */
public abstract class ObdProtocolCommand extends ObdCommand {
    public ObdProtocolCommand(final String command) {
        super(command);
    }

    public ObdProtocolCommand(final ObdProtocolCommand other) {
        this(other.cmd);
    }

    @Override
    public void readResult(InputStream in) throws IOException {
        readRawData(in);
        writeCmdLogs();
        cleanResponse(rawData);
        checkForErrors();
        fillBuffer();
        performCalculations();

        Logger.log("#readResult -> " + getName() + ": rawData = " + rawData);
    }

    @Override
    public void cleanResponse(String response) {
        // Removes every whitespace character, line breaks included, before the parent cleanup sees
        // the reply.
        response = response.replaceAll("\\s", "");
        super.cleanResponse(response);
    }

    @Override
    protected void fillBuffer() {
    }

    @Override
    public InputStream getDemoStream(int commandId) {
        final String[] cmds = getDemoCoreCommands();
        // Modulo picks a demo reply in rotation, e.g. id 7 with five entries gives index 2; an
        // empty list throws ArithmeticException.
        final String config = cmds[commandId % cmds.length];
        return new StringBufferInputStream(config);
    }

    @Override
    protected void performCalculations() {
    }

    @Override
    public String getFormattedResult(Context context) {
        return getResult();
    }
}
