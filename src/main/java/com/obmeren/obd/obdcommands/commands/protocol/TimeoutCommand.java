package com.obmeren.obd.obdcommands.commands.protocol;

/**
 * Set the adapter timeout; the value is sent as one hex byte.
 */
public class TimeoutCommand extends ObdProtocolCommand {
    public TimeoutCommand(final int time) {
        // Keeps only the low 8 bits, as lowercase hex with no padding, e.g. 300 gives "AT ST 2c"
        // and 5 gives "AT ST 5".
        super("AT ST " + Integer.toHexString(time & 0xFF));
    }

    public TimeoutCommand(final TimeoutCommand other) {
        super(other);
    }

    @Override
    public String getName() {
        return "TimeoutCommand";
    }
}
