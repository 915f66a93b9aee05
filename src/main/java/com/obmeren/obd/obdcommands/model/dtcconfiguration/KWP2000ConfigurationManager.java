/*
 * Builds the KWP2000 lookup from a ResponseConfiguration key to a KWP2000ResponseConfiguration
 * that wraps that same key, so callers get a field's byte position, bytes per code or length by
 * asking for the key. The map is filled once in the constructor with nine entries, and nothing
 * shown changes it afterwards. Keys left out, such as reportType or dtcStatusAvailabilityMask, are
 * not mapped here.
 */
package com.obmeren.obd.obdcommands.model.dtcconfiguration;

import com.obmeren.obd.obdcommands.enums.ResponseConfiguration;

import java.util.HashMap;
import java.util.Map;

public class KWP2000ConfigurationManager {

    /**
     * Each value is the entry for its own key; a second put of the same key would replace the
     * first.
     */
    private Map<ResponseConfiguration, KWP2000ResponseConfiguration> listConfiguration =
            new HashMap<>();

    public KWP2000ConfigurationManager() {
        this.listConfiguration.put(ResponseConfiguration.responseLength,
                new KWP2000ResponseConfiguration(
                        ResponseConfiguration.responseLength));
        listConfiguration.put(ResponseConfiguration.responseLinePosition,
                new KWP2000ResponseConfiguration(
                        ResponseConfiguration.responseLinePosition));
        listConfiguration.put(ResponseConfiguration.responseServiceId,
                new KWP2000ResponseConfiguration(
                        ResponseConfiguration.responseServiceId));
        listConfiguration.put(ResponseConfiguration.dtcCount,
                new KWP2000ResponseConfiguration(
                        ResponseConfiguration.dtcCount));
        listConfiguration.put(ResponseConfiguration.responseData,
                new KWP2000ResponseConfiguration(
                        ResponseConfiguration.responseData));
        listConfiguration.put(ResponseConfiguration.negativeResponse,
                new KWP2000ResponseConfiguration(
                        ResponseConfiguration.negativeResponse));
        listConfiguration.put(ResponseConfiguration.requestServiceId,
                new KWP2000ResponseConfiguration(
                        ResponseConfiguration.requestServiceId));
        listConfiguration.put(ResponseConfiguration.negativeResponseCode,
                new KWP2000ResponseConfiguration(
                        ResponseConfiguration.negativeResponseCode));
        listConfiguration.put(ResponseConfiguration.countOfBytesForEachDtc,
                new KWP2000ResponseConfiguration(
                        ResponseConfiguration.countOfBytesForEachDtc));
    }

    /**
     * Returns null for any key not put in the constructor, for example reportType, so callers that
     * ask for UDS-only fields must handle a null.
     */
    public KWP2000ResponseConfiguration getConfiguration(
            ResponseConfiguration configuration) {
        return listConfiguration.get(configuration);
    }

}
