/*
 * Error type for a "NO DATA" reply, pairing that text with an Android string resource id.
 */
package com.obmeren.obd.obdcommands.exceptions;

import com.obmeren.obd.obdcommands.R;

/**
 * NODATA
 */

public class NoDataException extends ResponseException {

    public NoDataException() {
        super("NO DATA");
    }

    @Override
    public int getErrorResult() {
        return R.string.no_data_exception_result;
    }

}
