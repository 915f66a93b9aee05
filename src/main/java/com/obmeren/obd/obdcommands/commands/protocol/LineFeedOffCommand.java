/*
 * Sends "AT L0" to the adapter. The copy constructor passes the other instance to the parent
 * constructor.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

/**
 * Turns off line-feed
 */
public class LineFeedOffCommand extends ObdProtocolCommand {

    public LineFeedOffCommand() {
        super("AT L0");
    }

    public LineFeedOffCommand(LineFeedOffCommand other) {
        super(other);
    }

    @Override
    public String getName() {
        return "Line Feed Off";
    }
}
