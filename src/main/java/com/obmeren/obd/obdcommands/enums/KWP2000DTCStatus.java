/*
 * Names the eight flags of a KWP2000 DTC status byte, pairing each bit position from 0 to 7 with a
 * string resource describing it. Lookup by position finds the flag, and getProtocol ties the whole
 * set to ObdProtocol.KWP2000.
 */
package com.obmeren.obd.obdcommands.enums;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.model.TroubleStatus;

public enum KWP2000DTCStatus implements TroubleStatus {
    pendingFaultPresent(0, R.string.pending_fault_present),
    pendingFaultState(1, R.string.pending_fault_state),
    testRunning(2, R.string.test_running),
    testInhibit(3, R.string.test_inhibit),
    testReadiness(4, R.string.test_readiness),
    DTCStorageState(5, R.string.dtc_storage_state),
    validatedFaultPresent(6, R.string.validated_fault_present),
    validatedFaultState(7, R.string.validated_fault_state);

    /**
     * Bit index in the status byte; positions are unique, so a position maps to at most one entry.
     */
    private final int bitPosition;
    private int description;

    KWP2000DTCStatus(int bitPosition, int description) {
        this.bitPosition = bitPosition;
        this.description = description;
    }

    public int getBitPosition() {
        return bitPosition;
    }

    public int getDescriptionRes() {
        return description;
    }

    /**
     * Scans values() for the position, so 6 gives validatedFaultPresent while 8 or a negative
     * number gives null.
     */
    public static KWP2000DTCStatus getStatusByPosition(int position) {
        try {
            for (KWP2000DTCStatus entry : values()) {
                if (entry.bitPosition == position) {
                    return entry;
                }
            }
        } catch (IllegalArgumentException e) {
            e.getStackTrace();
        }
        return null;
    }

    public static ObdProtocol getProtocol() {
        return ObdProtocol.KWP2000;
    }
}
