/*
 * Appends the given integer to "AT AT", so 2 sends "AT AT2". The copy constructor hands the other
 * command to the parent.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

/**
 * Adjusts the adaptive timing mode
 */
public class AdaptiveTimeoutCommand extends ObdProtocolCommand {

    public AdaptiveTimeoutCommand(int time) {
        super("AT AT" + time);
    }

    public AdaptiveTimeoutCommand(AdaptiveTimeoutCommand other) {
        super(other);
    }

    @Override
    public String getName() {
        return "Adaptive timing set";
    }
}
