/*
 * Lists which oxygen sensors a mode 01 PID 13 reply marks as present, split over two banks. After
 * the superclass calculation, performCalculations walks eight entries of bitEncodedRepresentation:
 * the first four feed bank1 and the next four feed bank2. getFormattedResult prints each bank's
 * localized label followed by its list.
 */
package com.obmeren.obd.obdcommands.commands.oxygen;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.BaseBitEncodedCommand;

/**
 * Command Name: Oxygen sensors present (in 2 banks)
 * Command Mode: 01
 * PID: 0x13
 * Example Response: 41 13 FF
 */

public class OxygenSensorsPresentIn2BanksCommand extends BaseBitEncodedCommand {

    /**
     * Comma-separated sensor labels. These stay null until performCalculations runs, and are empty
     * when no entry in the bank is set.
     */
    String bank1;
    String bank2;

    public OxygenSensorsPresentIn2BanksCommand() {
        super("01 13");
    }

    @Override
    protected void performCalculations() {
        // Runs first because the loops below read bitEncodedRepresentation afterwards.
        super.performCalculations();

        // Reset on every run so that a repeated calculation does not append to the previous lists.
        bank1 = "";
        bank2 = "";

        for (int i = 0; i < 4; ++i) {
            if (bitEncodedRepresentation.get(i)) {
                if (!bank1.isEmpty()) {
                    bank1 += ", ";
                }

                bank1 += "N" + (i + 1);
            }
        }

        for (int i = 4; i < 8; ++i) {
            if (bitEncodedRepresentation.get(i)) {
                if (!bank2.isEmpty()) {
                    bank2 += ", ";
                }

                // Numbering continues across banks, since index i gives N(i+1), so bank2 uses N5
                // to N8; for example, indices 4 and 6 set give bank2 "N5, N7".
                bank2 += "N" + (i + 1);
            }
        }
    }

    @Override
    public String getFormattedResult(Context context) {
        String bank1Str = context.getString(R.string.bank_1) + " " + bank1;
        String bank2Str = context.getString(R.string.bank_2) + " " + bank2;

        // Each bank goes on its own line, and an empty bank leaves only its label and a trailing
        // space.
        return bank1Str + "\n" + bank2Str;
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(R.string.oxygen_sensors_present_in_2_banks);
    }

    @Override
    protected String[] getDemoCoreCommands() {
        String prefix = "4" + cmd.substring(1);

        return new String[]{
                prefix + " 4D"
        };
    }

    @Override
    public String getName() {
        return "OxygenSensorsPresentIn2BanksCommand";
    }

}
