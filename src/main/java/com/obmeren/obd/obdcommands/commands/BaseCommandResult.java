/*
 * Empty class with only a public no-argument constructor.
 */
package com.obmeren.obd.obdcommands.commands;

public class BaseCommandResult {

    public BaseCommandResult() {
    }

}
