/*
 * Sends mode 04 to clear trouble codes, skipping header removal, buffer filling and calculations,
 * so the result is the reply as cleaned by the parent. The response-line check only splits the raw
 * reply into lines and records a failure when no lines remain or no session exists.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.exceptions.ReadProtocolException;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.obdcommands.utils.Logger;

/**
 * Reset trouble codes Command
 */
public class ResetCustomTroubleCodesCommand extends ObdCommand {
    /**
     * <p>Constructor for ResetCustomTroubleCodesCommand.</p>
     */
    public ResetCustomTroubleCodesCommand() {
        super("04");
    }

    public ResetCustomTroubleCodesCommand(final String cmd) {
        super(cmd);
    }

    /** {@inheritDoc} */
    @Override
    protected void removeHeaders() {
    }

    /** {@inheritDoc} */
    @Override
    protected void findProperEcuResponseLine() {
        final String[] lines = rawData.split("\r\n|\r|\n");
        // split drops trailing empty strings, so a reply made only of line breaks gives zero lines
        // and throws, while an empty reply gives one empty line and passes.
        if(lines.length==0){
            thrownException = new ReadProtocolException();
            throw thrownException;
        }

        final Session session = Session.getInstance();
        if (null == session) {
            Logger.log("#findProperEcuResponseLine() -> Warning! Session is null");
            // A missing session records the exception without throwing here, so processing carries
            // on.
            thrownException = new ReadProtocolException();
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getFormattedResult(final Context context) {
        return getResult();
    }

    @Override
    protected void fillBuffer() {
    }

    @Override
    protected void performCalculations() {
    }

    @Override
    public String getName() {
        return "ResetCustomTroubleCodesCommand";
    }
}
