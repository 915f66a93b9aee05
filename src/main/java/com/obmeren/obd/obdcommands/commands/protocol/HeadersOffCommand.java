/*
 * Sends "ATH0" with no space after AT, unlike "AT E0". The copy constructor defers to the parent.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

/**
 * Turns off headers
 */
public class HeadersOffCommand extends ObdProtocolCommand {

    public HeadersOffCommand() {
        super("ATH0");
    }

    public HeadersOffCommand(HeadersOffCommand other) {
        super(other);
    }

    @Override
    public String getName() {
        return "Headers disabled";
    }
}
