/*
 * Lists the fields of a diagnostic response and gives each a width through getLength, 2 for the
 * single-byte fields and 0 for the variable-length responseData.
 */
package com.obmeren.obd.obdcommands.enums;

public enum ResponseConfiguration {
    responseLength(Length.oneByte),
    responseLinePosition(Length.oneByte),
    responseServiceId(Length.oneByte),
    reportType(Length.oneByte),
    dtcStatusAvailabilityMask(Length.oneByte),
    responseData(Length.array),
    dtcCount(Length.oneByte),
    negativeResponse(Length.oneByte),
    requestServiceId(Length.oneByte),
    negativeResponseCode(Length.oneByte),
    countOfBytesForEachDtc(Length.oneByte);

    private final Length length;

    ResponseConfiguration(Length length) {
        this.length = length;
    }

    /**
     * Every field but responseData is oneByte and returns 2; array and the default branch return
     * 0, so responseData's size cannot come from here.
     */
    public int getLength() {
        switch (length) {
            case oneByte:
                return 2;
            case array:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Only two width kinds exist; a new kind without its own case in getLength falls to the
     * default and gets 0.
     */
    public enum Length {
        oneByte,
        array
    }
}
