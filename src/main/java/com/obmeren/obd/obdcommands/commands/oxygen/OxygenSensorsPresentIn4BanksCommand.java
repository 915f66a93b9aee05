/*
 * Lists which oxygen sensors a mode 01 PID 1D reply marks as present, split over four banks of
 * two. After the superclass calculation, performCalculations walks eight entries of
 * bitEncodedRepresentation in consecutive pairs, building one comma-separated list per bank.
 * getFormattedResult then prints the four localized bank labels with their lists, one per line.
 */
package com.obmeren.obd.obdcommands.commands.oxygen;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.BaseBitEncodedCommand;

/**
 * Command Name: Oxygen sensors present (in 4 banks)
 * Command Mode: 01
 * PID: 0x1d
 * Example Response: 41 1D FF
 */

public class OxygenSensorsPresentIn4BanksCommand extends BaseBitEncodedCommand {

    /**
     * Comma-separated sensor labels, one field per bank. These stay null until performCalculations
     * runs, and are empty when neither entry of the bank is set.
     */
    private String bank1;
    private String bank2;
    private String bank3;
    private String bank4;

    public OxygenSensorsPresentIn4BanksCommand() {
        super("01 1D");
    }

    @Override
    protected void performCalculations() {
        // Runs first because the loops below read bitEncodedRepresentation afterwards.
        super.performCalculations();

        // Reset on every run so that a repeated calculation does not append to the previous lists.
        bank1 = "";
        bank2 = "";
        bank3 = "";
        bank4 = "";

        // Each bank covers two consecutive indices: 0 and 1, then 2 and 3, 4 and 5, and 6 and 7.
        for (int i = 0; i < 2; ++i) {
            if (bitEncodedRepresentation.get(i)) {
                if (!bank1.isEmpty()) {
                    bank1 += ", ";
                }

                bank1 += "N" + (i + 1);
            }
        }

        for (int i = 2; i < 4; ++i) {
            if (bitEncodedRepresentation.get(i)) {
                if (!bank2.isEmpty()) {
                    bank2 += ", ";
                }

                // Labels keep the overall index, so bank2 lists N3 and N4 rather than N1 and N2;
                // with indices 2 and 3 both set it reads "N3, N4".
                bank2 += "N" + (i + 1);
            }
        }

        for (int i = 4; i < 6; ++i) {
            if (bitEncodedRepresentation.get(i)) {
                if (!bank3.isEmpty()) {
                    bank3 += ", ";
                }

                bank3 += "N" + (i + 1);
            }
        }

        for (int i = 6; i < 8; ++i) {
            if (bitEncodedRepresentation.get(i)) {
                if (!bank4.isEmpty()) {
                    bank4 += ", ";
                }

                // Bank4 takes indices 6 and 7 and so labels them N7 and N8.
                bank4 += "N" + (i + 1);
            }
        }
    }

    @Override
    public String getFormattedResult(Context context) {
        String bank1Str = context.getString(R.string.bank_1) + " " + bank1;
        String bank2Str = context.getString(R.string.bank_2) + " " + bank2;
        String bank3Str = context.getString(R.string.bank_3) + " " + bank3;
        String bank4Str = context.getString(R.string.bank_4) + " " + bank4;

        // The banks are printed in order, one per line, and an empty bank leaves only its label
        // and a trailing space.
        return bank1Str + "\n" + bank2Str + "\n" + bank3Str + "\n" + bank4Str;
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(R.string.oxygen_sensors_present_in_4_banks);
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // Swaps the leading 0 of 01 1D for 4, giving the demo reply 41 1D FF.
        String prefix = "4" + cmd.substring(1);

        return new String[]{
                prefix + " FF"
        };
    }

    @Override
    public String getName() {
        return "OxygenSensorsPresentIn4BanksCommand";
    }

}
