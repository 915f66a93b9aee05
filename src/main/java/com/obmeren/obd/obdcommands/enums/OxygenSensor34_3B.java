/*
 * Enumerates eight oxygen sensor PIDs, 34 through 3B, each with a label resource, and builds the
 * mode 01 request text for a chosen sensor.
 */
package com.obmeren.obd.obdcommands.enums;

import com.obmeren.obd.obdcommands.R;

public enum OxygenSensor34_3B {
    /**
     * The labels repeat the resources of the other oxygen sensor enums, so a label alone does not
     * reveal that the PID is in the 34 to 3B range.
     */
    SENSOR_1("34", R.string.oxygen_sensor_1),
    SENSOR_2("35", R.string.oxygen_sensor_2),
    SENSOR_3("36", R.string.oxygen_sensor_3),
    SENSOR_4("37", R.string.oxygen_sensor_4),
    SENSOR_5("38", R.string.oxygen_sensor_5),
    SENSOR_6("39", R.string.oxygen_sensor_6),
    SENSOR_7("3A", R.string.oxygen_sensor_7),
    SENSOR_8("3B", R.string.oxygen_sensor_8);

    private final String pid;
    private final int commandName;

    OxygenSensor34_3B(String pid, int commandName) {
        this.pid = pid;
        this.commandName = commandName;
    }

    /**
     * Joins mode 01 and the PID with a space, so SENSOR_7 yields "01 3A".
     */
    public final String buildObdCommand() {
        return "01 " + pid;
    }

    public final int getCommandName() {
        return commandName;
    }
}
