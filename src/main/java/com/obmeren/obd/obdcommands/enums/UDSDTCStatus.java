/*
 * Names the eight flags of a UDS DTC status byte, pairing each bit position from 0 to 7 with a
 * string resource that describes it. getStatusByPosition turns a bit position back into its flag,
 * and getProtocol ties the set to ObdProtocol.UDS, in the same shape as the KWP2000 status enum.
 */
package com.obmeren.obd.obdcommands.enums;

import com.obmeren.obd.obdcommands.R;
import com.obmeren.obd.obdcommands.model.TroubleStatus;

public enum UDSDTCStatus implements TroubleStatus {
    testFailed(0, R.string.test_failed),
    testFailedThisOperationCycle(1, R.string.test_failed_this_operation_cycle),
    pendingDTC(2, R.string.pending_dtc),
    confirmedDTC(3, R.string.confirmed_dtc),
    testNotCompletedSinceLastClear(4, R.string.test_not_completed_since_last_clear),
    testFailedSinceLastClear(5, R.string.test_failed_since_last_clear),
    testNotCompletedThisOperationCycle(6, R.string.test_not_completed_this_operation_cycle),
    warningIndicatorRequested(7, R.string.warning_indicator_requested);

    /**
     * Bit index in the status byte; positions are unique and run 0 to 7 in declaration order, so
     * ordinal() and bitPosition agree for every entry.
     */
    private final int bitPosition;
    private int description;

    UDSDTCStatus(int bitPosition, int description) {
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
     * Scans values() for the position, so 3 gives confirmedDTC and 7 gives
     * warningIndicatorRequested, while 8 or a negative number matches nothing and returns null.
     */
    public static UDSDTCStatus getStatusByPosition(int position) {
        try {
            for (UDSDTCStatus entry : values()) {
                if (entry.bitPosition == position) {
                    return entry;
                }
            }
        } catch (IllegalArgumentException e) {
            e.getStackTrace();
        }
        return null;
    }

    /**
     * Fixed result and not tied to any entry, so it holds for the set as a whole.
     */
    public static ObdProtocol getProtocol() {
        return ObdProtocol.UDS;
    }
}
