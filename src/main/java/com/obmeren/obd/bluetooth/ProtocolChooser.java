/*
 * Finds an OBD protocol the adapter accepts by trying each ObdProtocol in declaration order until
 * one works, and reports the index of each try to a listener.
 */
package com.obmeren.obd.bluetooth;

import com.obmeren.obd.obdcommands.commands.protocol.ObdRawCommand;
import com.obmeren.obd.obdcommands.commands.protocol.SelectProtocolCommand;
import com.obmeren.obd.obdcommands.enums.ObdProtocol;
import com.obmeren.obd.obdcommands.exceptions.ResponseException;
import com.obmeren.obd.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolChooser {

    private static final String PROTOCOL_CHOOSER_EVENT = "PROTOCOL_CHOOSER_109";
    private static final String TAG = "ProtocolChooser";

    /**
     * A protocol counts as working when selecting it and then sending the raw 0100 request both
     * finish without a ResponseException; the first such protocol ends the search with true. I/O
     * errors, and an InterruptedException thrown by the listener, propagate and stop the search.
     */
    public static boolean find(InputStream in, OutputStream out, ProgressListener listener, String address) throws IOException, InterruptedException {

        for (int i = 0; i < ObdProtocol.values().length; i++) {
            listener.onProgress(i);

            ObdProtocol protocol = ObdProtocol.values()[i];
            Log.d(TAG, "Try OBD protocol: " + protocol.toString());
            try {
                new SelectProtocolCommand(protocol).run(in, out);
                new ObdRawCommand("0100").run(in, out);
                return true;
            } catch (ResponseException e) {
                Log.d(TAG, "Unsupported protocol: " + protocol.toString(), e);
            }
        }
        return false;
    }

    public interface ProgressListener {
        void onProgress(int progress) throws InterruptedException;
    }
}
