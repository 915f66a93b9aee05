/*
 * Sends "AT DP" and takes both its internal and display names from the DESCRIBE_PROTOCOL entry.
 * The display name is resolved through an Android string resource.
 */
package com.obmeren.obd.obdcommands.commands.protocol;

import android.content.Context;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

import java.io.InputStream;
import java.io.StringBufferInputStream;

/**
 * Show the selected protocol
 */
public class DescribeProtocolCommand extends ObdProtocolCommand {

    public DescribeProtocolCommand() {
        super("AT DP");
    }


    @Override
    public String getName() {
        return AvailableCommandNames.DESCRIBE_PROTOCOL.getValue();
    }

    @Override
    public String getCommandName(Context ctx) {
        return ctx.getString(AvailableCommandNames.DESCRIBE_PROTOCOL.getName());
    }

    @Override
    public InputStream getDemoStream(int randomRate) {
        // Demo mode ignores randomRate and always streams the same fixed protocol text.
        return new StringBufferInputStream("ISO 14230-4 (KWP FAST)");
    }
}
