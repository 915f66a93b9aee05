/*
 * Turns the data bytes of a response into a flat list of flags, eight per byte.
 */
package com.obmeren.obd.obdcommands.commands;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBitEncodedCommand extends ObdCommand {
    protected List<Boolean> bitEncodedRepresentation;

    /**
     * Until a response is parsed, the list holds eight false values.
     */
    public BaseBitEncodedCommand(String command) {
        super(command);
        // Provide default values for bitEncodedRepresentation
        bitEncodedRepresentation = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            bitEncodedRepresentation.add(false);
        }
    }

    @Override
    protected void performCalculations() {
        // ignore first two bytes [hh hh] of the response
        bitEncodedRepresentation = new ArrayList<>((buffer.size() - 2) * 8);
        for (int i = 2; i < buffer.size(); i++) {
            int b = buffer.get(i);
            for (int j = 0; j < 8; j++) {
                // j = 0 is the lowest bit, so byte 0x05 gives true, false, true, then five false.
                bitEncodedRepresentation.add(((1 << j) & b) != 0);
            }
        }
    }
}
