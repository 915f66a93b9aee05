/*
 * Clears trouble codes across several ECUs. It first runs a single clear and a multi clear, then
 * sets each given header in turn and repeats both clears whenever that header switch ends
 * positive. The two clear instances are shared across all rounds. getResultStatus is positive only
 * when both clears and every header switch ended positive, and neutral otherwise.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.ObdMultiCommand;
import com.obmeren.obd.obdcommands.commands.control.ObdSetHeaderCommand;
import com.obmeren.obd.obdcommands.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reset trouble codes Command
 * based on setting headers
 */
public class ResetTroubleCodeByHeadersMultiCommand extends ObdMultiCommand {

    private final ObdCommand resetCustomTroubleCodesMultiCommand;
    private final ObdCommand resetCustomTroubleCodesCommand;
    /**
     * Built on the first run and reused afterwards; while it is still null, getResultStatus
     * reports neutral.
     */
    private List<ObdCommand> commands;
    private final String[] headerCommands;

    /**
     * <p>Constructor for ResetTroubleCodeByHeadersMultiCommand.</p>
     */
    public ResetTroubleCodeByHeadersMultiCommand(String[] headerCommands) {
        super("04");
        this.headerCommands = headerCommands;
        resetCustomTroubleCodesMultiCommand = new ResetCustomTroubleCodesMultiCommand();
        resetCustomTroubleCodesCommand = new ResetCustomTroubleCodesCommand();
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
    protected List<ObdCommand> createCommandList() {
        List<ObdCommand> resultCommands = new ArrayList<>();
        // One set-header command per entry, in the given order; a null array throws
        // NullPointerException here.
        for (String headerCommand : headerCommands) {
            resultCommands.add(new ObdSetHeaderCommand(headerCommand));
        }
        return resultCommands;
    }

    @Override
    public void run(InputStream in, OutputStream out) throws IOException,
            InterruptedException {

        start = System.currentTimeMillis();

        resetCustomTroubleCodesCommand.run(in, out);
        resetCustomTroubleCodesMultiCommand.run(in, out);

        // An empty list is rebuilt on each run, so an empty header array simply yields no header
        // rounds.
        if (commands == null || commands.isEmpty()) {
            commands = createCommandList();
        }

        // After each header switch, repeat the reset for that ECU
        for (final ObdCommand cmd : commands) {
            cmd.run(in, out);
            // Only a positive header switch triggers the repeated clears, so a failed switch skips
            // that ECU.
            if (cmd.getResultStatus() == RESULT_STATUS_POSITIVE) {
                resetCustomTroubleCodesCommand.run(in, out);
                resetCustomTroubleCodesMultiCommand.run(in, out);
            }
        }

        end = System.currentTimeMillis();
    }

    @Override
    public int getResultStatus() {
        // Any recorded exception, or no run() yet, makes the whole result 0.
        if (thrownException != null || commands == null)
            return RESULT_STATUS_NEUTRAL;

        // The shared clear instances run again after each positive header switch, so only their
        // state after the final round is checked.
        int mainMultiCmdResultStatus = resetCustomTroubleCodesCommand.getResultStatus();
        int customMultiCmdResultStatus = resetCustomTroubleCodesMultiCommand.getResultStatus();
        int headerCmdStatus = RESULT_STATUS_POSITIVE;
        for (final ObdCommand cmd : commands) {
            // Keeps the last non-positive header status; e.g. if only the second of three headers
            // fails, its status is kept.
            if(cmd.getResultStatus() != RESULT_STATUS_POSITIVE)
                headerCmdStatus = cmd.getResultStatus();
        }
        if (mainMultiCmdResultStatus == RESULT_STATUS_POSITIVE && customMultiCmdResultStatus == RESULT_STATUS_POSITIVE && headerCmdStatus == RESULT_STATUS_POSITIVE) {
            return RESULT_STATUS_POSITIVE;
        }
        return RESULT_STATUS_NEUTRAL;

    }

    @Override
    public String getFormattedResult(final Context context) {
        return getResult();
    }

    @Override
    protected void fillBuffer() {
    }

    @Override
    protected void performCalculations() {
    }

    @Override
    public String getName() {
        // Prefixes the parent's name with the header label.
        return "ObdHeaderCommand_" + super.getName();

    }
}
