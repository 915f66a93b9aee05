package com.obmeren.obd.obdcommands.commands.protocol;

import android.content.Context;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;
import com.obmeren.obd.obdcommands.enums.ObdProtocol;

/**
 * Asks the adapter for the number of the protocol in use. The reply is the number, "6", or "A"
 * and the number, "A6", when the adapter found it automatically.
 */
public class DescribeProtocolNumberCommand extends ObdProtocolCommand {

    private ObdProtocol obdProtocol;

    public DescribeProtocolNumberCommand() {
        super("AT DPN");
    }

    @Override
    protected void performCalculations() {
        // The last character is the protocol number; a leading "A" only marks automatic search.
        String number = getResult().substring(getResult().length() - 1);
        for (ObdProtocol protocol : ObdProtocol.values()) {
            if (protocol.getValue().equalsIgnoreCase(number)) {
                obdProtocol = protocol;
                return;
            }
        }
    }

    @Override
    public String getName() {
        return AvailableCommandNames.DESCRIBE_PROTOCOL_NUMBER.getValue();
    }

    @Override
    public String getCommandName(Context ctx) {
        return ctx.getString(AvailableCommandNames.DESCRIBE_PROTOCOL_NUMBER.getName());
    }

    @Override
    protected String[] getDemoCoreCommands() {
        // The emulator session runs ISO 14230-4 KWP, protocol 4.
        return new String[]{"A4"};
    }

    public ObdProtocol getObdProtocol() {
        return obdProtocol;
    }
}
