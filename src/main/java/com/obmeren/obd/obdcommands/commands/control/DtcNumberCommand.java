/*
 * Sends mode 01 PID 01 and takes the count of stored codes from the low seven bits of the first
 * data byte. The count is shown through a plural string resource, and any nonzero count gives a
 * negative status.
 */
package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;
import android.content.res.Resources;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

public class DtcNumberCommand extends ObdCommand {
    private int codeCount = 0;

    public DtcNumberCommand() {
        super("01 01");
    }

    public DtcNumberCommand(DtcNumberCommand other) {
        super(other);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performCalculations() {
        // Demo reply 41 01 02 gives 2, and 0x82 would give 2 as well, so the count ranges from 0
        // to 127.
        codeCount = buffer.get(2) & 0x7F; // remove MIL bit
    }

    @Override
    public String getName() {
        return AvailableCommandNames.DTC_NUMBER.getValue();
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(AvailableCommandNames.DTC_NUMBER.getName());
    }

    @Override
    public String getFormattedResult(Context context) {
        Resources resources = context.getResources();
        // codeCount is passed twice: once to pick the plural form, once as the format argument.
        return resources.getQuantityString(R.plurals.dct_number, codeCount, codeCount);
    }

    @Override
    public int getResultStatus() {
        if (codeCount > 0) {
            return RESULT_STATUS_NEGATIVE;
        }
        return super.getResultStatus();
    }

    @Override
    protected String[] getDemoCoreCommands() {
        return new String[]{
                "41 01 02 07 E1 00"   //standart returned data
        };
    }

    /**
     * @return the number of available DTCs
     */
    public int getTotalAvailableCodes() {
        return codeCount;
    }
}
