/*
 * Keeps one process-wide diagnostic session: its id, OBD protocol, ECU array, app context, the
 * index of the ECU being addressed and an accumulated map of PID availability flags. init creates
 * the single instance and getInstance returns it. A second init throws until clean clears the
 * instance and resets PersistentCommand state. getActiveEcu checks the stored index against the
 * ECU array on every call, so callers switch the addressed ECU with setActiveEcuPosition.
 */
package com.obmeren.obd.obdcommands.session;

import android.content.Context;

import com.obmeren.obd.obdcommands.commands.PersistentCommand;
import com.obmeren.obd.obdcommands.enums.ObdProtocol;
import com.obmeren.obd.obdcommands.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class Session {

    private final static String TAG = "Session";

    /**
     * Set only by init and cleared by clean; getInstance returns null outside that window.
     */
    private static Session instance;

    private final ObdProtocol protocol;
    private final Ecu[] ecuArray;
    private final String id;

    /**
     * setActiveEcuPosition stores any value unchecked; the range is checked only when getActiveEcu
     * reads it.
     */
    private int activeEcuPosition;
    private Map<String, Boolean> availablePids;
    private Context appContext;

    private Session(Context appContext, String id, ObdProtocol protocol, Ecu[] ecuArray) {
        this.appContext = appContext;
        this.id = id;
        this.protocol = protocol;
        this.ecuArray = ecuArray;
        this.availablePids = new HashMap<>();
    }

    public static Session init(Context appContext,
                               String id, ObdProtocol protocol, Ecu[] ecuArray, boolean isEmulatorMode) {
        if (instance != null) {
            throw new IllegalStateException("Session is already initialized");
        }

        instance = new Session(appContext, id, protocol, ecuArray);

        // With an empty array, getActiveEcu throws, since position 0 is not below length 0.
        if (ecuArray.length > 0 && ecuArray[0] != null) {
            instance.setActiveEcuPosition(0);
        }

        return instance;
    }

    public int getActiveEcuPosition() {
        return activeEcuPosition;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the map held by the session itself, so callers see every later addAvailablePids
     * merge.
     */
    public Map<String, Boolean> getAvailablePids() {
        return availablePids;
    }

    public Ecu[] getEcuArray() {
        return ecuArray;
    }

    public String[] getEcuNames() {
        if (ecuArray == null) {
            return new String[0];
        }

        String[] result = new String[ecuArray.length];

        for (int i = 0; i < ecuArray.length; i++) {
            result[i] = ecuArray[i].getName();
        }

        return result;
    }

    public String getId() {
        return id;
    }

    public ObdProtocol getProtocol() {
        return protocol;
    }

    /**
     * Logs through Logger before each throw. For example, position 2 with two ECUs fails the
     * bounds check and throws IndexOutOfBoundsException.
     */
    public Ecu getActiveEcu() {
        if (ecuArray == null) {
            Logger.log(TAG + "#getActiveEcu(): ecuArray is null");

            throw new IllegalStateException("ecuArray is null");
        } else if (activeEcuPosition < 0 || activeEcuPosition >= ecuArray.length) {
            Logger.log(TAG + "#getActiveEcu(): activeEcuPosition=" + activeEcuPosition + "; ecuArray.length=" + ecuArray.length);

            throw new IndexOutOfBoundsException("activeEcuPosition=" + activeEcuPosition + "; ecuArray.length=" + ecuArray.length);
        } else {
            return ecuArray[activeEcuPosition];
        }
    }

    public void setActiveEcuPosition(int activeEcuPosition) {
        this.activeEcuPosition = activeEcuPosition;
    }

    /**
     * Merges with putAll, so a PID already present takes its flag from the new map.
     */
    public void addAvailablePids(Map<String, Boolean> availablePids) {
        this.availablePids.putAll(availablePids);
    }

    @Override
    public String toString() {
        // Produces text such as Session_<id>_<protocol value>_<ECU count>.
        return "Session_" + id + "_" + protocol.getValue() + "_" + ecuArray.length;
    }

    public static void clean() {
        instance = null;
        PersistentCommand.reset();
    }

    public static Session getInstance() {
        return instance;
    }
}
