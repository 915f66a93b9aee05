/*
 * Flags a reply as this error whenever clean() of it yields an empty string.
 */
package com.obmeren.obd.obdcommands.exceptions;

public class EmptyResponseException extends ResponseException {

    public EmptyResponseException() {
        super("");
    }

    @Override
    public boolean isError(String response) {
        return clean(response).isEmpty();
    }

}
