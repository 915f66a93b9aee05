/*
 * Sends AT SP followed by the chosen protocol's value.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

import com.obmeren.obd.obdcommands.enums.ObdProtocol;

/**
 * Select the protocol to use.
 */
public class SelectProtocolCommand extends ObdProtocolCommand {
    private final ObdProtocol protocol;

    public SelectProtocolCommand(final ObdProtocol protocol) {
        super("AT SP " + protocol.getValue());
        this.protocol = protocol;
    }

    @Override
    public String getName() {
        // Appends the enum constant name, so each protocol gives a distinct command name.
        return "SelectProtocolCommand_" + protocol.name();
    }
}
