package com.obmeren.obd.obdcommands.commands.protocol;

/**
 * Reset the OBD device, but do not reset the previous settings
 */
public class ObdWarmstartCommand extends ObdProtocolCommand {
    public ObdWarmstartCommand() {
        // Resets the adapter but keeps earlier settings, unlike "AT Z" in ObdResetCommand.
        super("AT WS");
    }

    public ObdWarmstartCommand(final ObdWarmstartCommand other) {
        super(other);
    }

    @Override
    public String getName() {
        return "ObdWarmstartCommand";
    }
}
