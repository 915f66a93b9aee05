/*
 * Sends "AT E0" to the adapter. The copy constructor passes the other instance to the parent
 * constructor.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

/**
 * Turns off echo
 */
public class EchoOffCommand extends ObdProtocolCommand {

    public EchoOffCommand() {
        super("AT E0");
    }

    public EchoOffCommand(EchoOffCommand other) {
        super(other);
    }

    @Override
    public String getName() {
        return "Echo Off";
    }
}
