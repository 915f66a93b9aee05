/*
 * Enumerates eight oxygen sensor PIDs, 14 through 1B, each with a label resource, and builds the
 * mode 01 request text for a chosen sensor.
 */
package com.obmeren.obd.obdcommands.enums;

import com.obmeren.obd.obdcommands.R;

public enum OxygenSensor15_1B {
    /**
     * The labels are the same oxygen_sensor_1 to _8 resources used by the other oxygen sensor
     * enums, so a label alone does not reveal the PID range.
     */
    SENSOR_1("14", R.string.oxygen_sensor_1),
    SENSOR_2("15", R.string.oxygen_sensor_2),
    SENSOR_3("16", R.string.oxygen_sensor_3),
    SENSOR_4("17", R.string.oxygen_sensor_4),
    SENSOR_5("18", R.string.oxygen_sensor_5),
    SENSOR_6("19", R.string.oxygen_sensor_6),
    SENSOR_7("1A", R.string.oxygen_sensor_7),
    SENSOR_8("1B", R.string.oxygen_sensor_8);

    private final String pid;
    private final int commandName;

    OxygenSensor15_1B(String pid, int commandName) {
        this.pid = pid;
        this.commandName = commandName;
    }

    /**
     * Joins mode 01 and the PID with a space, so SENSOR_7 yields "01 1A".
     */
    public final String buildObdCommand() {
        return "01 " + pid;
    }

    public final int getCommandName() {
        return commandName;
    }
}
