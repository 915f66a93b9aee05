/*
 * Error type for a "STOPPED" reply, pairing that text with an Android string resource id.
 */
package com.obmeren.obd.obdcommands.exceptions;

import com.obmeren.obd.obdcommands.R;

/**
 * STOPPED
 */

public class StoppedException extends ResponseException {

    public StoppedException() {
        super("STOPPED");
    }

    @Override
    public int getErrorResult() {
        return R.string.stopped_exception_result;
    }
}
