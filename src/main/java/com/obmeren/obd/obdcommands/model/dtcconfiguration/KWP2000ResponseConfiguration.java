/*
 * Maps one KWP2000 reply field, chosen by the wrapped ResponseConfiguration, to its byte index,
 * bytes per code and length. Positive replies have a line position at 0 that negative replies
 * lack, so most fields sit one byte lower in a negative reply.
 */
package com.obmeren.obd.obdcommands.model.dtcconfiguration;

import com.obmeren.obd.obdcommands.enums.ResponseConfiguration;

public class KWP2000ResponseConfiguration implements
        ResponseBytesConfiguration {

    private final ResponseConfiguration configuration;

    public KWP2000ResponseConfiguration(ResponseConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Example: a positive reply puts responseData at 4 and a negative one at 3; a field with no
     * place in that kind of reply, such as negativeResponseCode in a positive reply, gives -1.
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
            case dtcCount:
                return isNegative ? 2 : 3;
            case requestServiceId:
                return !isNegative ? -1 : 2;
            case negativeResponseCode:
                return !isNegative ? -1 : 3;
            case negativeResponse:
                return !isNegative ? -1 : 1;
            case responseData:
                return !isNegative ? 4 : 3;
            default:
                return -1;
        }
    }

    @Override
    public int getCountByteData() {
        switch (configuration) {
            // Only countOfBytesForEachDtc has a count, 3; every other key gives -1.
            case countOfBytesForEachDtc:
                return 3;
            default:
                return -1;
        }
    }

    @Override
    public int getLength() {
        return configuration.getLength();
    }

}
