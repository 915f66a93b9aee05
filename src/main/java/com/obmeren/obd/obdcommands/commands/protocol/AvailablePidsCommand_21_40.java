/*
 * Requests the support bitmap for "01 20", whose bits cover PIDs 0x21 to 0x40. In the demo bytes
 * "00 00 10 00", only PID 0x34 is set.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

public class AvailablePidsCommand_21_40 extends AvailablePidsCommand {
    public AvailablePidsCommand_21_40() {
        super("01 20");
    }

    @Override
    public String getName() {
        return AvailableCommandNames.PIDS_21_40.getValue();
    }

    @Override
    protected String[] getDemoCoreCommands() {
        String prefix = "4" + cmd.substring(1);
        return new String[]{prefix + " 00 00 10 00"};
    }
}
