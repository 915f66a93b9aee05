package com.obmeren.obd.obdcommands.commands;

import android.content.Context;

/**
 * OBD command result interface.
 * Provide methods for read command result.
 */
public interface ObdCommandResult {

    /**
     * Positive status. Command has status that means positive result.
     */
    int RESULT_STATUS_POSITIVE = 1;
    /**
     * Neutral status. Command has status that means neutral result.
     */
    int RESULT_STATUS_NEUTRAL = 0;
    /**
     * Negative status. Command has status that means negative result.
     */
    int RESULT_STATUS_NEGATIVE = -1;

    /**
     * Return obd command name.
     *
     * @param context Context
     * @return a String containing a command name
     */
    String getCommandName(Context context);

    /**
     * Return obd command result.
     *
     * @param context Context
     * @return a String containing a command result
     */
    String getCommandResult(Context context);

    /**
     * Return command result status.
     *
     * @return CommandResultStatus
     */
    int getResultStatus();

}
