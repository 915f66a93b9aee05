package com.obmeren.obd.obdcommands.commands.control;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.PersistentCommand;
import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;
import com.obmeren.obd.obdcommands.exceptions.NoDataException;
import com.obmeren.obd.obdcommands.session.Session;

/**
 * Vehicle identification number (mode 09 PID 02). The reply spans several lines: on CAN one first
 * frame and consecutive frames, otherwise one line per 4 characters.
 */
public class VinCommand extends PersistentCommand {

    private String vin = "";

    public VinCommand() {
        super("09 02");
    }

    /**
     * Joins the data of every line of the active ECU: the header and the CAN frame bytes (or the
     * non-CAN checksum) are dropped, then each "49 02" with the count or sequence byte after it.
     * Without any line of the active ECU an error reply is left as it is for the error checks, and
     * a VIN that only other ECUs sent counts as no data.
     */
    @Override
    protected void findProperEcuResponseLine() {
        String ecuId = Session.getInstance().getActiveEcu().getId().toUpperCase();
        boolean isCan = Session.getInstance().getProtocol().isCanProtocol();
        StringBuilder data = new StringBuilder();
        for (String line : rawData.toUpperCase().split("\r\n|\r|\n")) {
            if (isCan && line.startsWith(ecuId) && line.length() > ecuId.length() + 2) {
                line = line.substring(ecuId.length());
                // first frame "1L LL", consecutive frame "2N", single frame "0L"
                data.append(line.substring(line.startsWith("1") ? 4 : 2));
            } else if (!isCan && line.length() > 8 && line.substring(4, 6).equals(ecuId)) {
                data.append(line, 6, line.length() - 2);
            }
        }
        if (data.length() > 0) {
            rawData = data.toString().replaceAll("4902[0-9A-F]{2}", "");
        } else if (rawData.toUpperCase().contains("4902")) {
            thrownException = new NoDataException();
            throw thrownException;
        }
    }

    @Override
    protected void removeHeaders() {
        // done in findProperEcuResponseLine
    }

    @Override
    protected void performCalculations() {
        // Filler bytes 00 are skipped, the others are ASCII characters.
        StringBuilder b = new StringBuilder();
        for (int value : buffer) {
            if (value != 0) {
                b.append((char) value);
            }
        }
        vin = b.toString();
    }

    @Override
    public String getFormattedResult(Context context) {
        return vin;
    }

    @Override
    public String getName() {
        return AvailableCommandNames.VIN.getValue();
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(AvailableCommandNames.VIN.getName());
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // "49 02", count 01, then the 17 characters 2T1BR32E55C123456.
        return new String[]{
                "49 02 01 32 54 31 42 52 33 32 45 35 35 43 31 32 33 34 35 36"
        };
    }
}
