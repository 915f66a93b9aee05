/*
 * Requests the support bitmap for "01 00", whose bits cover PIDs 0x01 to 0x20. The demo reply "41
 * 00 BE 1F E8 11" is built from the "41" prefix.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

public class AvailablePidsCommand_01_20 extends AvailablePidsCommand {

    public AvailablePidsCommand_01_20() {
        super("01 00");
    }

    @Override
    public String getName() {
        return AvailableCommandNames.PIDS_01_20.getValue();
    }

    @Override
    protected String[] getDemoCoreCommands() {
        String prefix = "4" + cmd.substring(1);
        return new String[]{prefix + " BE 1F E8 11"};
    }
}
