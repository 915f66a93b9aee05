/*
 * Runs a group of child commands, built by the subclass in createCommandList, over the same
 * streams as one step. It then calls performCalculations so the subclass can combine their
 * results. Error text and status check this object's own exception first, then each child in list
 * order.
 */
package com.obmeren.obd.obdcommands.commands;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class ObdMultiCommand extends ObdCommand {

    private List<ObdCommand> commands = new ArrayList<>();

    public ObdMultiCommand(String cmd) {
        super(cmd);
    }

    @Override
    public void run(InputStream in, OutputStream out) throws IOException, InterruptedException {
        start = System.currentTimeMillis();
        // The list is built on the first run and reused afterwards, so later runs send the same
        // child objects again.
        if (commands == null || commands.isEmpty()) {
            commands = createCommandList();
        }
        // Each child's run takes the class-wide lock separately. An exception from a child stops
        // the loop and skips performCalculations and the end time.
        for (ObdCommand command : commands) {
            command.run(in, out);
        }
        performCalculations();
        end = System.currentTimeMillis();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCommandResult(Context context) {
        //check if multi command got any error and return that first.
        if(thrownException != null){
            return context.getString(thrownException.getErrorResult());
        }
        // The first child that has an error decides the message.
        for (ObdCommand command : commands) {
            if (command.thrownException != null) {
                return context.getString(command.thrownException.getErrorResult());
            }
        }
        return getFormattedResult(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getResultStatus(){
        if(thrownException != null){
            return RESULT_STATUS_NEUTRAL;
        }
        for (ObdCommand command : commands) {
            if (command.thrownException != null) {
                return RESULT_STATUS_NEUTRAL;
            }
        }
        return RESULT_STATUS_POSITIVE;
    }

    /**
     * Builds fresh lists through createCommandList rather than using the cached one, and flattens
     * nested multi commands recursively.
     */
    public List<String> getPIDs() {
        List<String> pids = new ArrayList<>();
        if (createCommandList() == null) {
            return pids;
        }
        for (ObdCommand cmd : createCommandList()) {
            if (cmd instanceof ObdMultiCommand) {
                pids.addAll(((ObdMultiCommand)cmd).getPIDs());
            } else {
                pids.add(cmd.getCommandPID());
            }
        }
        return pids;
    }

    protected abstract List<ObdCommand> createCommandList();

    public List<ObdCommand> getCommands() {
        return commands;
    }

    @Override
    public String getName() {
        // Same fixed name for every subclass, used in log lines.
        return "ObdMultiCommand";
    }
}
