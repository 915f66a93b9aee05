/*
 * Contract for a protocol's reply layout: field byte index, bytes per code, length.
 */
package com.obmeren.obd.obdcommands.model.dtcconfiguration;

public interface ResponseBytesConfiguration {

    int getBytePosition(final boolean isNegative);

    int getCountByteData();

    int getLength();
}
