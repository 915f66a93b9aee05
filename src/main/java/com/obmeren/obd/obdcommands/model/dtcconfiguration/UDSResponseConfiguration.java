/*
 * Maps one UDS reply field, chosen by the wrapped ResponseConfiguration, to its byte index, bytes
 * per code and length. Positive replies have a line position at 0 that negative replies lack, so
 * most fields sit one byte lower in a negative reply.
 */
package com.obmeren.obd.obdcommands.model.dtcconfiguration;

import com.obmeren.obd.obdcommands.enums.ResponseConfiguration;

public class UDSResponseConfiguration implements ResponseBytesConfiguration {

    private final ResponseConfiguration configuration;

    public UDSResponseConfiguration(ResponseConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Example: positive data starts at 5, and if it is read in 4-byte groups the first code spans
     * positions 5 to 8; a negative reply puts the negative response code at 3.
     */
    @Override
    public int getBytePosition(boolean isNegative) {
        // Byte position of each field, different for positive and negative responses; -1 if absent

        switch (configuration) {
            case responseLinePosition:
                return !isNegative ? 0 : -1;
            case responseLength:
                return !isNegative ? 1 : 0;
            case responseServiceId:
                return !isNegative ? 2 : 1;
            case reportType:
                return isNegative ? 2 : 3;
            case dtcStatusAvailabilityMask:
                return isNegative ? 3 : 4;
            case requestServiceId:
                return !isNegative ? -1 : 2;
            case negativeResponseCode:
                return !isNegative ? -1 : 3;
            case negativeResponse:
                return !isNegative ? -1 : 1;
            case responseData:
                return !isNegative ? 5 : 4;
            default:
                return -1;
        }
    }

    @Override
    public int getCountByteData() {
        switch (configuration) {
            // Only countOfBytesForEachDtc has a count, 4, one more than the KWP2000 layout's 3;
            // every other key gives -1.
            case countOfBytesForEachDtc:
                return 4;
            default:
                return -1;
        }
    }

    @Override
    public int getLength() {
        return configuration.getLength();
    }

}
