/*
 * Decodes the commanded secondary air status reply for mode 01 PID 12 and maps its single data
 * byte to one of four localized status strings. performCalculations must run on a reply first: it
 * stores the matching string resource in statusStringRes, and getFormattedResult later resolves
 * that resource through the Context. A reply shorter than three bytes, or any byte other than the
 * four accepted values, stores a ReadProtocolException and throws it.
 */
package com.obmeren.obd.obdcommands.commands.oxygen;

import android.content.Context;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.exceptions.ReadProtocolException;

/**
 * Command Name: Commanded secondary air status
 * Command Mode: 01
 * PID: 0x12
 * Example Response: 41 12 08
 */

public class CommandedSecondaryAirStatusCommand extends ObdCommand {

    private int statusNumber;
    /**
     * Starts as the read-protocol-exception text, so getFormattedResult returns that string until
     * a reply decodes successfully.
     */
    private int statusStringRes = R.string.read_protocol_exception_result;

    public CommandedSecondaryAirStatusCommand() {
        super("01 12");
    }

    /**
     * Copy Constructor.
     *
     * @param other a {@link ObdCommand} object.
     */
    public CommandedSecondaryAirStatusCommand(ObdCommand other) {
        super(other);
    }

    @Override
    protected void performCalculations() {
        // Three bytes are needed because index 2 holds the status byte after the echoed mode and
        // PID, as in the demo reply 41 12 08.
        if (buffer.size() < 3) {
            thrownException = new ReadProtocolException();
            throw thrownException;
        }

        statusNumber = buffer.get(2);

        // Only the single-bit values 01, 02, 04 and 08 are accepted; for example, 08 selects
        // commanded_secondary_air_status_8.
        switch (statusNumber) {
            case 0x01:
                statusStringRes = R.string.commanded_secondary_air_status_1;
                break;
            case 0x02:
                statusStringRes = R.string.commanded_secondary_air_status_2;
                break;
            case 0x04:
                statusStringRes = R.string.commanded_secondary_air_status_4;
                break;
            case 0x08:
                statusStringRes = R.string.commanded_secondary_air_status_8;
                break;
            // As in the length check, the exception is kept in thrownException before it is
            // thrown.
            default:
                thrownException = new ReadProtocolException();
                throw thrownException;
        }
    }

    @Override
    public String getFormattedResult(Context context) {
        return context.getString(statusStringRes);
    }

    @Override
    public String getCommandName(Context context) {
        return context.getString(R.string.commanded_secondary_air_status_01_12);
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // Turns the request 01 12 into the reply header 41 12 by swapping the leading 0 for 4; the
        // last demo byte, 03, matches no case and takes the exception path.
        String prefix = "4" + cmd.substring(1);

        return new String[]{
                prefix + " 08",
                prefix + " 04",
                prefix + " 02",
                prefix + " 01",
                prefix + " 03"
        };
    }

    @Override
    public String getName() {
        return "CommandedSecondaryAirStatusCommand";
    }

}
