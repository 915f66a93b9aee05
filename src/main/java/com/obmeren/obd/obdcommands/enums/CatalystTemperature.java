/*
 * Lists the four catalyst temperature PIDs, one per bank and sensor pair, each paired with a
 * string resource for its label, and builds the request text for a chosen entry.
 */
package com.obmeren.obd.obdcommands.enums;

import com.obmeren.obd.obdcommands.R;

public enum CatalystTemperature {
        BANK_1_SENSOR_1("3C", R.string.catalyst_temperature_b1_s1_3c),
        BANK_2_SENSOR_1("3D", R.string.catalyst_temperature_b2_s1_3d),
        BANK_1_SENSOR_2("3E", R.string.catalyst_temperature_b1_s2_3e),
        BANK_2_SENSOR_2("3F", R.string.catalyst_temperature_b2_s2_3f);

    private final String pid;
    private final int commandName;

    CatalystTemperature(String pid, int commandName) {
        this.pid = pid;
        this.commandName = commandName;
    }

    /**
     * Prefixes mode 01 and a space, so BANK_2_SENSOR_1 yields "01 3D".
     */
    public final String buildObdCommand() {
        return "01 " + pid;
    }

    public final int getCommandName() {
        return commandName;
    }
}
