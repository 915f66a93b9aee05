/*
 * Sends "AT PC" to the adapter. The copy constructor hands the other command to the parent
 * constructor.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

/**
 * Disable/close protocol
 */
public class CloseCommand extends ObdProtocolCommand {

    public CloseCommand() {
        super("AT PC");
    }

    public CloseCommand(CloseCommand other) {
        super(other);
    }

    @Override
    public String getName() {
        return "Protocol Close";
    }
}
