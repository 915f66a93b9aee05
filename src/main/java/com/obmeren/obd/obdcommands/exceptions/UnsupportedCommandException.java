package com.obmeren.obd.obdcommands.exceptions;

import com.obmeren.obd.obdcommands.R;

/**
 * Negative reply to an OBD mode 01-0A request: 7F 0x 11 (service not supported) or 7F 0x 12
 * (sub-function not supported).
 */
public class UnsupportedCommandException extends ResponseException {

    public UnsupportedCommandException() {
        super("7F0[0-9A-F]1[12]", true);
    }

    @Override
    public int getErrorResult() {
        return R.string.unsupported_command_exception_result;
    }
}
