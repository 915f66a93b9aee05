/*
 * Error type for an "UNABLE TO CONNECT" reply, passing that text to the base class and returning a
 * string resource id.
 */
package com.obmeren.obd.obdcommands.exceptions;

import com.obmeren.obd.obdcommands.R;

/**
 * UNABLE TO CONNECT
 */

public class UnableToConnectException extends ResponseException {

    public UnableToConnectException() {
        super("UNABLE TO CONNECT");
    }

    @Override
    public int getErrorResult() {
        return R.string.unable_to_connect_exception_result;
    }

}
