package com.obmeren.obd.obdcommands.commands.control;

/**
 * Same decoding as MonitorStatusCommand, sent as mode 01 PID 41.
 */
public class MonitorStatusSinceDtcClearedCommand extends BaseMonitorStatusCommand {

    public MonitorStatusSinceDtcClearedCommand() {
        super("01 41");
    }
}
