/*
 * Error type for a bus-initialisation failure reply, pairing its text with an Android string
 * resource id.
 */
package com.obmeren.obd.obdcommands.exceptions;

import com.obmeren.obd.obdcommands.R;

/**
 * BUS INIT: ...ERROR
 */

public class BusInitException extends ResponseException {

    public BusInitException() {
        super("BUS INIT... ERROR");
    }

    @Override
    public int getErrorResult() {
        return R.string.bus_init_exception_result;
    }

}
