/*
 * Runs one freeze-frame trouble code command for the session's active ECU on a background loader
 * thread and returns that command after its run. Its streams come from getInputStream and
 * getOutputStream, which use the socket or, in emulator mode, a random demo stream and a
 * discarding output. Any failure is logged and reported; the result is null if the failure came
 * before the command was created, and otherwise it is the command in whatever state its run left
 * it.
 */
package com.obmeren.obd.data.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.control.FreezeTroubleCodeCommand;
import com.obmeren.obd.obdcommands.session.Session;
import com.obmeren.obd.service.ObdSocket;
import com.obmeren.obd.ui.activity.SettingsActivity;
import com.obmeren.obd.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FreezeDtcLoader extends AsyncTaskLoader<FreezeTroubleCodeCommand> {

    private static final String TAG = FreezeDtcLoader.class.getSimpleName();
    private ObdSocket socket;

    public FreezeDtcLoader(Context context, ObdSocket socket) {
        super(context);
        this.socket = socket;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public FreezeTroubleCodeCommand loadInBackground() {
        FreezeTroubleCodeCommand freezeDtcCommand = null;

        try {
            if (Session.getInstance() == null) {
                // A missing session becomes an exception, so the shared catch logs it and null is
                // returned.
                throw new NullPointerException("Warning! Session is null");
            }

            // If getActiveEcu returned null, getId would throw into the catch and null would be
            // returned.
            String ecuId = Session.getInstance().getActiveEcu().getId();
            freezeDtcCommand = new FreezeTroubleCodeCommand(ecuId);
            freezeDtcCommand.run(getInputStream(freezeDtcCommand), getOutputStream());
        } catch (Exception e) {
            Log.e(TAG, e.getClass().getSimpleName() + " exception: " + e.getMessage());
            Log.logCrashlyticsException(e);
        }

        return freezeDtcCommand;
    }

    private InputStream getInputStream(ObdCommand command) throws IOException {
        if (SettingsActivity.isEmulatorModeEnabled(getContext())) {
            // An int from 0 to 99 that picks the demo response.
            int mode = (int) (Math.random() * 100);
            return command.getDemoStream(mode);
        }

        return socket.getInputStream();
    }

    private OutputStream getOutputStream() throws IOException {
        if (SettingsActivity.isEmulatorModeEnabled(getContext())) {
            return new OutputStream() {
                @Override
                public void write(int b) throws IOException {

                }
            };
        }

        return socket.getOutputStream();
    }

    @Override
    protected void onStopLoading() {
        // Stopping or resetting cancels a load still in progress.
        this.cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
    }
}
