/*
 * Requests pending trouble codes with mode 07 for one ECU. BaseMultiTroubleCodesCommand does the
 * decoding, and this class supplies the names and a demo reply.
 */
package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

public class PendingTroubleCodesCommand extends BaseMultiTroubleCodesCommand {

    public PendingTroubleCodesCommand(String ecuId) {
        super("07", ecuId);
    }

    public PendingTroubleCodesCommand(PendingTroubleCodesCommand other, String ecuId) {
        super(other, ecuId);
    }

    @Override
    public String getName() {
        return AvailableCommandNames.PENDING_TROUBLE_CODES.getValue();
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(AvailableCommandNames.PENDING_TROUBLE_CODES.getName());
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // The demo reply holds no codes, so demo runs take the base class's NO DATA path.
        return new String[]{
                "NO DATA"   //standart returned data
        };
    }

}
