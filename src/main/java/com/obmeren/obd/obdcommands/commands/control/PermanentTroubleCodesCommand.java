/*
 * Requests permanent trouble codes with mode 0A for one ECU, with decoding left to
 * BaseMultiTroubleCodesCommand. No demo reply is overridden, so the base class's applies.
 */
package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

public class PermanentTroubleCodesCommand extends BaseMultiTroubleCodesCommand {

    public PermanentTroubleCodesCommand(String ecuId) {
        super("0A", ecuId);
    }

    public PermanentTroubleCodesCommand(PermanentTroubleCodesCommand other, String ecuId) {
        super(other, ecuId);
    }

    @Override
    public String getName() {
        return AvailableCommandNames.PERMANENT_TROUBLE_CODES.getValue();
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(AvailableCommandNames.PERMANENT_TROUBLE_CODES.getName());
    }
}
