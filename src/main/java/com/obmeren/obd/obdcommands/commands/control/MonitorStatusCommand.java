/*
 * Sends mode 01 PID 01 and leaves all decoding to BaseMonitorStatusCommand.
 */
package com.obmeren.obd.obdcommands.commands.control;

public class MonitorStatusCommand extends BaseMonitorStatusCommand {

    public MonitorStatusCommand() {
        super("01 01");
    }
}
