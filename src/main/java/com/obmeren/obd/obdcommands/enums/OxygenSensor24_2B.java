/*
 * Enumerates eight oxygen sensor PIDs, 24 through 2B, each with a label resource, and builds the
 * mode 01 request text for a chosen sensor.
 */
package com.obmeren.obd.obdcommands.enums;

import com.obmeren.obd.obdcommands.R;

public enum OxygenSensor24_2B {
    /**
     * The labels repeat the resources of the other oxygen sensor enums, so a label alone does not
     * reveal that the PID is in the 24 to 2B range.
     */
    SENSOR_1("24", R.string.oxygen_sensor_1),
    SENSOR_2("25", R.string.oxygen_sensor_2),
    SENSOR_3("26", R.string.oxygen_sensor_3),
    SENSOR_4("27", R.string.oxygen_sensor_4),
    SENSOR_5("28", R.string.oxygen_sensor_5),
    SENSOR_6("29", R.string.oxygen_sensor_6),
    SENSOR_7("2A", R.string.oxygen_sensor_7),
    SENSOR_8("2B", R.string.oxygen_sensor_8);

    private final String pid;
    private final int commandName;

    OxygenSensor24_2B(String pid, int commandName) {
        this.pid = pid;
        this.commandName = commandName;
    }

    /**
     * Joins mode 01 and the PID with a space, so SENSOR_7 yields "01 2A".
     */
    public final String buildObdCommand() {
        return "01 " + pid;
    }

    public final int getCommandName() {
        return commandName;
    }
}
