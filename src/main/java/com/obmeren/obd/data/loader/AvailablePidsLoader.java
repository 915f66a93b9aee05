/*
 * Queries the vehicle for its supported PIDs on a background loader thread and returns them as one
 * map from PID key to a supported flag. loadInBackground runs the 01_20 command first, then runs
 * each later range command only when the merged map already marks its bridge key ("20", "40" or
 * "60") as true. Every command gets its streams from getInputStream and getOutputStream, which use
 * the socket or, in emulator mode, a demo stream and a discarding output. An optional ECU id in
 * args narrows what is merged, while analytics always receives each command's unfiltered result.
 */
package com.obmeren.obd.data.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obmeren.obd.obdcommands.commands.ObdCommand;
import com.obmeren.obd.obdcommands.commands.protocol.AvailablePidsCommand;
import com.obmeren.obd.obdcommands.commands.protocol.AvailablePidsCommand_01_20;
import com.obmeren.obd.obdcommands.commands.protocol.AvailablePidsCommand_21_40;
import com.obmeren.obd.obdcommands.commands.protocol.AvailablePidsCommand_41_60;
import com.obmeren.obd.obdcommands.commands.protocol.AvailablePidsCommand_61_80;
import com.obmeren.obd.service.ObdSocket;
import com.obmeren.obd.ui.activity.SettingsActivity;
import com.obmeren.obd.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class AvailablePidsLoader extends AsyncTaskLoader<Map<String, Boolean>> {

    private static final String TAG = AvailablePidsLoader.class.getSimpleName();
    /**
     * Supplies the real streams; it is not touched while emulator mode is on.
     */
    private ObdSocket socket;
    /**
     * May be null; only its AVAILABLE_PIDS_ECU_ARG entry is read, to pick the per-ECU results.
     */
    private Bundle args;

    public AvailablePidsLoader(Context context, ObdSocket socket) {
        super(context);
        this.socket = socket;
    }

    public AvailablePidsLoader(Context context, ObdSocket socket, Bundle args) {
        this(context, socket);
        this.args = args;
    }

    @Override
    protected void onStartLoading() {
        // Every start forces a fresh query, and no earlier result is reused here.
        forceLoad();
    }

    @Override
    public Map<String, Boolean> loadInBackground() {
        // Null when args is missing or lacks the key, which selects getAvailablePids instead of
        // getAvailablePidsByEcu below.
        String ecuId = args != null && args.containsKey(C.AVAILABLE_PIDS_ECU_ARG) ? args.getString(C.AVAILABLE_PIDS_ECU_ARG) : null;
        Map<String, Boolean> availablePidsMap = new HashMap<>(150);

        try {
            AvailablePidsCommand pidsCommand = new AvailablePidsCommand_01_20();
            pidsCommand.run(getInputStream(pidsCommand), getOutputStream());

            // Merged before the check below, because key "20" in this result decides whether the
            // next range is queried.
            availablePidsMap.putAll(ecuId != null ? pidsCommand.getAvailablePidsByEcu(ecuId) : pidsCommand.getAvailablePids());
            // Analytics gets the unfiltered result even when ecuId narrowed what was merged.
            logAvailablePids("Available_PIDs_00", pidsCommand.getAvailablePids());

            // Waits 100 ms between commands on the shared streams; an interrupt here lands in the
            // catch.
            Thread.sleep(100);
            // containsKey comes first because get on a missing key returns null, and unboxing null
            // would throw.
            if (availablePidsMap.containsKey("20") && availablePidsMap.get("20")) {
                AvailablePidsCommand pidsCommand_21_40 = new AvailablePidsCommand_21_40();
                pidsCommand_21_40.run(getInputStream(pidsCommand_21_40), getOutputStream());

                availablePidsMap.putAll(ecuId != null ? pidsCommand_21_40.getAvailablePidsByEcu(ecuId) : pidsCommand_21_40.getAvailablePids());
                logAvailablePids("Available_PIDs_20", pidsCommand_21_40.getAvailablePids());
            }

            Thread.sleep(100);
            // Same gate as above, for the next range.
            if (availablePidsMap.containsKey("40") && availablePidsMap.get("40")) {
                AvailablePidsCommand pidsCommand_41_60 = new AvailablePidsCommand_41_60();
                pidsCommand_41_60.run(getInputStream(pidsCommand_41_60), getOutputStream());

                availablePidsMap.putAll(ecuId != null ? pidsCommand_41_60.getAvailablePidsByEcu(ecuId) : pidsCommand_41_60.getAvailablePids());
                logAvailablePids("Available_PIDs_40", pidsCommand_41_60.getAvailablePids());
            }

            Thread.sleep(100);
            // Last gate; nothing beyond the 61_80 range is requested.
            if (availablePidsMap.containsKey("60") && availablePidsMap.get("60")) {
                AvailablePidsCommand pidsCommand_61_80 = new AvailablePidsCommand_61_80();
                pidsCommand_61_80.run(getInputStream(pidsCommand_61_80), getOutputStream());

                availablePidsMap.putAll(ecuId != null ? pidsCommand_61_80.getAvailablePidsByEcu(ecuId) : pidsCommand_61_80.getAvailablePids());
                logAvailablePids("Available_PIDs_60", pidsCommand_61_80.getAvailablePids());
            }
        } catch (Exception e) {
            // Any failure stops the chain, and the map returned holds only the ranges merged
            // before it, so it may be empty.
            Log.e(TAG, e.getClass().getSimpleName() + " exception: " + e.getMessage());
            Log.logCrashlyticsException(e);
        }

        return availablePidsMap;
    }

    /**
     * Writes each flag to the debug log and sends them as one analytics event named by eventName.
     * A null flag would throw on toString.
     */
    private void logAvailablePids(String eventName, Map<String, Boolean> availablePidsMap) {
        Bundle commandsBundle = new Bundle();
        for (Map.Entry<String, Boolean> pair : availablePidsMap.entrySet()) {
            Log.d(TAG, pair.getKey() + "=" + pair.getValue());
            commandsBundle.putString(pair.getKey(), pair.getValue().toString());
        }

        // Sent even for an empty map, as an event with an empty bundle.
        FirebaseAnalytics.getInstance(getContext()).logEvent(eventName, commandsBundle);
    }

    private InputStream getInputStream(ObdCommand command) throws IOException {
        if (SettingsActivity.isEmulatorModeEnabled(getContext())) {
            // Math.random() is below 1, so mode is an int from 0 to 99, chosen anew for each
            // command.
            int mode = (int) (Math.random() * 100);
            return command.getDemoStream(mode);
        }

        // Commands run one after another on this same socket stream.
        return socket.getInputStream();
    }

    private OutputStream getOutputStream() throws IOException {
        if (SettingsActivity.isEmulatorModeEnabled(getContext())) {
            // Discards every byte so commands can write with no socket present.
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
        // Stopping cancels a load still in progress.
        this.cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Reset also cancels any running load through onStopLoading.
        onStopLoading();
    }
}
