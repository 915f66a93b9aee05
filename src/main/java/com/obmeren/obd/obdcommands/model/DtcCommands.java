package com.obmeren.obd.obdcommands.model;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.control.CustomDtcCommand;

import java.util.ArrayList;
import java.util.List;

// todo rename this to be more understandable
public class DtcCommands extends ArrayList<ObdCommand> {

    /**
     * Every request targets ecuId. Capacity 4 is only a hint, and the list grows to hold all of
     * them.
     */
    public DtcCommands(String ecuId) {
        super(4);
        add(new CustomDtcCommand("1902AC", ecuId)); // Supported MIL (Malfunction Indicator Lamp) Status Bitmap DTC's
        add(new CustomDtcCommand("19028D", ecuId)); // Pending DTC's
        add(new CustomDtcCommand("190223", ecuId)); // Permanent DTC's
        add(new CustomDtcCommand("190208", ecuId)); // Confirmed DTC's (>= M3)

        // read DTC For Initiator Protocol OBD2 Stored
        add(new CustomDtcCommand("190278", ecuId));
        add(new CustomDtcCommand("1902FF", ecuId));

        // Read DTC for Initiator Protocol 1802FF00 and 1802FFFF
        add(new CustomDtcCommand("1800FF00", ecuId));
        add(new CustomDtcCommand("1802FF00", ecuId));
        add(new CustomDtcCommand("1802FFFF", ecuId));
        add(new CustomDtcCommand("1800FFFF", ecuId));

        // Reported DTC
        add(new CustomDtcCommand("18FF00", ecuId));
        add(new CustomDtcCommand("17FF00", ecuId));

        // The service 0x13 variants are appended last, after the 0x19, 0x18 and 0x17 requests.
        for (String command : getService0x13Commands()) {
            add(new CustomDtcCommand(command, ecuId));
        }
    }

    // Get all commands for parse UDS logs
    public static List<String> getLogCommands() {
        // Builds a new mutable list on each call, holding two of the constructor's 0x19 requests.
        List<String> data = new ArrayList<>();

        data.add("190278");
        data.add("1902FF");

        return data;
    }

    public static List<String> getService0x13Commands() {
        // Builds a new mutable list on each call. The constructor appends these in this order.
        List<String> commandList = new ArrayList<>();

        // read DTCs by status (statusOfDTC) reportDTCByStatusMask
        commandList.add("13FF00");
        commandList.add("130000");
        commandList.add("13FFFF");
        commandList.add("1300FF00");

        return commandList;
    }

}
