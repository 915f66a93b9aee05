/*
 * Maps each bank and term of fuel trim to its mode 01 PID and display string. FuelTrimCommand
 * builds its request with buildObdCommand and its display name from getCommandName.
 */
package com.obmeren.obd.obdcommands.enums;

import com.obmeren.obd.obdcommands.R;

/**
 * PIDs 06-09: short and long term fuel trim of banks 1 and 2.
 */
public enum FuelTrim {
    SHORT_TERM_BANK_1("06", R.string.short_term_fuel_trim_bank_1_01_06),
    LONG_TERM_BANK_1("07", R.string.long_term_fuel_trim_bank_1_01_07),
    SHORT_TERM_BANK_2("08", R.string.short_term_fuel_trim_bank_2_01_08),
    LONG_TERM_BANK_2("09", R.string.long_term_fuel_trim_bank_2_01_09);

    private final String pid;
    private final int commandName;

    FuelTrim(String pid, int commandName) {
        this.pid = pid;
        this.commandName = commandName;
    }

    /**
     * For example, LONG_TERM_BANK_2 builds "01 09".
     */
    public final String buildObdCommand() {
        return "01 " + pid;
    }

    /**
     * A string resource id; FuelTrimCommand passes it to Context.getString.
     */
    public final int getCommandName() {
        return commandName;
    }
}
