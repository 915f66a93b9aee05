package com.obmeren.obd.obdcommands.commands.control;

/**
 * Monitor status since the trouble codes were cleared: mode 01 PID 01, decoded as in
 * BaseMonitorStatusCommand (PID 41 is the status of this drive cycle).
 */
public class MonitorStatusSinceDtcClearedCommand extends BaseMonitorStatusCommand {

    public MonitorStatusSinceDtcClearedCommand() {
        super("01 01");
    }
}
