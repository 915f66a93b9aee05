/*
 * Reports EGR error (mode 01 PID 2D) as a signed percentage. It reuses the base percentage
 * decoding and then rescales the result.
 */
package com.obmeren.obd.obdcommands.commands.fuel;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.PercentageObdCommand;

public class EgrErrorCommand extends PercentageObdCommand {

    public EgrErrorCommand() {
        super("01 2D");
    }

    @Override
    protected void performCalculations() {
        super.performCalculations();

        // shift to a signed error percentage
        percentage = (2 * percentage) - 100;
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(R.string.egr_error_01_2D);
    }

    @Override
    public String getName() {
        return "EgrErrorCommand";
    }

}
