/*
 * Requests the support bitmap for "01 60", whose bits cover PIDs 0x61 to 0x80. The all-zero demo
 * reply marks every PID in that range unsupported.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

public class AvailablePidsCommand_61_80 extends AvailablePidsCommand {

    public AvailablePidsCommand_61_80() {
        super("01 60");
    }

    @Override
    public String getName() {
        return AvailableCommandNames.PIDS_61_80.getValue();
    }

    @Override
    protected String[] getDemoCoreCommands() {
        String prefix = "4" + cmd.substring(1);
        return new String[]{prefix + " 00 00 00 00"};
    }
}
