/*
 * Plain holder for one diagnostic trouble code: the ECU id, code, description and status list
 * given to the constructor, each returned by its getter as the same reference, with no copying or
 * null checks.
 */
package com.obmeren.obd.obdcommands.model;

import java.util.List;

public class DTCModel {

    private String ecuId;
    private String code;
    private String description;

    private List<TroubleStatus> dtcStatus;

    public DTCModel(String ecuId, String code, String description, List<TroubleStatus> dtcStatus) {
        this.ecuId = ecuId;
        this.code = code;
        this.description = description;
        this.dtcStatus = dtcStatus;
    }

    public String getCode() {
        return code;
    }

    public List<TroubleStatus> getDTCStatus() {
        return dtcStatus;
    }

    public String getDescription() {
        return description;
    }

    public String getEcuId() {
        return ecuId;
    }

}
