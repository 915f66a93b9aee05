/*
 * Error type for a "?" reply: passes that text to the base class and reports an Android string
 * resource id.
 */
package com.obmeren.obd.obdcommands.exceptions;

import com.obmeren.obd.obdcommands.R;

/**
 * ?
 */

public class MisunderstoodCommandException extends ResponseException {

    public MisunderstoodCommandException() {
        super("?");
    }

    @Override
    public int getErrorResult() {
        return R.string.misunderstood_command_exception_result;
    }

}
