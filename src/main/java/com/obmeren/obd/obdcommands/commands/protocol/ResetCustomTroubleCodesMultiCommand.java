/*
 * Runs mode 04 as a multi-command whose sub-commands come from ClearDtcCommands, with no
 * calculations.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.ObdMultiCommand;
import com.obmeren.obd.obdcommands.model.ClearDtcCommands;

import java.util.List;

/**
 * Reset trouble codes Command
 */
public class ResetCustomTroubleCodesMultiCommand extends ObdMultiCommand {
    /**
     * <p>Constructor for ResetCustomTroubleCodesMultiCommand.</p>
     */
    public ResetCustomTroubleCodesMultiCommand() {
        super("04");
    }

    /** {@inheritDoc} */
    @Override
    protected void performCalculations() {
    }

    /** {@inheritDoc} */
    @Override
    public String getFormattedResult(final Context context) {
        // Returns null rather than text, so callers formatting this result must handle null.
        return null;
    }

    @Override
    protected List<ObdCommand> createCommandList() {
        // A fresh ClearDtcCommands list is built on each call, and its contents decide the
        // sub-commands.
        return new ClearDtcCommands();
    }

    @Override
    public String getName() {
        return "ResetCustomTroubleCodesMultiCommand";
    }
}
