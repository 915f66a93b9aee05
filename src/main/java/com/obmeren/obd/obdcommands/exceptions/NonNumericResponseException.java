/*
 * Unchecked exception whose message is a fixed prefix followed by the offending response.
 */
package com.obmeren.obd.obdcommands.exceptions;

public class NonNumericResponseException extends RuntimeException {

    public NonNumericResponseException(String response) {
        super("Error reading response: " + response);
    }
}
