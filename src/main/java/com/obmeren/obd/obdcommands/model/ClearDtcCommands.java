/*
 * Ready-made ordered list of four clear-trouble-code requests, each a
 * ResetCustomTroubleCodesCommand built from a different hex request string; iterating yields them
 * in the order they are added below.
 */
package com.obmeren.obd.obdcommands.model;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.protocol.ResetCustomTroubleCodesCommand;

import java.util.ArrayList;

public class ClearDtcCommands extends ArrayList<ObdCommand> {

    public ClearDtcCommands() {
        super(4);
        add(new ResetCustomTroubleCodesCommand("14"));
        add(new ResetCustomTroubleCodesCommand("14FF00"));
        add(new ResetCustomTroubleCodesCommand("14FFFF"));
        add(new ResetCustomTroubleCodesCommand("14FFFFFF"));
    }

}
