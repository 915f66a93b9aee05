/*
 * Reads mode 01 PID 44 and stores its two data bytes, scaled, in the inherited percentage field,
 * which getRatio returns unchanged.
 */
package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.PercentageObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

/**
 * Mode 01 - PID 44 (Equivalence Ratio)
 *
 */
public class EquivalentRatioCommand extends PercentageObdCommand {

    public EquivalentRatioCommand() {
        super("01 44");
    }

    @Override
    protected void performCalculations() {
        // The size check runs before byte 3 is read. (A*256+B)/32768 means 0x80 0x00 gives 1.0 and
        // 0xFF 0xFF gives just under 2.0.
        checkBufferSize(4);
        final int a = buffer.get(2);
        final int b = buffer.get(3);

        percentage = ((a * 256) + b) / 32768f;
    }

    public double getRatio() {
        return percentage;
    }


    @Override
    public String getName() {
        return AvailableCommandNames.EQUIV_RATIO.getValue();
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(AvailableCommandNames.EQUIV_RATIO.getName());
    }
}
