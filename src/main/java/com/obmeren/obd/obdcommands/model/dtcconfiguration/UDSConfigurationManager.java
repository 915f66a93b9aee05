/*
 * Builds the UDS lookup from a ResponseConfiguration key to a UDSResponseConfiguration that wraps
 * that same key. It mirrors the KWP2000 manager but has ten entries: it adds reportType and
 * dtcStatusAvailabilityMask and leaves out dtcCount. The map is filled once in the constructor and
 * nothing shown changes it, so every lookup after construction sees the same ten entries.
 */
package com.obmeren.obd.obdcommands.model.dtcconfiguration;

import com.obmeren.obd.obdcommands.enums.ResponseConfiguration;

import java.util.HashMap;
import java.util.Map;

public class UDSConfigurationManager {

    /**
     * Keyed by enum constant; each value wraps the same constant it is stored under.
     */
    private Map<ResponseConfiguration, UDSResponseConfiguration> listConfiguration =
            new HashMap<>();

    public UDSConfigurationManager() {
        this.listConfiguration.put(ResponseConfiguration.responseLength,
                new UDSResponseConfiguration(
                        ResponseConfiguration.responseLength));
        listConfiguration.put(ResponseConfiguration.responseLinePosition,
                new UDSResponseConfiguration(
                        ResponseConfiguration.responseLinePosition));
        listConfiguration.put(ResponseConfiguration.responseServiceId,
                new UDSResponseConfiguration(
                        ResponseConfiguration.responseServiceId));
        // Entries for the report type and status availability mask bytes, which only the UDS
        // layout carries.
        listConfiguration.put(ResponseConfiguration.reportType,
                new UDSResponseConfiguration(
                        ResponseConfiguration.reportType));
        listConfiguration.put(ResponseConfiguration.dtcStatusAvailabilityMask,
                new UDSResponseConfiguration(
                        ResponseConfiguration.dtcStatusAvailabilityMask));
        listConfiguration.put(ResponseConfiguration.responseData,
                new UDSResponseConfiguration(
                        ResponseConfiguration.responseData));
        listConfiguration.put(ResponseConfiguration.negativeResponse,
                new UDSResponseConfiguration(
                        ResponseConfiguration.negativeResponse));
        listConfiguration.put(ResponseConfiguration.requestServiceId,
                new UDSResponseConfiguration(
                        ResponseConfiguration.requestServiceId));
        listConfiguration.put(ResponseConfiguration.negativeResponseCode,
                new UDSResponseConfiguration(
                        ResponseConfiguration.negativeResponseCode));
        listConfiguration.put(ResponseConfiguration.countOfBytesForEachDtc,
                new UDSResponseConfiguration(
                        ResponseConfiguration.countOfBytesForEachDtc));
    }

    /**
     * Returns null for any key not put above, such as dtcCount, so a caller reusing KWP2000 keys
     * must check the result.
     */
    public UDSResponseConfiguration getConfiguration(
            ResponseConfiguration configuration) {
        return listConfiguration.get(configuration);
    }

}
