/*
 * Sends mode 01 PID 01 and keeps only whether the malfunction lamp bit of the first data byte is
 * set. It reports on or off text, and a negative status when the lamp is lit.
 */
package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

public class DtcMilStatusCommand extends ObdCommand {

    private boolean milOn = false;

    public DtcMilStatusCommand() {
        super("01 01");
    }

    public DtcMilStatusCommand(DtcMilStatusCommand other) {
        super(other);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performCalculations() {
        // Demo reply 41 01 80 gives 0x80 & 0x80 = 0x80, so milOn is true; a byte of 0x02 gives
        // false.
        milOn = (buffer.get(2) & 0x80) == 0x80; // true if the MIL bit (bit 7 of the first data byte) is set
    }

    @Override
    public String getName() {
        return AvailableCommandNames.DTC_MIL_STATUS.getValue();
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(AvailableCommandNames.DTC_MIL_STATUS.getName());
    }

    @Override
    public String getFormattedResult(Context ctx) {
        return milOn ? ctx.getString(R.string.status_on) : ctx.getString(R.string.status_off);
    }

    @Override
    public int getResultStatus() {
        // Only a lit lamp overrides the status; otherwise the base class decides.
        if (milOn) {
            return RESULT_STATUS_NEGATIVE;
        }

        return super.getResultStatus();
    }

    @Override
    protected String[] getDemoCoreCommands() {
        return new String[]{
                "41 01 80 07 E1 00"
        };
    }

    /**
     * @return true if the MIL (check engine) is on
     */
    public boolean getMilOn() {
        return milOn;
    }


}
