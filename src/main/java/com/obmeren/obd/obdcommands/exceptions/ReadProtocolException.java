package com.obmeren.obd.obdcommands.exceptions;

import com.obmeren.obd.obdcommands.R;

/**
 * Special case for ObdRawCommand
 * We are assuming that everything is ok if device respond. Basically, if device didn't reply
 * we'll got an ad empty exception (for which we'll proceed search if there is another protocol
 * which is OK with the device). However, if device return some hardware error, and current
 * used protocol isn't ok, the device won't return any data either. In this (and lucky if) case
 * we'll got a BUS INIT ERROR  and we'll go search for another protocol. Otherwise -
 * ObdRawCommand parse received response and create new Exception of one of other types
 * of ResponseException.
 */

public class ReadProtocolException extends ResponseException {

    /**
     * Placeholder text: this type is never matched against a response.
     */
    public ReadProtocolException() {
        super("DummyResponse");
    }

    /**
     * Always throws, so this type must never be used to test a response; create it directly
     * instead.
     */
    @Override
    public boolean isError(String response) {
        throw new IllegalStateException("Don't call this method");
    }

    @Override
    public int getErrorResult() {
        return R.string.read_protocol_exception_result;
    }
}
