/*
 * Contract for a trouble status that exposes its description's resource id.
 */
package com.obmeren.obd.obdcommands.model;

public interface TroubleStatus {

    int getDescriptionRes();

}
