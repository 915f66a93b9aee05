/*
 * Sends the adapter reset command AT Z and handles the reply through the shared
 * configuration-command steps.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

/**
 * Reset the OBD device.
 */
public class ObdResetCommand extends ObdProtocolCommand {
    public ObdResetCommand() {
        super("AT Z");
    }

    public ObdResetCommand(final ObdResetCommand other) {
        super(other);
    }

    @Override
    public String getName() {
        return "ObdResetCommand";
    }
}
