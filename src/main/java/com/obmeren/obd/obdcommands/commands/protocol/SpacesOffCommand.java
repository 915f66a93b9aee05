/*
 * Sends ATS0 so the adapter leaves spaces out of its replies; it is written without spaces, unlike
 * the other AT commands here.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

/**
 * Ignoring whitespaces between and inside responses.
 */
public class SpacesOffCommand extends ObdProtocolCommand {
    public SpacesOffCommand() {
        super("ATS0");
    }

    public SpacesOffCommand(final SpacesOffCommand other) {
        super(other);
    }

    @Override
    public String getName() {
        return "SpacesOffCommand";
    }
}
