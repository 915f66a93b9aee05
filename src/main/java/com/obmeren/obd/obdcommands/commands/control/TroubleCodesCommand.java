/*
 * Requests stored trouble codes with mode 03 for one ECU. BaseMultiTroubleCodesCommand does the
 * decoding, and this class supplies the names and a demo reply.
 */
package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

public class TroubleCodesCommand extends BaseMultiTroubleCodesCommand {

    public TroubleCodesCommand(String ecuId) {
        super("03", ecuId);
    }

    @Override
    public String getName() {
        return AvailableCommandNames.TROUBLE_CODES.getValue();
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(AvailableCommandNames.TROUBLE_CODES.getName());
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // After the 43 mode echo come three byte pairs, the last all zero.
        return new String[]{
                "43 11 25 34 58 00 00"   //standart returned data
        };
    }

}
