/*
 * Error type for a bare "ERROR" reply, passing that text to the base class along with a string
 * resource id.
 */
package com.obmeren.obd.obdcommands.exceptions;

import com.obmeren.obd.obdcommands.R;

/**
 * ERROR
 */

public class UnknownErrorException extends ResponseException {

    public UnknownErrorException() {
        super("ERROR");
    }

    @Override
    public int getErrorResult() {
        return R.string.unknown_error_exception_result;
    }

}
