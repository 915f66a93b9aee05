package com.obmeren.obd.obdcommands.exceptions;

import com.obmeren.obd.obdcommands.R;

import java.util.regex.Pattern;

/**
 * An error reply from the adapter. Each subclass stands for one reply text, which is compared with
 * the reply after both are cleaned (no spaces, dots or colons, upper case).
 */
public class ResponseException extends RuntimeException {

    private final String message;
    private final boolean matchRegex;
    private String response;
    private String command;

    protected ResponseException(String message) {
        this(message, false);
    }

    /**
     * With matchRegex the message is a regular expression looked for anywhere in the cleaned reply.
     */
    protected ResponseException(String message, boolean matchRegex) {
        this.message = message;
        this.matchRegex = matchRegex;
    }

    protected static String clean(String s) {
        return s.replaceAll("[\\s.:]", "").toUpperCase();
    }

    public boolean isError(String response) {
        this.response = response;
        String cleaned = clean(response);
        if (matchRegex) {
            return Pattern.compile(message).matcher(cleaned).find();
        }
        return cleaned.contains(clean(message));
    }

    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * String resource id of the user-facing message.
     */
    public int getErrorResult() {
        return R.string.unknown_error_exception_result;
    }

    @Override
    public String getMessage() {
        return "Error running " + command + ", response: " + response;
    }
}
