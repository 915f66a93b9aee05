/*
 * Sets the header back to the default that DefaultHeaderCommand gives for a protocol, passed
 * either as an ObdProtocol or as its int form.
 */
package com.obmeren.obd.obdcommands.commands.control;

import com.obmeren.obd.obdcommands.enums.DefaultHeaderCommand;
import com.obmeren.obd.obdcommands.enums.ObdProtocol;

public class ResetHeaderCommand extends ObdSetHeaderCommand {
    private final DefaultHeaderCommand defaultHeaderCommand;

    public ResetHeaderCommand(ObdProtocol obdProtocol) {
        super(DefaultHeaderCommand.getCommand(obdProtocol));
        // The enum entry is kept only for getName, which ends in "_NULL" when the lookup gives
        // null.
        defaultHeaderCommand = DefaultHeaderCommand.getDefaultHeaderCommand(obdProtocol);
    }

    public ResetHeaderCommand(int obdProtocol) {
        super(DefaultHeaderCommand.getCommand(obdProtocol));
        defaultHeaderCommand = DefaultHeaderCommand.getDefaultHeaderCommand(obdProtocol);
    }

    @Override
    public String getName() {
        return "ResetHeaderCommand_" + super.getName() +
                (defaultHeaderCommand == null ?
                        "_NULL" : "_".concat(defaultHeaderCommand.getCommand()));
    }
}
