/*
 * Requests the support bitmap for "01 40", whose bits cover PIDs 0x41 to 0x60. The all-zero demo
 * reply marks every PID in that range unsupported.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

public class AvailablePidsCommand_41_60 extends AvailablePidsCommand {

    public AvailablePidsCommand_41_60() {
        super("01 40");
    }

    @Override
    public String getName() {
        return AvailableCommandNames.PIDS_41_60.getValue();
    }

    @Override
    protected String[] getDemoCoreCommands() {
        String prefix = "4" + cmd.substring(1);
        return new String[]{prefix + " 00 00 00 00"};
    }
}
