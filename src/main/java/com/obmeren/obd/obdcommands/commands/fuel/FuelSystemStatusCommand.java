/*
 * Decodes the fuel system status reply into a string resource and a bit index for each of two fuel
 * systems. performCalculations lets BaseBitEncodedCommand fill bitEncodedRepresentation and then
 * scans one group of bits per system. Exactly one set bit selects a status. No set bit, or more
 * than one, leaves the no-data string and index -1. getFormattedResult turns both resource ids
 * into two labeled lines.
 */
package com.obmeren.obd.obdcommands.commands.fuel;

import android.content.Context;
import android.content.res.Resources;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.BaseBitEncodedCommand;

public class FuelSystemStatusCommand extends BaseBitEncodedCommand {

    /**
     * These hold string resource ids, not text, and are resolved in getFormattedResult.
     */
    private int statusSystem1;
    private int statusSystem2;

    /**
     * Bit position within the system's group, or -1 when the group does not have exactly one set
     * bit.
     */
    private int system1StatusIndex;
    private int system2StatusIndex;

    public FuelSystemStatusCommand() {
        super("01 03");
    }

    @Override
    protected void performCalculations() {
        super.performCalculations();

        boolean found = false;
        statusSystem1 = R.string.fuel_system_status_no_data;
        system1StatusIndex = -1;

        // first fuel system: bits 0-7
        for (int i = 0; i < 8; i++) {
            // If bit 5, 6 or 7 is the only set bit, the default case gives the no-data string but
            // the index keeps 5 to 7.
            if (bitEncodedRepresentation.get(i)) {
                if (!found) {
                    statusSystem1 = getStatusDescription(i);
                    system1StatusIndex = i;
                    found = true;
                } else {
                    // there was already one yes. Error.
                    statusSystem1 = R.string.fuel_system_status_no_data;
                    system1StatusIndex = -1;
                    // Stops at the second set bit, so later bits cannot change the no-data result.
                    break;
                }
            }
        }


        found = false;
        statusSystem2 = R.string.fuel_system_status_no_data;
        system2StatusIndex = -1;
        // The second system scans only bits 8 to 12, and i - 8 shifts them to 0 to 4, the indexes
        // getStatusDescription names.
        for (int i = 8; i < 13; i++) {
            if (bitEncodedRepresentation.get(i)) {
                if (!found) {
                    statusSystem2 = getStatusDescription(i - 8);
                    system2StatusIndex = i - 8;
                    found = true;
                } else {
                    // there was already one yes. Error.
                    statusSystem2 = R.string.fuel_system_status_no_data;
                    system2StatusIndex = -1;
                    break;
                }
            }
        }
    }

    private int getStatusDescription(int i) {
        // Maps indexes 0 to 4 to the status strings whose names end in 1, 2, 4, 8 and 16. Any
        // other index returns the no-data string.
        switch (i) {
        case 0:
            return R.string.fuel_system_status_1;
        case 1:
            return R.string.fuel_system_status_2;
        case 2:
            return R.string.fuel_system_status_4;
        case 3:
            return R.string.fuel_system_status_8;
        case 4:
            return R.string.fuel_system_status_16;
        default:
            return R.string.fuel_system_status_no_data;
        }
    }

    @Override
    public String getFormattedResult(Context context) {
        String tmp = "";

        // A resource id that cannot be resolved falls back to the no-data text instead of
        // throwing.
        try {
            tmp += context.getString(R.string.fuel_system_status_fuel_system_1) + " " + context.getString(statusSystem1);
        } catch (Resources.NotFoundException nfe) {
            tmp += context.getString(R.string.fuel_system_status_fuel_system_1) + " " + context.getString(R.string.fuel_system_status_no_data);
        }

        tmp += "\n";

        try {
            tmp += context.getString(R.string.fuel_system_status_fuel_system_2) + " " + context.getString(statusSystem2);
        } catch (Resources.NotFoundException nfe) {
            tmp += context.getString(R.string.fuel_system_status_fuel_system_2) + " " + context.getString(R.string.fuel_system_status_no_data);
        }

        return tmp;
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(R.string.fuel_system_status_01_03);
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // Builds the demo reply 41 03 04 00 by swapping the leading 0 of the request for 4.
        String prefix = "4" + cmd.substring(1);
        return new String[]{
                prefix + " 04 00",
        };
    }

    @Override
    public String getName() {
        return "FuelSystemStatusCommand ";
    }

}
