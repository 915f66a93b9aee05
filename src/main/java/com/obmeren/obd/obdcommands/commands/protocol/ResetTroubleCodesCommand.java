package com.obmeren.obd.obdcommands.commands.protocol;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.ObdCommand;

/**
 * This command is intended to clear all diagnostic data from the memory of the
 * vehicle This includes:
 * number of diagnostic trouble codes (DTC)
 * diagnostic trouble codes (DTC)
 * stored freeze frame data
 * oxygen sensor test results
 * on-board test monitoring results
 * manufacturer defined enhanced data
 */
public class ResetTroubleCodesCommand extends ObdCommand {
    /**
     * <p>Constructor for ResetTroubleCodesCommand.</p>
     */
    public ResetTroubleCodesCommand() {
        // Mode 04 with the base header handling and line search. ResetCustomTroubleCodesCommand
        // instead stubs out header removal and replaces the line search.
        super("04");
    }

    /** {@inheritDoc} */
    @Override
    protected void performCalculations() {
    }

    /** {@inheritDoc} */
    @Override
    public String getFormattedResult(final Context context) {
        return getResult();
    }

    @Override
    public String getName() {
        return "ResetTroubleCodesCommand";
    }
}
