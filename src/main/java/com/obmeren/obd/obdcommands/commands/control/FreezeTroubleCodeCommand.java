package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;
import com.obmeren.obd.obdcommands.session.Session;

public class FreezeTroubleCodeCommand extends BaseMultiTroubleCodesCommand {

    public FreezeTroubleCodeCommand(String ecuId) {
        super("02 02", ecuId);
    }

    @Override
    protected void performCalculations() {
        String dtcRawData = getResult();
        // Each code takes 4 characters, starting after the first 4 (on CAN, where the mode and PID
        // are already cut off, after the 2 of the frame byte). The first character supplies the
        // letter from bits 7-6 and the second character from bits 5-4. The other three characters
        // are copied unchanged.
        for (int i = Session.getInstance().getProtocol().isCanProtocol() ? 2 : 4; i + 4 <= dtcRawData.length(); i += 4) {
            byte byte1 = hexDigitToHighNibble(dtcRawData.charAt(i));
            String dtcCode = "";
            dtcCode += dtcLetters[((byte1 & 0xC0) >> 6)];
            dtcCode += hexArray[((byte1 & 0x30) >> 4)];
            dtcCode += dtcRawData.substring(i + 1, i + 4);

            // P0000 ends parsing, and any groups after it are ignored.
            if (dtcCode.equals("P0000")) {
                return;
            }

            String dtcInfo = getCodeDescription(dtcCode);
            codesMap.put(dtcCode, dtcInfo);

            codes.append(dtcCode);
            // Every code, the last included, is followed by ", ".
            codes.append(", ");
        }
    }

    @Override
    public String getName() {
        return "FreezeTroubleCodeCommand";
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(AvailableCommandNames.TROUBLE_CODES.getName());
    }

    @Override
    protected String[] getDemoCoreCommands() {
        return new String[]{
                "42 02 11 25"   //standart returned data
        };
    }

}
