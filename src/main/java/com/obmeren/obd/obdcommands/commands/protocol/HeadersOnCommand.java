/*
 * Sends "ATH1" with no space after AT, unlike "AT E0". The copy constructor defers to the parent.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

/**
 * Turns on headers
 */
public class HeadersOnCommand extends ObdProtocolCommand {

    public HeadersOnCommand() {
        super("ATH1");
    }

    public HeadersOnCommand(HeadersOnCommand other) {
        super(other);
    }

    @Override
    public String getName() {
        return "Headers enabled";
    }
}
